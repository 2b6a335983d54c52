/*
 * Drives AddCarActivity against the stub backend, logged in as a fixed phone number. The plate
 * prefix is chosen in a dialog with two WheelViews, one for the region and one for the letter, and
 * the OK button writes the result to the region button. submit types the rest of the plate and
 * presses add. The server answers asynchronously, so success is awaited through the screen
 * finishing, and the result is then read from the ISCAR preference and the locally saved cars.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.pas.R;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.wheelwidget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a car through the plate wheels; then the rules of the add-car screen. */
@RunWith(RobolectricTestRunner.class)
public class AddCarTest extends StubSession {
    @Before
    public void setUp() throws Exception {
        // The screen and localCars below read cars per login name, so each test needs a name set
        // before the screen opens.
        PrefUtils.putPref(app, "LOGIN_NAME", "13800138000");
    }

    private AddCarActivity open() {
        return StubSession.launch(AddCarActivity.class, null);
    }

    /** Opens the plate dialog and returns its region and letter wheels. */
    private WheelView[] openWheels(AddCarActivity activity) {
        // The click shows the dialog through the main looper; idling lets the test fetch it as the
        // latest alert dialog.
        activity.findViewById(R.id.bt_car_region).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return new WheelView[] {(WheelView) dialog.findViewById(R.id.car_region_select),
                (WheelView) dialog.findViewById(R.id.car_char_select)};
    }

    /**
     * Pressing OK copies the dialog's choice to the region button; the idle lets that update run
     * before the caller reads the button.
     */
    private void ok() {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void submit(AddCarActivity activity, String typed) {
        ((EditText) activity.findViewById(R.id.et_car_num)).setText(typed);
        activity.findViewById(R.id.bt_add_car).performClick();
    }

    @Test
    public void wheelsPickThePrefixAndTheCarIsSavedWithTheFlag() throws Exception {
        AddCarActivity activity = open();
        Button region = activity.findViewById(R.id.bt_car_region);
        // The prefix the screen starts with before any wheel moves.
        assertEquals("粤B", region.getText().toString());
        WheelView[] wheels = openWheels(activity);
        // Region index 0 with letter index 2 gives 京C, the third letter of the first region.
        wheels[0].setCurrentItem(0);
        wheels[1].setCurrentItem(2);
        ok();
        assertEquals("京C", region.getText().toString());

        submit(activity, "D1234");
        // Adding completes after a server round trip, so the test waits for the screen to finish
        // instead of asserting right away.
        waitFor(activity::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, PrefUtils.getInt(app, "ISCAR"));
        // The saved plate is the wheel prefix followed by the typed text: 京C plus D1234.
        assertEquals("京CD1234", localCars(app, "13800138000").get(0).carNum);
    }

    @Test
    public void emptyPlateIsRefused() throws Exception {
        AddCarActivity activity = open();
        // Spaces alone count as empty, so the check is made on trimmed text, and it happens
        // without a network call, which is why an idle is enough before the toast is read.
        submit(activity, "  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("车牌号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A refused plate leaves the car flag unset.
        assertEquals(0, PrefUtils.getInt(app, "ISCAR"));
    }

    @Test
    public void repeatedPlateShowsVinAndEngineFieldsAndTheirTailsAddIt() throws Exception {
        // This login name leads the stub backend to report 京A12345 as already present, which
        // brings up the verification path.
        PrefUtils.putPref(app, "LOGIN_NAME", "13900139000");
        AddCarActivity activity = open();
        WheelView[] wheels = openWheels(activity);
        wheels[0].setCurrentItem(0);
        wheels[1].setCurrentItem(0);
        ok();
        View vin = activity.findViewById(R.id.ll_vin_last6_widget);
        View engine = activity.findViewById(R.id.ll_engine_num_last4_widget);
        assertEquals(View.GONE, vin.getVisibility());

        // The first submit only warns and shows the VIN and engine fields; the car is not added
        // yet.
        submit(activity, "12345");
        String warning = "车辆已存在，继续添加需验证车辆信息";
        waitFor(() -> warning.equals(String.valueOf(
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // On a device the soft keyboard closing relayouts the window.
        activity.getWindow().getDecorView().requestLayout();
        waitFor(() -> vin.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, engine.getVisibility());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_vin_last6)).setText("567890");
        ((EditText) activity.findViewById(R.id.et_engine_num_last4)).setText("1234");
        // The second press sends the plate together with the two tails and succeeds.
        activity.findViewById(R.id.bt_add_car).performClick();
        waitFor(activity::isFinishing);
        assertEquals("京A12345", localCars(app, "13900139000").get(0).carNum);
    }

    @Test
    public void regionWithFewerLettersKeepsTheLetterInRange() throws Exception {
        AddCarActivity activity = open();
        WheelView[] wheels = openWheels(activity);
        // Index 23 on 粤's letter wheel gives Z in the live preview, which follows each wheel
        // change before OK is pressed.
        wheels[1].setCurrentItem(23);
        TextView preview = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.info);
        assertEquals("粤Z", preview.getText().toString());
        // Switching to index 30, 琼, cuts the letter wheel's range to 0..3, so the earlier index 23
        // is pulled into range and the preview reads 琼C.
        wheels[0].setCurrentItem(30);
        assertEquals("琼C", preview.getText().toString());
        assertEquals(3, wheels[1].getMaxValue());
        ok();
        assertEquals("琼C", ((Button) activity.findViewById(R.id.bt_car_region)).getText().toString());
    }
}
