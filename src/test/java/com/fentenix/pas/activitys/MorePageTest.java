/*
 * Drives MoreActivity to check that its logout row depends on a stored TOKEN preference and that
 * its rows start the expected screens. The second test stores a token before building the
 * activity, because visibility is read right after setup. It then checks that the logout dialog's
 * positive button clears the token, starts LoginActivity and finishes the screen.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fentenix.pas.R;
import com.fentenix.pas.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The More page's agreement, feedback and logout rows; logout hidden without a token. */
@RunWith(RobolectricTestRunner.class)
public class MorePageTest extends StubSession {

    @Test
    public void logoutRowIsHiddenWithoutAToken() {
        // Nothing in this test writes TOKEN before setup, so the logout row is expected to be
        // GONE.
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_login_out).getVisibility());
    }

    @Test
    public void rowsOpenTheirScreensAndLogoutGoesToLogin() {
        // The token is written before the activity is built, so it is already present when the
        // screen sets up its logout row.
        PrefUtils.putPref(app, "TOKEN", "t1");
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        activity.findViewById(R.id.rl_user_protocol_widget).performClick();
        assertEquals(UserProtocolActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rl_product_opinion).performClick();
        assertEquals(ResponseOpinionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        View logout = activity.findViewById(R.id.rl_login_out);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the dialog click posted, before the token and the
        // next intent are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PrefUtils.getString(app, "TOKEN"));
        // getNextStartedActivity hands out intents in order. The two earlier calls already took
        // the agreement and feedback intents, so this one must be the login intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
