/*
 * Drives BillingActivity and the Billing model against the stub backend and the local ORMLite
 * database. cache writes bills shaped like the server's twelve seeded bills straight into the
 * table, so the screen opens with a local list first. pull sends a synthetic drag to the
 * pull-to-refresh list: dragging down fetches newer bills, which go in front, and dragging up
 * fetches older ones, which are appended. Each fetched page is also saved, and that is checked
 * through the DAO. Both the controller and the database helper are released after each test.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.pas.R;
import com.fentenix.pas.api.model.Billing;
import com.fentenix.pas.db.PasSqliteOpenHelper;
import com.fentenix.pas.db.dao.BillingDao;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.stub.BackendStub;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The bills list and a bill's detail. */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest extends StubSession {
    private static final String USER = "13800138000";
    /** The stand-in's seeded bills are made every 3 hours from this time, each created 2 h 1 min after its start. */
    private static final long BASE = 1735689600000L;
    /**
     * DAO on this test's own helper, for seeding bills and reading back what the screen saved.
     */
    private BillingDao dao;
    private ActivityController<BillingActivity> controller;

    @Before
    public void setUp() throws Exception {
        logIn(USER);
        // getHelper counts one more user of the shared helper; release below takes that count away
        // again.
        dao = new BillingDao(OpenHelperManager.getHelper(app, PasSqliteOpenHelper.class));
    }

    /** Closes the screen and the test's own use of the database helper, which the next test opens anew. */
    @After
    public void release() {
        // Destroying the screen first lets it drop its own use of the helper before this test
        // drops its use.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        OpenHelperManager.releaseHelper();
    }

    private BillingActivity open() {
        controller = Robolectric.buildActivity(BillingActivity.class).setup();
        return controller.get();
    }

    /** Caches the stand-in's bill number i (0 oldest .. 11 newest) as the app saves it. */
    private void cache(String account, int i) throws Exception {
        Billing bill = new Billing();
        // Ids run 105 for bill 0 up to 116 for bill 11, and prices run 5 up to 16, so bill 11 is
        // id 116 and costs 16.
        bill.billingId = String.valueOf(105 + i);
        bill.parkingName = "缓存停车场" + i;
        bill.price = 5 + i;
        bill.startTime = String.valueOf(BASE + i * 3 * 3600_000L);
        bill.endTime = String.valueOf(BASE + i * 3 * 3600_000L + 2 * 3600_000L);
        // Bill i starts at i*3 h after BASE, ends 2 h later and is created 1 min after that; bill
        // 11 therefore starts at 33 h, ends at 35 h and is created at 35 h 1 min.
        bill.createTime = BASE + i * 3 * 3600_000L + 2 * 3600_000L + 60_000L;
        bill.account = account;
        dao.create(bill);
    }

    private static ListView rows(BillingActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.billing_list)).getRefreshableView();
    }

    private static String name(BillingActivity activity, int index) {
        ListView list = rows(activity);
        // The adapter's positions include header rows, so data index 0 sits after them.
        View row = list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    private static int count(BillingActivity activity) {
        ListView list = rows(activity);
        // Only data rows are counted, with the pull-to-refresh header and footer taken off.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A finger drag on the list: down pulls from the top, up pulls from the bottom. */
    static void pull(BillingActivity activity, boolean down) {
        View list = activity.findViewById(R.id.billing_list);
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        int sign = down ? 1 : -1;
        // The finger moves 40, 50 and then 600 px from the middle and lifts at the far point,
        // downward for a refresh from the top and upward for loading from the bottom.
        float[] ys = {y, y + sign * 40, y + sign * 50, y + sign * 600, y + sign * 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // All events share downTime t and are spaced 20 ms apart, so the list sees them as one
            // continuous gesture.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        // The refresh the gesture starts is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cachedFirstThenNewerInFrontOlderAppendedRowOpensDetailLongPressDeletes() throws Exception {
        // Another user's bill is cached too, to show that only the logged-in account's rows load.
        cache(USER, 9);
        cache("13900139000", 5);
        final BillingActivity activity = open();
        // The opening list comes from the cache alone: one row, and the empty view is hidden.
        assertEquals(1, count(activity));
        assertEquals("缓存停车场9", name(activity, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.billing_empty).getVisibility());

        pull(activity, true);
        // Bills 11 and 10 are newer than the cached bill 9, so the list grows from 1 to 3 rows,
        // and both are saved.
        waitFor(() -> count(activity) == 3);
        assertEquals("西单停车场", name(activity, 0)); // bill 11, then 10, then the cached 9
        assertEquals("缓存停车场9", name(activity, 2));
        assertEquals(3, dao.getBillingsOrderByCreateTime(USER).size());

        pull(activity, false);
        // Bills 8 down to 0 are appended, 3 + 9 = 12 rows, with bill 0 last.
        waitFor(() -> count(activity) == 12);
        assertEquals("天安门地下停车场", name(activity, 11)); // bill 0, the oldest
        assertEquals(12, dao.getBillingsOrderByCreateTime(USER).size());

        ListView list = rows(activity);
        // Position 1 is taken as the newest row, bill 11, so the detail intent carries its id 105
        // + 11 = 116.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("116", detail.getStringExtra("pay_order_id"));

        // A long press on the same row removes it from the list and from the database; bill 10 is
        // then index 0 and the cached bill 9 is index 1.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        assertEquals(11, count(activity));
        assertEquals(11, dao.getBillingsOrderByCreateTime(USER).size());
        assertEquals("缓存停车场9", name(activity, 1));
    }

    @Test
    public void emptyPageSaysThereIsNoMore() throws Exception {
        cache(USER, 11);
        BillingActivity activity = open();
        // Bill 11 is the newest bill, so a pull for newer ones gets an empty page, which is
        // reported by toast and leaves the single row in place.
        pull(activity, true);
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count(activity));
    }

    @Test
    public void otherResultCodeShowsTheMessageAndLeavesTheList() throws Exception {
        // For this login name the stub backend answers with a result code other than success; its
        // message is shown as a toast and the cached row stays.
        PrefUtils.put(app, "LOGIN_NAME", "13600136000");
        cache("13600136000", 3);
        BillingActivity activity = open();
        pull(activity, false);
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count(activity));
        assertEquals("缓存停车场3", name(activity, 0));
    }

    @Test
    public void networkFailureIsReported() throws Exception {
        BillingActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.billing_empty).getVisibility());
        // With the server closed, the pull fails; no bills were cached, so the list stays empty.
        stub.close();
        try {
            pull(activity, true);
            waitFor(() -> "获取账单记录失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, count(activity));
        } finally {
            // Restarted and reassigned so the session's stub field points at a live server for the
            // teardown and later tests.
            stub = BackendStub.start();
        }
    }

    @Test
    public void billKeepsItsMonthThroughAParcel() {
        Billing bill = new Billing();
        bill.monthTime = "2025-01";
        Parcel parcel = Parcel.obtain();
        bill.writeToParcel(parcel, 0);
        // Rewinding to 0 makes the reader start at the first written field; without it the read
        // would begin past the end of the data.
        parcel.setDataPosition(0);
        assertEquals("2025-01", Billing.CREATOR.createFromParcel(parcel).monthTime);
        parcel.recycle();
    }
}
