/*
 * Shows one bill's details. onCreate, or onNewIntent when an existing instance is reused, reads
 * the pay_order_id extra and asks the billing API for that bill under the stored login name. The
 * callback posts the reply to resultHandler on the main thread, which fills the text views with
 * millisecond timestamps formatted as GMT+8 dates, or shows a failure toast, and then dismisses
 * the loading dialog. The up button closes the screen.
 */
package com.fentenix.pas.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.pas.R;
import com.fentenix.pas.api.BillingApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.BillingDetail;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.view.LoadingDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BillingDetailActivity extends BaseActivity {
    private final static String TAG = BillingDetailActivity.class.getSimpleName();
    private TextView nameView;
    private TextView arriveTimeView;
    private TextView leaveTimeView;
    private TextView deductionsView;
    private TextView statusView;
    private TextView paymentMethodView;
    private TextView amountView;

    private LoadingDialog loadingDialog = new LoadingDialog();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", new Locale("zh", "CN"));

    /**
     * what 0 carries the BillingDetail from onSuccess and what 1 marks a network failure. Both
     * branches dismiss the loading dialog.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    BillingDetail result = (BillingDetail) msg.obj;
                    // Only a non-null result with result code "000000" fills the views. Anything
                    // else gets the failure toast.
                    if (result != null && result.resultCode.equals("000000")) {
                        if (result.detail != null) {
                            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                            BillingDetail.Detail detail = result.detail;
                            nameView.setText(detail.parkingName);
                            // Time fields are epoch-millisecond strings. An empty one leaves its
                            // view unchanged, and a non-numeric one makes Long.parseLong throw.
                            if (!TextUtils.isEmpty(detail.startTime)) {
                                arriveTimeView.setText(dateFormat.format(new Date(Long.parseLong(detail.startTime))));
                            }
                            if (!TextUtils.isEmpty(detail.endTime)) {
                                leaveTimeView.setText(dateFormat.format(new Date(Long.parseLong(detail.endTime))));
                            }
                            if (!TextUtils.isEmpty(detail.feeTime)) {
                                deductionsView.setText(dateFormat.format(new Date(Long.parseLong(detail.feeTime))));
                            }
                            if (!TextUtils.isEmpty(detail.feeMethods)) {
                                paymentMethodView.setText(detail.feeMethods);
                            }
                            // The price is joined to the currency sign as text, so a null price
                            // shows as "￥null".
                            amountView.setText(String.valueOf("￥" + detail.price));
                        } else {
                            Toast.makeText(BillingDetailActivity.this, "没有相关账单数据", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(BillingDetailActivity.this, "获取账单详情失败", Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.dismiss();
                    break;
                }
                case 1: {
                    loadingDialog.dismiss();
                    Toast.makeText(BillingDetailActivity.this, "获取账单详情失败", Toast.LENGTH_SHORT).show();
                    break;
                }

            }
        }
    };

    /**
     * Must run after setContentView, or every lookup returns null.
     */
    private void initViews() {
        nameView = (TextView) findViewById(R.id.name);
        arriveTimeView = (TextView) findViewById(R.id.arrive_time);
        leaveTimeView = (TextView) findViewById(R.id.leave_time);
        deductionsView = (TextView) findViewById(R.id.deductions);
        statusView = (TextView) findViewById(R.id.status);
        paymentMethodView = (TextView) findViewById(R.id.payment_method);
        amountView = (TextView) findViewById(R.id.amount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the up arrow, which onOptionsItemSelected handles through android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setLogo(R.drawable.ic_devide);
        setContentView(R.layout.activity_billing_detail);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        initViews();

        // String.valueOf turns a missing extra into the text "null", which is then sent as the
        // order id.
        String parOrderId = String.valueOf(getIntent().getStringExtra("pay_order_id"));
        Log.d("onNewIntent", "onCreate 中parOrderId:" + parOrderId);
        new BillingApi().getBillDetail(PrefUtils.getString(this, "LOGIN_NAME"), parOrderId, new ResponseCallback<BillingDetail>() {
            @Override
            public void onSuccess(BillingDetail object) {
                resultHandler.obtainMessage(0, object).sendToTarget();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                resultHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 复用已有实例时，按新的intent参数重新加载账单详情
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the getIntent call below returns the new one, not the
        // intent from onCreate.
        setIntent(intent);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String parOrderId = getIntent().getStringExtra("pay_order_id");
        Log.d("onNewIntent", "onNewIntent 中parOrderId:" + parOrderId);
        // Dismissed by either handler branch once the request finishes.
        loadingDialog.show(BillingDetailActivity.this, "正在加载...");
        new BillingApi().getBillDetail(PrefUtils.getString(this, "LOGIN_NAME"), parOrderId, new ResponseCallback<BillingDetail>() {
            @Override
            public void onSuccess(BillingDetail object) {
                resultHandler.obtainMessage(0, object).sendToTarget();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                resultHandler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        int i = item.getItemId();
        // The up arrow finishes the activity. Other items go to the superclass, whose return value
        // is passed on.
        if (i == android.R.id.home) {
            finish();
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }
}
