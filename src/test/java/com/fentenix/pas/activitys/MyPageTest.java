/*
 * Covers MyActivity for a logged-in account: the balance and phone shown, where each row
 * navigates, the customer-service and logout dialogs, the share chooser with its one-second repeat
 * guard, and the update-check states driven through UmengUpdateAgent. open logs in before building
 * the activity and idles the main looper so posted setup work has run. tapAndNext clicks a view
 * and resolves the class of the next started intent. The update tests read texts and toasts after
 * each click, so the looper is idled between click and assert.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentenix.pas.R;
import com.fentenix.pas.utils.PrefUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The My page, its rows, logout, share and update check. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest extends StubSession {

    private MyActivity open() {
        // The login is stored before the activity is built, so setup already sees the account.
        logIn("13800138000");
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MyActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes one started intent. A click that starts nothing leaves next null, and
     * this throws NullPointerException instead of returning a class.
     */
    private static Class<?> tapAndNext(MyActivity activity, int id) throws ClassNotFoundException {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Class.forName(next.getComponent().getClassName());
    }

    @Test
    public void showsTheBalanceAndEachRowOpensItsScreen() throws Exception {
        final MyActivity activity = open();
        // The balance arrives asynchronously, so the test waits until the text contains 500.00.
        waitFor(() -> text(activity, R.id.tv_accountBlack).contains("500.00"));
        assertEquals("13800138000", text(activity, R.id.tv_phoneNum));

        assertEquals(BillingActivity.class, tapAndNext(activity, R.id.rl_billing));
        assertEquals(MyCarActivity.class, tapAndNext(activity, R.id.rl_car));
        assertEquals(ActListActivity.class, tapAndNext(activity, R.id.rl_act));
        assertEquals(PayActivity.class, tapAndNext(activity, R.id.rl_pay));
        assertEquals(UserProtocolActivity.class, tapAndNext(activity, R.id.rl_user_protocol));
        assertEquals(ResponseOpinionActivity.class, tapAndNext(activity, R.id.rl_product_opinion));
        assertEquals(MyRechargeActivity.class, tapAndNext(activity, R.id.tv_recharge));
        assertEquals(BackbagsActivity.class, tapAndNext(activity, R.id.tv_bankCard));

        // This row opens a confirmation dialog rather than an activity, so its title is checked
        // instead of a started intent.
        activity.findViewById(R.id.rl_customer_service_center).performClick();
        assertEquals("是否拨打客服电话？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void logoutRemovesTheToken() {
        MyActivity activity = open();
        activity.findViewById(R.id.rl_login_out).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PrefUtils.getString(app, "TOKEN"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareStartsTheChooserAndRepeatedTapsWithinASecondAreIgnored() throws Exception {
        MyActivity activity = open();
        View share = activity.findViewById(R.id.rl_recommend);
        // Two taps in quick succession must start only one chooser; after the first intent is
        // read, the queue is expected to be empty.
        share.performClick();
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent under EXTRA_INTENT, and that inner intent
        // carries the subject.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Sleeping just past one second of wall-clock time leaves the repeat window, so the third
        // tap starts a chooser again.
        Thread.sleep(1100);
        share.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void anAskedCheckWithNoUpdateSaysSoWhileTheSilentOneDoesNot() {
        MyActivity activity = open();
        // Right after opening, the version state already reads up to date while no toast has
        // appeared, so the check made during setup is silent.
        assertEquals("当前已经是最新", text(activity, R.id.tv_version_state));
        assertNull(ShadowToast.getTextOfLatestToast());

        // A check asked for by tapping the row must report "no update" with a toast.
        activity.findViewById(R.id.rl_update_version).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您使用的已经是最新版了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateStatusesNewVersionNoWifiAndTimeout() throws Exception {
        MyActivity activity = open();
        // After this response is queued, the next check is expected to show version 2.0 in the
        // status text, the new-version badge and the dialog title.
        UmengUpdateAgent.setPendingUpdate(new UpdateResponse("2.0", "notes", "http://o2o.example:8986/pas.apk"));
        activity.findViewById(R.id.rl_update_version).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发现新版本", text(activity, R.id.tv_version_state));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_new_version_tips).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 2.0", shadowOf(dialog).getTitle().toString());

        // With updates limited to Wi-Fi, the next check is expected to answer with a no-Wi-Fi
        // toast instead of a dialog.
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        activity.findViewById(R.id.rl_update_version).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有wifi连接， 只在wifi下更新", ShadowToast.getTextOfLatestToast());

        // The stand-in has no server to time out on: status 3 goes to the listener the screen set.
        Field listener = UmengUpdateAgent.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((UmengUpdateListener) listener.get(null)).onUpdateReturned(3, null);
        assertEquals("检测超时,请重试", ShadowToast.getTextOfLatestToast());
        // The timeout must leave the version state from the earlier found-version check unchanged.
        assertEquals("发现新版本", text(activity, R.id.tv_version_state));
    }
}
