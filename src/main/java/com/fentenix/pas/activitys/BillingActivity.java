/*
 * Shows the signed-in account's parking bills in a pull-to-refresh list. Bills cached in the local
 * database are shown first; pulling down asks the billing API for newer bills and pulling up asks
 * for older ones. API callbacks post messages to resultHandler, which saves each returned bill to
 * the database, inserts the batch at the front or back of the shared billings list and refreshes
 * the adapter. The first and last entries of that list supply the anchors for the next request.
 * Tapping a row opens the detail screen with the bill's id, and a long press deletes the bill from
 * both the database and the list.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentenix.analytics.EventTracker;
import com.fentenix.pas.R;
import com.fentenix.pas.api.BillingApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.Billing;
import com.fentenix.pas.api.model.BillingList;
import com.fentenix.pas.db.dao.BillingDao;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class BillingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public static final String TAG = BillingActivity.class.getSimpleName();

    private BillingAdapter adapter;
    private PullToRefreshListView listView;

    private BillingApi api = new BillingApi();
    private LoadingDialog loadingDialog = new LoadingDialog();

    /**
     * Single list shared by the activity and the adapter, which holds the same object rather than
     * a copy, so the handler changes what the list shows. Index 0 is the newest entry and the last
     * index the oldest, because pull-down results are prepended and pull-up results are appended.
     */
    private List<Billing> billings = new ArrayList<Billing>();
    private BillingDao billingDao;

    /**
     * Paging anchors sent with the next request. "0" and 0 mean no anchor, which they hold until
     * the list has entries and again after a long-press delete.
     */
    private String newestBillingId = "0";
    private String oldestBillingId = "0";

    private long newestCreateTime = 0L;
    private long oldestCreateTime = 0L;

    private String account;

    /**
     * Created on the main thread with the no-argument constructor, so it runs on that thread's
     * looper and network callbacks post here instead of touching views themselves. what 0 carries
     * a pull-down result, 1 a pull-up result and 2 a network failure.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                /** 下拉刷新 */
                case 0: {
                    BillingList result = (BillingList) msg.obj;
                    if (result != null) {
                        if ("000000".equals(result.resultCode)) {
                            List<Billing> billingList = result.billingList;
                            if (billingList != null && billingList.size() != 0) {
                                for (Billing billing : billingList) {
                                    billing.account = account;
                                    try {
                                        // Stores only bills whose id is not already in the table.
                                        // An SQLException for one bill is logged and the loop goes
                                        // on with the next.
                                        billingDao.createIfNotExists(billing);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Prepended so the newest bills stay at index 0, where loadLatest
                                // reads its anchor.
                                billings.addAll(0, billingList);
                                adapter.setBillings(billings);
                                adapter.notifyDataSetChanged();
                            } else {
                                // A successful reply with a null or empty list shows a
                                // no-more-data toast and leaves the list unchanged.
                                Toast.makeText(BillingActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Any other result code shows the server's own message.
                            Toast.makeText(BillingActivity.this, result.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    loadingDialog.dismiss();
                    break;
                }
                /** 上拉刷新 */
                case 1: {
                    BillingList result = (BillingList) msg.obj;
                    if (result != null) {
                        if ("000000".equals(result.resultCode)) {
                            List<Billing> billingList = result.billingList;
                            if (billingList != null && billingList.size() != 0) {
                                for (Billing billing : billingList) {
                                    billing.account = account;
                                    try {
                                        billingDao.createIfNotExists(billing);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Appended at the end, which loadOlder reads as the oldest entry.
                                // For example, with 3 bills the next pull-up anchors on index 2.
                                billings.addAll(billings.size(), billingList);
                                adapter.setBillings(billings);
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(BillingActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BillingActivity.this, result.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                /** 出错 */
                case 2: {
                    Toast.makeText(BillingActivity.this, "获取账单记录失败", Toast.LENGTH_LONG).show();
                    break;
                }
            }
            // Runs after every message, success or failure, so the pull indicator always stops
            // spinning.
            listView.onRefreshComplete();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MobclickAgent.onEvent(BillingActivity.this, "event_billing_key_close");
        EventTracker.onEvent(BillingActivity.this, "event_billing_key_close");
    }

    /**
     * Relies on loadBillingsFromDb having run first, because the adapter wraps the same billings
     * list and the handler and long press use billingDao.
     */
    private void initList() {
        listView = (PullToRefreshListView) findViewById(R.id.billing_list);
        listView.setEmptyView(findViewById(R.id.billing_empty));
        // OnRefreshListener2 gives separate callbacks for pulling down and pulling up.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新触发
                Log.d(TAG, "onPullDownToRefresh");
                loadLatest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉刷新触发
                Log.d(TAG, "onPullUpToRefresh");
                loadOlder();
            }
        });
        adapter = new BillingAdapter(this, billings);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The long-press listener is set on the inner ListView from getRefreshableView, while item
        // clicks go through the wrapper.
        listView.getRefreshableView().setOnItemLongClickListener(this);

        refreshComplete();
    }

    /**
     * Creates billingDao and replaces the list contents with the account's cached bills ordered by
     * create time. On SQLException the list keeps its old contents, and billingDao stays null if
     * its own constructor threw.
     */
    private void loadBillingsFromDb() {
        try {
            billingDao = new BillingDao(getDbHelper());
            List<Billing> bills = billingDao.getBillingsOrderByCreateTime(account);
            // clear plus addAll keeps the same list object that the adapter will hold.
            billings.clear();
            billings.addAll(bills);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the anchor from the head of the list. With an empty list the previous values are
     * sent, so a first pull-down on an empty cache sends id "0" and time 0. The third argument is
     * 0 here and 1 in loadOlder.
     */
    private void loadLatest() {
        if (billings != null && billings.size() > 0) {
            newestBillingId = billings.get(0).billingId;
            newestCreateTime = billings.get(0).createTime;
        }
        api.getBillList(PrefUtils.getString(this, "LOGIN_NAME"), "", 0, newestBillingId, newestCreateTime, new ResponseCallback<BillingList>() {
            @Override
            public void onSuccess(BillingList object) {
                // The result reaches the main-thread handler as what 0 with the BillingList as
                // obj.
                resultHandler.obtainMessage(0, object).sendToTarget();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                resultHandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Takes the create time of the last entry as the anchor. The request itself sends "0" as the
     * id.
     */
    private void loadOlder() {
        if (billings != null && billings.size() > 0) {
            oldestBillingId = billings.get(billings.size() - 1).billingId;
            oldestCreateTime = billings.get(billings.size() - 1).createTime;
        }
        api.getBillList(PrefUtils.getString(this, "LOGIN_NAME"), "", 1, "0", oldestCreateTime, new ResponseCallback<BillingList>() {
            @Override
            public void onSuccess(BillingList object) {
                resultHandler.obtainMessage(1, object).sendToTarget();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                resultHandler.sendEmptyMessage(2);
            }
        });
    }

    private void closeActivity() {
        finish();
    }


    /**
     * Inflates the custom action bar, sets the title, routes the menu icon to onClick and hides
     * the mode checkbox. The tips icon keeps its laid-out visibility only when ISACTTIME is 1 and
     * ISCAR and ISBANK are not both 1. For example, time 1, car 1, bank 0 leaves it alone, while
     * time 1, car 1, bank 1, or any time other than 1, hides it.
     */
    public void setupActionBar(ActionBar actionBar, Context context) {
        PrefUtils.getInt(context, "ISNEWUSER");
        int car = PrefUtils.getInt(context, "ISCAR");
        int bank = PrefUtils.getInt(context, "ISBANK");
        int time = PrefUtils.getInt(context, "ISACTTIME");


        actionBar.setCustomView(R.layout.parking_actionbar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        //显示视图
        actionBar.setDisplayShowCustomEnabled(true);
        View v = actionBar.getCustomView();

        ImageView iv_act = (ImageView) v.findViewById(R.id.iv_act_tips);
        ImageView iv_menu = (ImageView) v.findViewById(R.id.iv_menu);
        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
        CheckBox cb_mode = (CheckBox) v.findViewById(R.id.cb_parking_mode);
        tv_title.setText(R.string.navi_title_bill);
        iv_menu.setOnClickListener(this);
        cb_mode.setVisibility(View.GONE);
        if (time == 1) {
            if (car == 1 && bank == 1) {
                iv_act.setVisibility(View.GONE);
            }
        } else {
            iv_act.setVisibility(View.GONE);
        }
    }

    /**
     * The null check lets this run before initList has found the view.
     */
    public void refreshComplete() {
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    /**
     * account must be read before loadBillingsFromDb, which filters cached bills by it. The list
     * is loaded before initList so the adapter starts with the cached rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        account = PrefUtils.getString(this, "LOGIN_NAME");
        Log.d(TAG, "account:" + account);

        setupActionBar(getActionBar(), this);
        loadBillingsFromDb();
        initList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //对应actionbar上的按钮,当前仅有关闭
            case R.id.iv_menu:
                MobclickAgent.onEvent(BillingActivity.this, "event_billing_ab_close");
                EventTracker.onEvent(BillingActivity.this, "event_billing_ab_close");
                closeActivity();
                break;
        }
    }

    /**
     * Keeps a reference to the activity's list, so changes made there appear after
     * notifyDataSetChanged.
     */
    private static class BillingAdapter extends BaseAdapter {
        private Context context;
        private List<Billing> billings;
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("zh", "CN"));
        float[] cornerRadii = new float[]{8, 8, 8, 8, 8, 8, 8, 8};
        RectF cornerRect = new RectF(100, 100, 50, 50);
        float[] outerRadii = new float[]{20, 20, 20, 20, 20, 20, 20, 20};

        private BillingAdapter(Context context, List<Billing> billings) {
            this.context = context;
            this.billings = billings;
            // Dates are always shown in GMT+8, whatever the device's time zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }

        public List<Billing> getBillings() {
            return billings;
        }

        public void setBillings(List<Billing> billings) {
            this.billings = billings;
        }

        /**
         * Each channel falls in 0 to 254, because nextInt(255) never returns 255.
         */
        public int randomColor() {
            Random random = new Random();
            return Color.rgb(random.nextInt(255), random.nextInt(255),
                    random.nextInt(255));
        }

        @Override
        public int getCount() {
            return billings == null ? 0 : billings.size();
        }

        @Override
        public Object getItem(int position) {
            return billings == null ? null : billings.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Recycled row views carry their ViewHolder in the tag, so findViewById runs only when
            // a row is first inflated.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_billing_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (billings != null && billings.size() > 0) {
                Billing bill = billings.get(position);
                holder.nameView.setText(bill.parkingName);
                holder.feeView.setText("￥" + String.valueOf(bill.price));
                // isMonthlyPay 0 shows arrive and leave times parsed from epoch-millisecond
                // strings. Any other value shows monthTime in the arrive row and hides the leave
                // row. A non-numeric time string makes Long.parseLong throw NumberFormatException.
                if (bill.isMonthlyPay == 0) {
                    if (!TextUtils.isEmpty(bill.startTime)) {
                        holder.arriveView.setText(dateFormat.format(new Date(Long.parseLong(bill.startTime))) + "  到达");
                    }
                    // Made visible again because a recycled view may have hidden it for a monthly
                    // bill.
                    holder.leaveView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(bill.endTime)) {
                        holder.leaveView.setText(dateFormat.format(new Date(Long.parseLong(bill.endTime))) + "  离开");
                    }
                } else {
                    if (!TextUtils.isEmpty(bill.monthTime)) {
                        holder.arriveView.setText(bill.monthTime);
                    }
                    holder.leaveView.setVisibility(View.GONE);
                }

                // Builds a new rounded background with a fresh random color on every bind, so a
                // row's color changes each time it is redrawn.
                RoundRectShape shape = new RoundRectShape(cornerRadii, null, null);
                ShapeDrawable background = new ShapeDrawable(shape);
                background.getPaint().setColor(randomColor());
                background.getPaint().setStyle(Paint.Style.FILL);
                holder.iconView.setBackgroundDrawable(background);
                if (!TextUtils.isEmpty(bill.parkingName)) {
                    // The icon shows the first character of the parking name.
                    holder.iconView.setText(bill.parkingName.substring(0, 1));
                }
            }
            return view;
        }

        static class ViewHolder {
            TextView nameView;
            TextView feeView;
            TextView arriveView;
            TextView leaveView;
            TextView iconView;

            public ViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.name);
                feeView = (TextView) view.findViewById(R.id.fee);
                arriveView = (TextView) view.findViewById(R.id.period_arrive);
                leaveView = (TextView) view.findViewById(R.id.period_leave);
                iconView = (TextView) view.findViewById(R.id.icon);
            }
        }
    }

    /**
     * position counts the pull-to-refresh header row, so position - 1 is the index in the bill
     * list. For example, tapping the first bill gives position 1 and index 0. The id travels under
     * "pay_order_id", the key BillingDetailActivity reads.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, BillingDetailActivity.class);

        Log.d(TAG, "pay_order_id:" + adapter.getBillings().get(position - 1).billingId);
        intent.putExtra("pay_order_id", adapter.getBillings().get(position - 1).billingId);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Deletes the row from the database first. If that throws SQLException, the list entry is not
     * removed. Returns true so the press is consumed and no item click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            billingDao.delete(adapter.getBillings().get(position - 1));
            adapter.getBillings().remove(position - 1);
            // These resets only matter when the list is now empty, since loadLatest and loadOlder
            // re-read their anchors from a non-empty list.
            newestBillingId = "0";
            oldestBillingId = "0";
            newestCreateTime = 0L;
            oldestCreateTime = 0L;
            adapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }
}
