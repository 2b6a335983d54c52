/*
 * Drives the card-pay SDK's entry point, its card-number screen, its HTTP connector and its keypad
 * popup under Robolectric. startFastPay reads a page description in JSON and either starts
 * InputBankCarNoActivity or reports a parameter error to the FastPayCallback, which here records
 * each event as a string. A loopback HttpServer set as the JVM's HTTP proxy captures the header
 * the connector sends. The keypad tests press buttons found by their label and check the action
 * and value each key hands to its listener.
 */
package com.fentenix.cardpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentenix.cardpay.fastpay.callback.FastPayCallback;
import com.fentenix.cardpay.fastpay.ui.InputBankCarNoActivity;
import com.fentenix.cardpay.flow.CardPayFlow;
import com.fentenix.cardpay.network.HttpConnector;
import com.fentenix.cardpay.ui.CustomAlertDialog;
import com.fentenix.cardpay.ui.KeyPressListener;
import com.fentenix.cardpay.ui.KeypadPopup;
import com.fentenix.cardpay.ui.res.ResourceUtil;
import com.fentenix.pas.R;
import com.fentenix.pas.activitys.StubSession;
import com.fentenix.service.network.Http;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Card pay: startFastPay with a page opens its screen; the pay server's address is hidden, so a submit
 * ends in the network-error message; the keypad's keys reach their listener. A plain Application, since the
 * test is of the SDK alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardPayTest {

    /**
     * Callback events in arrival order; JUnit makes a new instance per test, so each test starts
     * with an empty list.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * One callback shared by every flow in a test: success adds "success", failure adds "fail "
     * plus its code, and cancel adds "cancel".
     */
    private final FastPayCallback callback = new FastPayCallback() {
        @Override
        public void onPaySuccess() {
            results.add("success");
        }

        @Override
        public void onPayFail(int code, String msg) {
            results.add("fail " + code);
        }

        @Override
        public void onPayCancel() {
            results.add("cancel");
        }
    };

    @Test
    public void cardNumberPageSubmitEndsInNetworkErrorAndBackCancels() throws Exception {
        // A plain activity that is set up and resumed, so startFastPay has a context whose started
        // intents the shadow records.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A page with a PageID and one element; the element's display name becomes the card
        // field's hint, as the assert below checks.
        String page = "{\"TokenID\":\"T100\",\"PageID\":\"cardno\",\"ElementList\":[{\"Name\":\"CardNo\"}],"
                + "\"ElementNameList\":[\"Card number\"]}";
        CardPayFlow.startFastPay(host, "cardno", page, callback);
        // The flow starts the screen through the host instead of opening it directly, so the test
        // takes the recorded intent and builds the screen from it.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(InputBankCarNoActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<InputBankCarNoActivity> controller = Robolectric.buildActivity(InputBankCarNoActivity.class, started).setup();
        InputBankCarNoActivity screen = controller.get();
        EditText cardNumber = (EditText) screen.findViewById(R.id.cardNumberEditText);
        assertEquals("Card number", cardNumber.getHint().toString());

        cardNumber.performClick();
        // Idles the main looper so the keypad window the click requests is attached before the
        // window list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        View keypad = null;
        // The keypad is not part of the activity's view tree, so it is looked up among every root
        // view the window manager holds; the last root holding that id wins.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.findViewById(R.style.fentenix_prompt_dialog) != null) {
                keypad = view;
            }
        }
        for (String key : new String[] {"6", "2", "2", "5"}) {
            findButton(keypad, key).performClick();
        }
        // From the actions the keypad test records, this press sends action 2 and the next sends
        // action 4; the assert shows 6225 becomes 622 and the field keeps that text.
        keypad.findViewById(R.style.line_common_style).performClick();
        keypad.findViewById(R.style.fentenix_prompt_dialog).performClick();
        assertEquals("622", cardNumber.getText().toString());

        screen.findViewById(R.id.nextStepButton).performClick();
        // The submit goes over the network off the main thread, so the test polls until the alert
        // dialog is the latest dialog instead of asserting at once.
        StubSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomAlertDialog);
        TextView message = (TextView) dialog.findViewById(ResourceUtil.getId(screen, "tv_message"));
        assertEquals(ResourceUtil.getString(screen, "pay_network_unconnent"), message.getText().toString());
        // The network error is shown in the dialog only and is not passed to the callback.
        assertTrue(results.isEmpty());

        dialog.dismiss();
        // Cancel is reported only here, on back, after the dialog is gone; it is the first and
        // only callback event of this flow.
        screen.onBackPressed();
        assertEquals("[cancel]", results.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyPageOrOneWithoutPageIdFailsWithParamError() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CardPayFlow.startFastPay(host, "cardno", "", callback);
        CardPayFlow.startFastPay(host, "cardno", "{\"TokenID\":\"T100\"}", callback);
        // Both calls fail at once with the same code, with no waiting, once for an empty page and
        // once for a page lacking PageID, and neither starts a screen.
        assertEquals("[fail " + CardPayFlow.CODE_PARAM_ERROR + ", fail " + CardPayFlow.CODE_PARAM_ERROR + "]",
                results.toString());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void requestThroughProxyNamesNoPortAsOnlineHost() throws Exception {
        final List<String> onlineHosts = new ArrayList<>();
        // Port 0 lets the system choose a free port, which is read back for the proxy setting.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            onlineHosts.add(exchange.getRequestHeaders().getFirst("x-online-host"));
            // The length 2 given here matches the two bytes of "{}" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        proxy.start();
        // The connector then routes its request through the local server, which records the
        // x-online-host header it receives.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try {
            // the pay server's address is hidden, so the online host has no host or port to name
            assertEquals("{}", new HttpConnector().send("oneclickpay", "{}", null, 0, Http.HttpProxy.Default));
        } finally {
            // The proxy properties are JVM-wide, so they are cleared even on failure, before later
            // tests make requests.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxy.stop(0);
        }
        // Exactly one request arrived, and its x-online-host header was absent, so getFirst gave
        // null.
        assertEquals("[null]", onlineHosts.toString());
    }

    @Test
    public void keysReachListenerWithTheirActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        final List<String> pressed = new ArrayList<>();
        KeypadPopup keypad = new KeypadPopup(activity, new KeyPressListener() {
            @Override
            public void onKeyPress(int action, String value) {
                pressed.add(action + ":" + value);
            }
        }, 2);
        keypad.show();
        // The popup is shown through the main looper, so the queue is drained before checking
        // isShowing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keypad.popupWindow.isShowing());
        // mode2Shown is a static flag, true while a keypad built with 2 is showing; the close key
        // must reset it, otherwise the value would leak into later tests in the same JVM.
        assertTrue(KeypadPopup.mode2Shown);

        View root = keypad.popupWindow.getContentView();
        for (String key : new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "C"}) {
            findButton(root, key).performClick();
        }
        root.findViewById(R.style.line_common_style).performClick();
        root.findViewById(R.style.fentenix_prompt_dialog).performClick();

        // Digits send action 1 with their label, C sends 3, the key found by line_common_style
        // sends 2 with an empty value, and the one found by fentenix_prompt_dialog sends 4 and
        // closes the popup.
        assertEquals("[1:1, 1:2, 1:3, 1:4, 1:5, 1:6, 1:7, 1:8, 1:9, 1:0, 3:C, 2:, 4:]", pressed.toString());
        assertFalse(keypad.popupWindow.isShowing());
        assertFalse(KeypadPopup.mode2Shown);
    }

    /**
     * Depth-first search in child order that returns the first Button whose text equals the label,
     * or null when none matches; a null view also gives null, because instanceof fails.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
