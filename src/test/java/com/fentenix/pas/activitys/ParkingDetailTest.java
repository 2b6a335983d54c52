/*
 * Exercises ParkingDetailActivity: how its fee tables are laid out for three parkings, and how the
 * subscribe menu item responds to login state and to what the account holds. open builds the
 * screen with name, parking id and distance extras and waits until the space count is filled.
 * subscribeDialog clicks the menu and returns the latest alert dialog's message. The dialog test
 * runs three cases on one login and removes bank card B3 through the API partway, so its steps
 * must stay in order.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.pas.R;
import com.fentenix.pas.api.BankCardApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.BaseResponse;
import com.fentenix.pas.utils.PrefUtils;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The parking detail's fee tables and its subscribe menu, by package status.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingDetailTest extends StubSession {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Activity open(String parkingId, String name) throws Exception {
        // The distance is passed as a double, while the parking id and name are strings.
        Intent intent = new Intent(app, ParkingDetailActivity.class).putExtra("name", name)
                .putExtra("parking_id", parkingId).putExtra("distance", 1234.5);
        Activity detail = Robolectric.buildActivity(ParkingDetailActivity.class, intent).setup()
                .get();
        // An empty space count means the detail data has not loaded yet, so no field is read until
        // it is filled.
        waitFor(() -> !text(detail, R.id.parking_space_count).isEmpty());
        return detail;
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void feeTablesFollowTypeAndFeeType() throws Exception {
        // Parking 1001 is expected to show only the first fee layout, 1002 only the second, and
        // 1003 neither, leaving just the charge-standard text.
        Activity byTime = open("1001", "天安门");
        assertEquals("200", text(byTime, R.id.parking_space_count));
        assertEquals("35", text(byTime, R.id.parking_space));
        assertEquals(View.VISIBLE, shown(byTime, R.id.layout_fee_stardant_1));
        assertEquals(View.GONE, shown(byTime, R.id.layout_fee_stardant_2));
        assertEquals("首1小时", text(byTime, R.id.work_first_period));
        assertEquals("4", text(byTime, R.id.holiday_period_price));

        Activity byPeriod = open("1002", "王府井");
        assertEquals(View.GONE, shown(byPeriod, R.id.layout_fee_stardant_1));
        assertEquals(View.VISIBLE, shown(byPeriod, R.id.layout_fee_stardant_2));
        assertEquals("首2小时", text(byPeriod, R.id.home_first_period));
        assertEquals("60", text(byPeriod, R.id.home_max_price));

        Activity byDay = open("1003", "西单");
        assertEquals(View.GONE, shown(byDay, R.id.layout_fee_stardant_1));
        assertEquals(View.GONE, shown(byDay, R.id.layout_fee_stardant_2));
        assertEquals("40", text(byDay, R.id.parking_charge_standart));
    }

    @Test
    public void subscribingWithStatusOneReachesSetupAndCertification() throws Exception {
        logIn("13800138000");
        PrefUtils.putString(app, "ACCOUNT_ID", "1001");
        Activity detail = open("1001", "天安门");
        shadowOf(detail).clickMenuItem(R.id.action_subscribe);
        // The test waits for a dialog that already contains list_car, not just any dialog, because
        // the car picker is filled after a load.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.list_car) != null);

        ListView cars = ShadowDialog.getLatestDialog().findViewById(R.id.list_car);
        // The adapter count includes the add-car footer, so two cars give 3.
        assertEquals(3, cars.getAdapter().getCount()); // two cars and the add-car footer
        // Position 1 picks the second car, whose plate and monthly price 300.00 must reach
        // SetupSubscribeActivity.
        cars.performItemClick(null, 1, 1);
        Intent setup = shadowOf(detail).getNextStartedActivity();
        assertEquals(SetupSubscribeActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals("京B67890", setup.getStringExtra("car_number"));
        assertEquals("300.00", setup.getStringExtra("monthly_price"));

        // The setup screen is built from the captured intent, so it receives exactly the extras
        // the detail screen sent.
        Activity setupActivity = Robolectric.buildActivity(SetupSubscribeActivity.class, setup)
                .setup().get();
        assertEquals("天安门", text(setupActivity, R.id.parking_name));
        setupActivity.findViewById(R.id.btn_next).performClick();
        Intent certification = shadowOf(setupActivity).getNextStartedActivity();
        assertEquals(CertificationActivity.class.getName(),
                certification.getComponent().getClassName());
        // The parking id and the plate must be carried forward to certification.
        assertEquals("1001", certification.getStringExtra("parking_id"));
        assertEquals("京B67890", certification.getStringExtra("car_number"));
    }

    private static String subscribeDialog(Activity detail) {
        shadowOf(detail).clickMenuItem(R.id.action_subscribe);
        // Only the latest alert dialog is read, so each call has to follow directly on the click
        // whose answer it checks.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void packageStatusesZeroTwoAndThreeAnswerWithTheirDialogs() throws Exception {
        logIn("13900139000");
        PrefUtils.putString(app, "ACCOUNT_ID", "1002");
        // The three cases run in order on one login. Parking 1002 refuses subscription, 1001 first
        // reports a low balance, and after the card removal it reports that no bank card is bound.
        assertEquals("对不起，该停车场暂时不支持包月，尽请期待", subscribeDialog(open("1002", "王府井")));

        Activity lowBalance = open("1001", "天安门");
        assertEquals("对不起，您的余额已不足，请充值后再试", subscribeDialog(lowBalance));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Idling runs the confirm click's work, which is expected to open the recharge screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyRechargeActivity.class.getName(),
                shadowOf(lowBalance).getNextStartedActivity().getComponent().getClassName());

        CountDownLatch removed = new CountDownLatch(1);
        // The latch counts down only on success. A failed removal leaves await returning false
        // after 10 seconds, and the assert then fails.
        new BankCardApi().removeBankCard("13900139000", "B3", new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse model) {
                removed.countDown();
            }

            @Override
            public void onFailure(Request request, IOException e) {
            }
        });
        assertTrue(removed.await(10, TimeUnit.SECONDS));
        assertEquals("对不起，您没有绑定银行卡，请先绑定再重试", subscribeDialog(open("1001", "天安门")));
    }

    @Test
    public void notLoggedInSubscribingOpensLogin() throws Exception {
        // No logIn is called here, so subscribing must show the not-logged-in toast and start
        // LoginActivity.
        Activity detail = open("1001", "天安门");
        shadowOf(detail).clickMenuItem(R.id.action_subscribe);

        assertEquals("您未登录，请登录后再操作", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
