/*
 * Drives MainActivity and the app start against the stub backend: location and geocoded city, ad
 * slides loaded from the server and saved to disk, the balance and last bill for a logged-in user,
 * the entries that need a login, the promotion behind the first slide, and exit on a second back
 * press. Several tests close the server to check fallbacks and restart it in finally, so the
 * session's stub is live again afterwards.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.fentenix.pas.R;
import com.fentenix.pas.application.PasApplication;
import com.fentenix.pas.utils.BitmapSaver;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.view.MyImgScroll;
import com.fentenix.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Collections;
import java.util.Locale;

/** The start, the home screen's ads, balance and last bill, and its entries. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StubSession {
    private static final String USER = "13800138000";

    private static TextView text(MainActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void appStartsWithTitleAdSlidesFromServerAndFirstFix() throws Exception {
        // Seeds a last known location, which the app's location client reports as its first fix.
        lastKnownFix(39.9087, 116.3975);
        Address address = new Address(Locale.CHINA);
        address.setLocality("北京市");
        // The geocoder answers any lookup with this one address, whose locality is saved as the
        // city.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.singletonList(address));

        assertTrue(app instanceof PasApplication);
        // The application object creates the location client at start, before any activity.
        assertNotNull(PasApplication.instance.locationClient);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = activity.getActionBar().getCustomView();
        assertEquals("PAS宝", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());
        // Logged out, the balance in the action bar stays hidden.
        assertEquals(View.GONE, bar.findViewById(R.id.tv_balance).getVisibility());

        // ADTIME is written once the ads have loaded, so a non-zero value marks their arrival.
        waitFor(() -> PrefUtils.getLong(activity, "ADTIME") != 0);
        MyImgScroll scroll = (MyImgScroll) activity.findViewById(R.id.myvp);
        // the stand-in lists four ads: the three slots take the first three
        assertEquals(3, scroll.getAdapter().getCount());
        assertTrue(scroll.getChildAt(0).getBackground() instanceof BitmapDrawable);
        // One child per slide in the vb container.
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.vb)).getChildCount());
        // The first ad's image was saved to disk under this name.
        assertNotNull(BitmapSaver.readBitmap("ic_ad_logo1.png"));
        // the silent update check shows nothing when there is no update
        assertNull(ShadowToast.getTextOfLatestToast());

        // City and latitude are stored as strings from the fix and the geocoder.
        assertEquals("北京市", PrefUtils.getString(activity, "city"));
        assertEquals("39.9087", PrefUtils.getString(activity, "latitude"));

        // a second start the same day, with the stand-in not answering, shows the saved ads
        stub.close();
        try {
            // This start takes the saved image from disk, so no server reply is needed.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            View slide = ((MyImgScroll) again.findViewById(R.id.myvp)).getChildAt(0);
            // sameAs compares pixels, showing the slide uses the saved file.
            assertTrue(((BitmapDrawable) slide.getBackground()).getBitmap()
                    .sameAs(BitmapSaver.readBitmap("ic_ad_logo1.png")));
        } finally {
            stub = BackendStub.start();
        }
    }

    @Test
    public void adsFallBackToBundledLogosWhenTheServerIsDown() throws Exception {
        stub.close();
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A failed ad request is reported by toast before the slides fall back.
            waitFor(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            MyImgScroll scroll = (MyImgScroll) activity.findViewById(R.id.myvp);
            // The first slide falls back to the drawable bundled with the app.
            assertEquals(R.drawable.ic_ad_logo1,
                    shadowOf(scroll.getChildAt(0).getBackground()).getCreatedFromResId());
        } finally {
            stub = BackendStub.start();
        }
    }

    @Test
    public void loggedInHomeShowsBalanceAndLastBillInGmt8AndLoggedOutClearsThem() throws Exception {
        logIn(USER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        final TextView balance = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.tv_balance);
        // Balance and bill arrive in separate replies, so the test waits until both views have
        // text.
        waitFor(() -> balance.getText().length() > 0 && text(activity, R.id.fee).getText().length() > 0);
        assertEquals(View.VISIBLE, balance.getVisibility());
        // The balance is shown with a yuan sign and two decimals.
        assertEquals("余额￥500.00", balance.getText().toString());
        assertEquals("西单停车场", text(activity, R.id.name).getText().toString());
        assertEquals("￥16.0", text(activity, R.id.fee).getText().toString());
        // The last bill is the seeded bill 11, with start and end in GMT+8 to the second.
        assertEquals("2025-01-02 17:00:00  到达", text(activity, R.id.period_arrive).getText().toString());
        assertEquals("2025-01-02 19:00:00  离开", text(activity, R.id.period_leave).getText().toString());

        activity.findViewById(R.id.ll_billing).performClick();
        assertEquals(BillingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PrefUtils.remove(app, "TOKEN");
        // pause and resume make the screen check the login again; with the token removed it hides
        // the balance and empties the bill fields.
        controller.pause().resume();
        assertEquals(View.GONE, balance.getVisibility());
        assertEquals("", text(activity, R.id.name).getText().toString());
        assertEquals("", text(activity, R.id.fee).getText().toString());
        assertEquals("", text(activity, R.id.period_arrive).getText().toString());
        assertEquals("", text(activity, R.id.period_leave).getText().toString());
    }

    @Test
    public void entriesAskForLoginFirstButParkingDoesNot() {
        // No login is set here, so the bills entry and the menu each start LoginActivity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_billing).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.getActionBar().getCustomView().findViewById(R.id.iv_menu).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Parking opens without a login.
        activity.findViewById(R.id.ll_paking).performClick();
        assertEquals(ParkingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstAdSlideOpensThePromotion() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyImgScroll scroll = (MyImgScroll) activity.findViewById(R.id.myvp);
        scroll.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The first slide's promotion id and back type 2 are passed to the detail screen.
        assertEquals("63c5645d35744e228612ad56d2f66af6", intent.getStringExtra("actId"));
        assertEquals(2, intent.getIntExtra("BACKTYPE", 0));

        ActDetailActivity detail = Robolectric.buildActivity(ActDetailActivity.class, intent).setup().get();
        View background = detail.findViewById(R.id.rl_background);
        View join = detail.findViewById(R.id.bt_join);
        // The detail fetches its background and only then shows the join button.
        waitFor(() -> background.getBackground() != null && join.getVisibility() == View.VISIBLE);
    }

    @Test
    public void backTwiceExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first back press only warns and keeps the screen open.
        assertFalse(activity.isFinishing());

        // The previous manager is kept so it can be put back, since the setting applies to the
        // whole JVM.
        SecurityManager before = System.getSecurityManager();
        final int[] status = {-1};
        // checkPermission allows everything, so putting the old manager back and the test's other
        // calls still work; checkExit records the status and throws instead of exiting.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            activity.dispatchKeyEvent(back);
            // Reached only if the second press did not call System.exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals(0, status[0]);
        } finally {
            // Restored in finally so later tests run without the exit trap.
            System.setSecurityManager(before);
        }
        // The screen is finishing, so it was finished before the exit call.
        assertTrue(activity.isFinishing());
    }
}
