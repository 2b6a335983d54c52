/*
 * Checks OnlinePaymentActivity paying monthly package 104 for account 13800138000. It covers which
 * payment rows show, what each method does to the server balance and package status, and how a
 * balance below the price disables its row. open launches the screen with price and package extras
 * and waits until both the rows and the balance are filled; balanceOnServer and monthlyStatus read
 * state back through MyCarTest.call. The first test depends on order: the Alipay attempt must
 * leave 500.00 untouched before the balance payment deducts 200.00.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentenix.pas.R;
import com.fentenix.pas.api.CarApi;
import com.fentenix.pas.api.CashAccountApi;
import com.fentenix.pas.api.model.Balance;
import com.fentenix.pas.api.model.MonthlyList;
import com.fentenix.pas.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying a monthly package by the methods the server lists; then the balance rule. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePaymentTest extends StubSession {
    @Before
    public void setUp() throws Exception {
        PrefUtils.putPref(app, "LOGIN_NAME", "13800138000");
    }

    /** The payment screen for monthly package 104 (京A12345 at 西单, 200.00, payment failed). */
    private OnlinePaymentActivity open() throws Exception {
        // The extras must match package 104, the package whose status monthlyStatus reads back.
        Intent intent = new Intent(app, OnlinePaymentActivity.class)
                .putExtra("PRICE", "200.00").putExtra("MONTHLYID", "104");
        OnlinePaymentActivity activity = StubSession.launch(OnlinePaymentActivity.class, intent);
        TextView balance = activity.findViewById(R.id.balance);
        // Tests read both the method rows and the balance text, so waiting on only one of them
        // could race the other.
        waitFor(() -> activity.findViewById(R.id.rl_alipay).getVisibility() == View.VISIBLE
                && balance.getText().length() > 0);
        return activity;
    }

    private String balanceOnServer(String loginName) throws Exception {
        // The balance is read from the API rather than the screen, so it reflects what a payment
        // actually changed.
        Balance balance = MyCarTest.call(cb -> new CashAccountApi().queryBalance(loginName, "101", cb));
        return balance.amount;
    }

    private String monthlyStatus() throws Exception {
        MonthlyList list = MyCarTest.call(cb -> new CarApi().listMonthly("京A12345", cb));
        // Index 1 is the second package listed for 京A12345, the one this screen pays.
        return list.monthlyList.get(1).status;
    }

    @Test
    public void listedMethodsShowAndBalancePaysWhileAlipayAndWeChatLeaveItUnpaid() throws Exception {
        OnlinePaymentActivity activity = open();
        assertEquals("200.00", ((TextView) activity.findViewById(R.id.tv_pay_sum)).getText().toString());
        assertEquals("500.00", ((TextView) activity.findViewById(R.id.balance)).getText().toString());
        for (int id : new int[] {R.id.rl_balance, R.id.line1, R.id.rl_alipay, R.id.line2, R.id.rl_wechat}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }

        // Toasts are counted from this point, so any toast shown while loading does not affect the
        // checks.
        int toasts = ShadowToast.shownToastCount();
        // WeChat must add exactly one toast and keep the screen open.
        activity.findViewById(R.id.rl_wechat).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.rl_alipay).performClick();
        // Alipay finishes the screen with one more toast, yet the server balance stays 500.00 and
        // the status becomes 4.
        waitFor(activity::isFinishing);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("500.00", balanceOnServer("13800138000"));
        assertEquals("4", monthlyStatus());

        OnlinePaymentActivity again = open();
        // Balance payment goes through a confirm dialog. On confirm, the server balance must drop
        // 500.00 − 200.00 = 300.00 and the status must become 6.
        again.findViewById(R.id.rl_balance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(again::isFinishing);
        assertEquals("300.00", balanceOnServer("13800138000"));
        assertEquals("6", monthlyStatus());
    }

    @Test
    public void balanceShortOfThePriceGreysItsRow() throws Exception {
        // This account's balance is 20.00, below the 200.00 price. Its balance texts are expected
        // grey and its row unclickable, while Alipay stays clickable.
        PrefUtils.putPref(app, "LOGIN_NAME", "13900139000");
        OnlinePaymentActivity activity = open();
        TextView balance = activity.findViewById(R.id.balance);
        assertEquals("20.00", balance.getText().toString());
        assertEquals(Color.GRAY, balance.getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) activity.findViewById(R.id.tv_account)).getCurrentTextColor());
        assertFalse(activity.findViewById(R.id.rl_balance).isClickable());
        assertTrue(activity.findViewById(R.id.rl_alipay).isClickable());
    }

    @Test
    public void aMethodTheServerDoesNotListStaysHidden() throws Exception {
        // The entry whose fentenixPayType is 4 is removed from the listed methods before the
        // screen loads, and the WeChat row is then expected to stay hidden.
        stub.payMethods.removeIf(method -> "4".equals(method.get("fentenixPayType")));
        OnlinePaymentActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_wechat).getVisibility());
    }
}
