/*
 * Checks BalanceActivity and MyRechargeActivity against the StubSession backend for the user that
 * setUp logs in. openRecharge waits until both pay rows are visible, and only then are they
 * tapped. The amount rules are read from the toast each rejected amount shows when the ll_alipay
 * row is tapped.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.pas.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The balance screen and its recharge entry; recharge by Alipay (unpaid) and
 * WeChat (not installed); then the amount rules.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends StubSession {

    @Before
    public void setUp() throws Exception {
        // Stores a login name and a token for every test in this class.
        logIn("13900139000");
    }

    @Test
    public void balanceShowsTheServersAmountAndOpensRecharge() throws Exception {
        BalanceActivity activity = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        TextView balance = activity.findViewById(R.id.balance);
        // The balance must read exactly 20.00, with two decimals.
        waitFor(() -> "20.00".equals(balance.getText().toString()));

        activity.findViewById(R.id.ll_go_recharge).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyRechargeActivity.class.getName(), next.getComponent().getClassName());
    }

    private MyRechargeActivity openRecharge() throws Exception {
        MyRechargeActivity activity = Robolectric.buildActivity(MyRechargeActivity.class).setup().get();
        View alipay = activity.findViewById(R.id.ll_alipay);
        View wechat = activity.findViewById(R.id.ll_alipay_wechat);
        // Both pay rows become visible only after the screen has loaded.
        waitFor(() -> alipay.getVisibility() == View.VISIBLE && wechat.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void alipayPlacesTheOrderAndReportsUnpaid() throws Exception {
        MyRechargeActivity activity = openRecharge();
        // sent as 1005 fen, which the server takes
        ((EditText) activity.findViewById(R.id.et_recharge_sum)).setText("10.05");
        // The order is placed, but no payment is made, so the screen finishes with the toast
        // 支付已取消.
        activity.findViewById(R.id.ll_alipay).performClick();

        waitFor(activity::isFinishing);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatIsNotInstalled() throws Exception {
        MyRechargeActivity activity = openRecharge();
        ((EditText) activity.findViewById(R.id.et_recharge_sum)).setText("50");
        // The app behind this row is not installed: exactly one toast appears, and the screen
        // stays open.
        activity.findViewById(R.id.ll_alipay_wechat).performClick();

        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void amountsOutsideTheRulesAreRefused() throws Exception {
        // Each pair is a typed amount and its toast. 1000.01 is above the upper limit, 4.99 is
        // below the lower one, and 10.123 has three decimals.
        String[][] cases = {
                {"abc", "请输入正确的金额"},
                {"1000.01", "暂不支持大于1000元的大额充值"},
                {"4.99", "暂不支持小于5元的小额充值"},
                {"10.123", "请输入正确的金额"}};
        for (String[] c : cases) {
            // a fresh screen each time: a second tap within 2 s is ignored
            MyRechargeActivity activity = Robolectric.buildActivity(MyRechargeActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.et_recharge_sum)).setText(c[0]);
            activity.findViewById(R.id.ll_alipay).performClick();
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
