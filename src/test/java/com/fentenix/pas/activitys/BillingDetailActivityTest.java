/*
 * Opens BillingDetailActivity for one bill id from the stub backend, waits for the asynchronous
 * load, and checks each field, with the times shown in GMT+8. The same controller then delivers a
 * second intent, and the visible screen must load the new bill instead of keeping the first one.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.fentenix.pas.R;
import com.fentenix.pas.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A bill's detail, also when the screen is reused with a new intent. */
@RunWith(RobolectricTestRunner.class)
public class BillingDetailActivityTest extends StubSession {

    private static String text(BillingDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBillInGmt8AndReloadsOnANewIntent() throws Exception {
        // The detail is looked up for the logged-in account, so a login name is set before
        // opening.
        PrefUtils.put(app, "LOGIN_NAME", "13800138000");
        // 116 and 115 are the stand-in's two newest bills of this user
        Intent intent = new Intent(app, BillingDetailActivity.class).putExtra("pay_order_id", "116");
        ActivityController<BillingDetailActivity> controller =
                Robolectric.buildActivity(BillingDetailActivity.class, intent).setup();
        final BillingDetailActivity activity = controller.get();
        // The fields start empty and are filled after the server reply, so non-empty text marks
        // the end of the load.
        waitFor(() -> text(activity, R.id.name).length() > 0);
        assertEquals("西单停车场", text(activity, R.id.name));
        // Arrival, leaving and deduction times match the seeded bill 11's start, end and creation:
        // 17:00, 19:00 and 19:01.
        assertEquals("2025-01-02 17:00", text(activity, R.id.arrive_time));
        assertEquals("2025-01-02 19:00", text(activity, R.id.leave_time));
        assertEquals("2025-01-02 19:01", text(activity, R.id.deductions));
        assertEquals("银行卡代扣", text(activity, R.id.payment_method));
        // Price 5 + 11 = 16, shown with a yuan sign and one decimal.
        assertEquals("￥16.0", text(activity, R.id.amount));

        // newIntent reuses the existing instance, so the same activity object must reload from the
        // new extra.
        controller.newIntent(new Intent(app, BillingDetailActivity.class).putExtra("pay_order_id", "115"));
        waitFor(() -> text(activity, R.id.name).equals("王府井停车场"));
        // Bill 10 starts 3 h before bill 11, which gives 14:00, and costs 15.
        assertEquals("2025-01-02 14:00", text(activity, R.id.arrive_time));
        assertEquals("￥15.0", text(activity, R.id.amount));
    }
}
