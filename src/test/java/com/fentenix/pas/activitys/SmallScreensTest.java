/*
 * Checks four small screens under Robolectric, without the StubSession backend that other tests
 * use: PayActivity, TipsActivity, NotificationActivity and UserProtocolActivity. The text checks
 * go through allText, which flattens a view tree into one string.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentenix.pas.R;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.RippleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pay screen's ripple, Tips, Notification and the user agreement screen. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    /**
     * Recursive. A TextView returns its own text, a ViewGroup joins its children's text depth
     * first, and any other view gives an empty string. There is no separator, so two texts a and b
     * give ab.
     */
    private static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void payScreensCentreImageStartsAndStopsTheRipple() {
        PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        RippleLayout ripple = activity.findViewById(R.id.ripple_layout);
        View centre = activity.findViewById(R.id.centerImage);
        // The first click starts the ripple and the second stops it.
        centre.performClick();
        assertTrue(ripple.isRippleRunning());
        centre.performClick();
        assertFalse(ripple.isRippleRunning());
    }

    @Test
    public void tipsButtonRemovesTheLoginName() {
        // The login name that the tips button should remove.
        PrefUtils.putPref(RuntimeEnvironment.getApplication(), "LOGIN_NAME", "13800138000");
        TipsActivity activity = Robolectric.buildActivity(TipsActivity.class).setup().get();
        // Opening the tips screen alone sets ISSHOW to 1.
        assertEquals(1, PrefUtils.getInt(activity, "ISSHOW"));
        activity.findViewById(R.id.ll_im_know).performClick();
        assertNull(PrefUtils.getString(activity, "LOGIN_NAME"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementAndNotificationScreensShowTheirTextAndBackCloses() {
        Activity notification = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // With no notifications, the content view holds only this text.
        assertEquals("暂无新的通知", allText(notification.findViewById(android.R.id.content)));

        UserProtocolActivity activity = Robolectric.buildActivity(UserProtocolActivity.class).setup().get();
        // The agreement starts with its title, a blank line, then clause 1.
        assertTrue(allText(activity.findViewById(android.R.id.content)).startsWith("用户协议\n\n1. "));
        // The title and the back button are in the action bar's custom view.
        View bar = activity.getActionBar().getCustomView();
        assertEquals("用户协议", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());
        bar.findViewById(R.id.bt_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
