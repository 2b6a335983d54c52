/*
 * Exercises the car list, the car detail screen and MonthlyAdapter for an account whose LOGIN_NAME
 * is set before each test. The static call helper turns the app's callback-based API methods into
 * a blocking result, so tests can prepare or read server state; OnlinePaymentTest reuses it. Tests
 * launch an activity, wait on a list count or a visibility, then read started intents in the order
 * they were issued. The detail test first creates a local car through CarDao, so the delete path
 * has a local record to remove.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.pas.R;
import com.fentenix.pas.adapter.MonthlyAdapter;
import com.fentenix.pas.api.CarApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.BaseResponse;
import com.fentenix.pas.api.model.Car;
import com.fentenix.pas.api.model.CarList;
import com.fentenix.pas.api.model.MonthlyInfo;
import com.fentenix.pas.db.PasSqliteOpenHelper;
import com.fentenix.pas.db.dao.CarDao;
import com.fentenix.pas.utils.PrefUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The car list and a car's detail (monthly rows, paying one, deleting the car). */
@RunWith(RobolectricTestRunner.class)
public class MyCarTest extends StubSession {
    @Before
    public void setUp() throws Exception {
        // This is the default account for every test; noCarShowsTheTip overrides it with another
        // number.
        PrefUtils.putPref(app, "LOGIN_NAME", "13800138000");
    }

    /** The app's own call to the stand-in, waited for. */
    static <T> T call(java.util.function.Consumer<ResponseCallback<T>> request) throws Exception {
        // The future completes from whichever callback fires. An IOException from onFailure
        // surfaces from get as an ExecutionException that fails the test.
        CompletableFuture<T> answer = new CompletableFuture<>();
        request.accept(new ResponseCallback<T>() {
            @Override
            public void onSuccess(T response) {
                answer.complete(response);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                answer.completeExceptionally(e);
            }
        });
        // The wait is capped at 10 seconds, so a callback that never fires ends in a
        // TimeoutException instead of hanging the run.
        return answer.get(10, TimeUnit.SECONDS);
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once header or footer views exist.
        // Counting the wrapper would include the add-car footer clicked later, so the wrapped
        // adapter is used instead.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void carListFromTheServerShowsIsSavedAndOpensDetailAndAdd() throws Exception {
        MyCarActivity activity = StubSession.launch(MyCarActivity.class, null);
        ListView list = activity.findViewById(R.id.ll_car);
        // Two rows are expected for this account. Polling the count also covers the asynchronous
        // load that fills the adapter.
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_null_tips).getVisibility());
        // The loaded cars are also expected to be saved locally under this login name.
        assertEquals(2, localCars(app, "13800138000").size());
        View row = rows(list).getView(0, null, list);
        assertEquals("京A12345", ((TextView) row.findViewById(R.id.car_num)).getText().toString());

        // Clicking position 0 must send that car's id 100 and its plate as extras to the detail
        // screen.
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("100", detail.getStringExtra("carNumId"));
        assertEquals("京A12345", detail.getStringExtra("carNum"));

        // The first footer view is the add-car entry.
        shadowOf(list).getFooterViews().get(0).performClick();
        assertEquals(AddCarActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noCarShowsTheTip() throws Exception {
        // The test switches to the second account and deletes its car 102 through the API first,
        // so the list loads empty. A resultCode of 000000 is taken as success.
        PrefUtils.putPref(app, "LOGIN_NAME", "13900139000");
        CarApi api = new CarApi();
        BaseResponse deleted = call(cb -> api.deleteCar("13900139000", "102", cb));
        assertEquals("000000", deleted.resultCode);

        MyCarActivity activity = StubSession.launch(MyCarActivity.class, null);
        // The test waits on the tip rather than on the count, because a count of zero is also true
        // before loading has finished.
        waitFor(() -> activity.findViewById(R.id.tv_null_tips).getVisibility() == View.VISIBLE);
        assertEquals(0, rows((ListView) activity.findViewById(R.id.ll_car)).getCount());
    }

    @Test
    public void detailListsMonthlyRowsPaysAMonthAndDeletesTheCar() throws Exception {
        Car car = new Car();
        car.carNumId = "100";
        car.carNum = "京A12345";
        car.account = "13800138000";
        // The helper is taken and then released around the insert. This leaves a local car 100
        // whose removal is checked after the delete.
        PasSqliteOpenHelper helper = OpenHelperManager.getHelper(app, PasSqliteOpenHelper.class);
        new CarDao(helper).create(car);
        OpenHelperManager.releaseHelper();

        // The screen reads both its extras under one key that the first commit emptied: the plate
        // gives the monthly rows, the car's id the delete.
        MyCarDetailActivity activity = StubSession.launch(MyCarDetailActivity.class,
                new Intent(app, MyCarDetailActivity.class).putExtra("", "京A12345"));
        ListView list = activity.findViewById(R.id.mycar_detail_lv);
        waitFor(() -> rows(list).getCount() == 2);
        // Row 1 is the month whose pay button must be visible. Its click must carry monthly id 104
        // and price 200.00 to the payment screen.
        Button pay = rows(list).getView(1, null, list).findViewById(R.id.bt_monthly);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlinePaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("104", payment.getStringExtra("MONTHLYID"));
        assertEquals("200.00", payment.getStringExtra("PRICE"));

        activity.finish();
        // The second launch passes the car id 100 under the same empty key, this time to drive the
        // delete path.
        activity = StubSession.launch(MyCarDetailActivity.class,
                new Intent(app, MyCarDetailActivity.class).putExtra("", "100"));
        activity.getActionBar().getCustomView().findViewById(R.id.over_flow_menu).performClick();
        // Idling lets the overflow popup appear before its first line is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_overflow_line1).performClick();
        waitFor(activity::isFinishing);
        // After the delete finishes the screen, the car must be gone locally, and the server list
        // for this account must keep only car 101.
        assertTrue(localCars(app, "13800138000").isEmpty());
        CarList left = call(cb -> new CarApi().getCarList("13800138000", cb));
        assertEquals(1, left.carList.size());
        assertEquals("101", left.carList.get(0).carNumId);
    }

    @Test
    public void rowReusedFromAPayableMonthShowsNoButtonForAnotherStatus() {
        // Row 0 is bound with status 4 and its view is reused for a status-0 item. This checks
        // that the pay button is reset to GONE rather than left visible from the earlier bind.
        MonthlyInfo payable = new MonthlyInfo(), other = new MonthlyInfo();
        payable.status = "4";
        other.status = "0";
        MonthlyAdapter adapter = new MonthlyAdapter(app, null);
        adapter.setMonthlyInfos(Arrays.asList(payable, other));
        ListView list = new ListView(app);
        View row = adapter.getView(0, null, list);
        assertEquals(View.GONE, adapter.getView(1, row, list).findViewById(R.id.bt_monthly).getVisibility());
    }
}
