/*
 * Drives the SMS-code login of LoginActivity against the stub backend. Requesting a code saves the
 * phone number and starts a countdown on the button, whose label is the signal that the request
 * went through. The code is then checked by the server, and a successful login stores the token
 * and account flags and starts MainActivity. Phone checks run locally and give their toast at
 * once.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.fentenix.pas.R;
import com.fentenix.pas.utils.PrefUtils;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StubSession {
    private static final String PHONE = "13700137000";
    /**
     * The screen and its three controls, looked up again before each test.
     */
    private LoginActivity activity;
    private EditText phone;
    private EditText code;
    private Button getCode;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        phone = (EditText) activity.findViewById(R.id.et_telephone);
        code = (EditText) activity.findViewById(R.id.et_code);
        getCode = (Button) activity.findViewById(R.id.bt_get_code);
    }

    private void requestCode() throws InterruptedException {
        getCode.performClick();
        // Waits for the countdown label, which appears only once the server has accepted the
        // request.
        waitFor(() -> getCode.getText().toString().startsWith("重新获取("));
    }

    @Test
    public void codeRequestedWrongCodeRefusedRightCodeLogsIn() throws Exception {
        phone.setText(PHONE);
        assertTrue(getCode.isEnabled());
        requestCode();
        assertFalse(getCode.isEnabled());
        // The phone number is saved when the code is requested, before any login.
        assertEquals(PHONE, PrefUtils.getString(activity, "LOGIN_NAME"));
        // the code the SMS brings; the server, not the screen, checks it
        String sent = stub.sentCode(PHONE);

        // The wrong code is whichever of the two six-digit values differs from the sent one, so it
        // can never match by chance.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        // the user's finger is in the code field (Robolectric's activity keeps its own current focus)
        shadowOf(activity).setCurrentFocus(code);
        activity.findViewById(R.id.login).performClick();
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves no token.
        assertNull(PrefUtils.getString(activity, "TOKEN"));

        code.setText(sent);
        activity.findViewById(R.id.login).performClick();
        waitFor(() -> activity.isFinishing());
        assertNotNull(PrefUtils.getString(activity, "TOKEN"));
        assertEquals(PHONE, PrefUtils.getString(activity, "LOGIN_NAME"));
        // This number has no account yet, so it logs in as a new user with no car and no bank
        // card.
        assertEquals(1, PrefUtils.getInt(activity, "ISNEWUSER"));
        assertEquals(0, PrefUtils.getInt(activity, "ISCAR"));
        assertEquals(0, PrefUtils.getInt(activity, "ISBANK"));
        // The push client id is saved with the login.
        assertEquals(PushManager.getInstance().getClientid(activity), PrefUtils.getString(activity, "GETUICID"));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void phoneChecksRefuseEmptyNotAPhoneAndWrongLength() {
        // With the phone field empty the request is refused at once.
        getCode.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Eleven digits that still fail the phone-number check.
        phone.setText("12345678901");
        getCode.performClick();
        assertEquals("非手机号", ShadowToast.getTextOfLatestToast());
        // Ten digits; login checks the length and refuses it.
        phone.setText("1380013800");
        code.setText("123456");
        activity.findViewById(R.id.login).performClick();
        assertEquals("手机号长度不对", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeAskedAgainTooSoonIsRefusedAndTheButtonComesBack() throws Exception {
        phone.setText(PHONE);
        requestCode();
        // typing the number again brings the button back before the minute is over
        phone.setText(PHONE);
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        // The server refuses a second code inside the minute, and the button is reset instead of
        // starting a new countdown.
        waitFor(() -> "验证码已发送，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }
}
