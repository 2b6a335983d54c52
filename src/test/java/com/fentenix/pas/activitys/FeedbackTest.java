/*
 * Drives ResponseOpinionActivity: open types the feedback and presses the send button in the
 * action bar's custom view. Sent feedback is read back from the form fields the stub backend
 * recorded, trimmed and joined with the device's model, OS version, screen resolution and RAM.
 * Blank feedback is checked on the spot, so that test asserts without waiting.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.EditText;

import com.fentenix.pas.R;
import com.fentenix.pas.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Feedback is sent with the device's facts; empty feedback is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends StubSession {

    private ResponseOpinionActivity open(String text) {
        ResponseOpinionActivity activity = Robolectric.buildActivity(ResponseOpinionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_response_opinion)).setText(text);
        // The send button lives in the action bar's custom view, not in the content layout.
        activity.getActionBar().getCustomView().findViewById(R.id.bt_response).performClick();
        return activity;
    }

    @Test
    public void feedbackIsSentWithDeviceFactsAndConfirmed() throws Exception {
        PrefUtils.putPref(app, "ACCOUNT_ID", "1001");
        // The surrounding spaces are trimmed before sending, as the comment field below shows.
        final ResponseOpinionActivity activity = open("  地图加载太慢  ");
        waitFor(activity::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // The first request the stub backend recorded, as a map of its form fields.
        Map<String, String> sent = stub.comments.get(0);
        assertEquals("地图加载太慢", sent.get("comment"));
        assertEquals("1001", sent.get("accountId"));
        assertEquals(Build.MODEL, sent.get("phoneModel"));
        // The OS type is sent as "1".
        assertEquals("1", sent.get("osType"));
        assertEquals(Build.VERSION.RELEASE, sent.get("osVersion"));
        // The resolution is sent as two numbers joined by '*', and the RAM as a plain number.
        assertTrue(sent.get("resolution").matches("\\d+\\*\\d+"));
        assertTrue(sent.get("ram").matches("\\d+"));
    }

    @Test
    public void blankFeedbackIsRefusedBeforeSending() {
        ResponseOpinionActivity activity = open("   ");
        // Refused before any request: no progress dialog, nothing recorded, and the screen stays
        // open.
        assertEquals("您提交的意见不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(stub.comments.isEmpty());
        assertTrue(!activity.isFinishing());
    }
}
