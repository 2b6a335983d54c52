/*
 * Tests the promotion screens ActListActivity, ActDetailActivity and ActAddCarActivity against the
 * StubSession backend. Preference flags steer the join path: TOKEN decides whether login comes
 * first, ISCAR whether a car must be added, and ISBANK whether a bank card must be bound. Each
 * step is checked by the activity it starts next. The card-pay step is completed by calling the
 * detail's payListener directly.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.cardpay.flow.CardPayFlow;
import com.fentenix.pas.R;
import com.fentenix.pas.api.model.Car;
import com.fentenix.pas.db.dao.CarDao;
import com.fentenix.pas.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/**
 * The promotions list and detail, joining (login, car, bank card, done), the
 * promotion add car with its join types, and its "no car" warning.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest extends StubSession {
    /**
     * The message of the final dialog, once every join step is done.
     */
    private static final String DONE = "您已经完成活动的所有内容,敬请关注后续活动!";

    @Before
    public void setUp() throws Exception {
        PrefUtils.putString(app, "LOGIN_NAME", "13900139000");
    }

    /**
     * Pops the next started intent from the shadow, so each call uses up one intent.
     */
    private static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listShowsTheBannersAndOneOpensItsDetail() throws Exception {
        ActListActivity list = Robolectric.buildActivity(ActListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.act_list_mode);
        // the rows reach the adapter on the UI thread, with the notice that redraws the list
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // Sleeps, without idling the main looper, until work is posted to it (at most 10 s).
            // This lets the test see the adapter while it is still empty.
            Thread.sleep(50);
        }
        // Nothing has run on the UI thread yet, so the adapter has no rows.
        assertEquals(0, listView.getAdapter().getCount());
        // Four promotions appear once the posted work runs.
        waitFor(() -> listView.getAdapter().getCount() == 4);

        // Position 1 is the second banner, whose actId is 2.
        listView.performItemClick(null, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ActDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("actId"));

        ActDetailActivity detail = Robolectric.buildActivity(ActDetailActivity.class, intent).setup().get();
        View background = detail.findViewById(R.id.rl_background);
        // The detail counts as loaded once its background image is set.
        waitFor(() -> background.getBackground() != null);
        // activity 2 is closed (status 0): no join button
        assertEquals(View.GONE, detail.findViewById(R.id.bt_join).getVisibility());
    }

    @Test
    public void joiningWalksLoginCarAndBankCardToTheDoneDialog() throws Exception {
        Intent intent = new Intent(app, ActDetailActivity.class).putExtra("actId", "1");
        ActDetailActivity detail = Robolectric.buildActivity(ActDetailActivity.class, intent).setup().get();
        View join = detail.findViewById(R.id.bt_join);
        waitFor(() -> join.getVisibility() == View.VISIBLE);

        // With no token, joining goes to login.
        PrefUtils.remove(app, "TOKEN");
        join.performClick();
        assertEquals(LoginActivity.class.getName(), started(detail));

        PrefUtils.putString(app, "TOKEN", "t");
        // Logged in but without a car, joining opens the add-car screen with JOINTYPE 2.
        PrefUtils.putInt(app, "ISCAR", 0);
        join.performClick();
        Intent addCar = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActAddCarActivity.class.getName(), addCar.getComponent().getClassName());
        assertEquals(2, addCar.getIntExtra("JOINTYPE", 0));

        PrefUtils.putInt(app, "ISCAR", 1);
        PrefUtils.putInt(app, "ISBANK", 0);
        join.performClick();
        // With a car but no bank card, joining hands the detail's payListener to CardPayFlow. The
        // wait ends when that static field holds it.
        waitFor(() -> CardPayFlow.listener == detail.payListener);
        // the card-pay server is out of reach here: the bank's answer is given as the flow would
        detail.payListener.onPaySuccess();
        // Moves the main looper clock on by 2 s so that delayed work after the payment success
        // runs before ISBANK and the dialog are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, PrefUtils.getInt(app, "ISBANK"));
        assertEquals(DONE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void addCarSavesTheCarAndFollowsTheJoinType() throws Exception {
        // ISCAR starts at 0, so the test can see saving set it to 1.
        PrefUtils.putInt(app, "ISCAR", 0);
        String[] plates = {"12345", "54321"};
        // Join type 1 returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP. Join type 2 only
        // finishes and starts nothing.
        for (int joinType = 1; joinType <= 2; joinType++) {
            Intent intent = new Intent(app, ActAddCarActivity.class).putExtra("JOINTYPE", joinType);
            ActAddCarActivity activity = Robolectric.buildActivity(ActAddCarActivity.class, intent).setup().get();
            // The region prefix on the button is joined to the typed digits to make the stored car
            // number, for example the region followed by 12345.
            String region = ((TextView) activity.findViewById(R.id.bt_car_region)).getText().toString();
            ((EditText) activity.findViewById(R.id.et_car_num)).setText(plates[joinType - 1]);
            activity.findViewById(R.id.bt_add_car).performClick();
            waitFor(activity::isFinishing);

            // The two plates differ, so finding exactly one row per run shows that each save
            // happened once.
            List<Car> saved = new CarDao(activity.getDbHelper()).queryForEq("carNum", region + plates[joinType - 1]);
            assertEquals(1, saved.size());
            assertEquals(1, PrefUtils.getInt(app, "ISCAR"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (joinType == 1) {
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
                assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            } else {
                assertEquals(null, next);
            }
        }
    }

    @Test
    public void noCarWarningLeadsHome() throws Exception {
        Intent intent = new Intent(app, ActAddCarActivity.class).putExtra("JOINTYPE", 2);
        ActAddCarActivity activity = Robolectric.buildActivity(ActAddCarActivity.class, intent).setup().get();
        // Tapping tv_no_car first asks for confirmation in a dialog.
        activity.findViewById(R.id.tv_no_car).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("不绑定车牌将无法使用赠送的金额！", shadowOf(warning).getMessage().toString());

        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted before checking what was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }
}
