/*
 * Shows one car's monthly plans in a list and lets the user delete the car or pay for a plan.
 * onCreate reads the car account id and the plan-list id from the launching intent. Each onResume
 * asks CarApi for the plan list, and monthlyCallback hands a non-empty result to messageHandler,
 * which swaps it into MonthlyAdapter on the main thread. Choosing a plan with status "4" opens
 * OnlinePaymentActivity and sets returnedFromPayment, so the next onResume also schedules a
 * second, delayed reload. The overflow popup's first line calls deleteCar, whose callback removes
 * the local row and closes the screen.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.analytics.EventTracker;
import com.fentenix.pas.R;
import com.fentenix.pas.adapter.MonthlyAdapter;
import com.fentenix.pas.api.CarApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.BaseResponse;
import com.fentenix.pas.api.model.MonthlyInfo;
import com.fentenix.pas.api.model.MonthlyList;
import com.fentenix.pas.db.dao.CarDao;
import com.fentenix.pas.utils.PrefUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyCarDetailActivity extends BaseActivity implements View.OnClickListener,
		MonthlyAdapter.OnMonthlyClickListener {
	/**
	 * Set to this activity in onCreate before any init method runs, since the adapter, the toasts
	 * and the preference reads all use it.
	 */
	private Context context;

	private ListView carListView;
	private MonthlyAdapter adapter;
	private TextView monthlyTipText;

	// 扩展菜单
	private Button overflowButton;
	private TextView overflowLine1;
	private TextView overflowLine2;

	private CarApi carApi = new CarApi();
	private CarDao carDao;

	private String carAccountId;
	private String monthlyListId;
	
	/**
	 * Rows currently shown by the adapter; each list delivered through messageHandler replaces it
	 * as a whole and is never merged into it.
	 */
	private List<MonthlyInfo> monthlyInfos = new ArrayList<MonthlyInfo>();

	/**
	 * Set when a plan is sent to payment and cleared by the run that message 5 schedules, so only
	 * the first onResume after payment adds the delayed reload.
	 */
	private boolean returnedFromPayment = false;// 从支付页面返回

	/**
	 * Runs after the delete request. The local row is removed only when the trimmed result code
	 * equals "000000", and a SQLException there is printed and ignored, so the screen still
	 * closes.
	 */
	private ResponseCallback<BaseResponse> deleteCallback = new ResponseCallback<BaseResponse>() {
		@Override
		public void onSuccess(BaseResponse info) {
			if ("000000".equals(("" + info.resultCode).trim())) {
				String loginName = PrefUtils.getPref(context, "LOGIN_NAME");
				try {
					carDao.deleteByIdWithAccount(loginName, carAccountId);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// 删除成功后关闭当前页面
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "", Toast.LENGTH_SHORT)
								.show();
						finish();
						overridePendingTransition(R.anim.in_from_left,
								R.anim.out_to_right);
					}
				});

			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, info.message,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@Override
		public void onFailure(Request request, IOException e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
				}
			});

		}
	};

	/**
	 * A null or empty list takes the inner else branch. It shows the tip text in place of the list
	 * but does not clear the adapter, so the old rows stay in it.
	 */
	private ResponseCallback<MonthlyList> monthlyCallback = new ResponseCallback<MonthlyList>() {
		@Override
		public void onSuccess(MonthlyList info) {
			if ("000000".equals(("" + info.resultCode).trim())) {
				if (info.monthlyList != null && info.monthlyList.size() > 0) {
					// The list goes to messageHandler as what 1 rather than being applied here,
					// because adapter updates must happen on the main thread.
					Message message = new Message();
					message.obj = info.monthlyList;
					message.what = 1;
					messageHandler.sendMessage(message);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							monthlyTipText.setVisibility(View.VISIBLE);
							carListView.setVisibility(View.GONE);
							Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
						}
					});
				}
	
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, info.message,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@Override
		public void onFailure(Request request, IOException e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
				}
			});

		}
	};

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity,
	 * normally the main thread, and handleMessage runs there.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 显示月租列表数据
				monthlyTipText.setVisibility(View.GONE);
				carListView.setVisibility(View.VISIBLE);
				
				// Unchecked cast; the only sender of what 1 is monthlyCallback, which puts the
				// server's plan list in obj.
				monthlyInfos = (List<MonthlyInfo>) msg.obj;
				adapter.setMonthlyInfos(monthlyInfos);
				adapter.notifyDataSetChanged();
				break;

			case 5:
				// 从支付页面返回后刷新列表
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (monthlyListId != null) {
							carApi.listMonthly(monthlyListId, monthlyCallback);
						}
						returnedFromPayment = false;
					}
				}, 2000);// 暂缓两秒执行
				break;
			}
		}
	};

	private void initViews() {
		carListView = (ListView) findViewById(R.id.mycar_detail_lv);
		monthlyTipText = (TextView) findViewById(R.id.tv_is_monthly);
	}

	/**
	 * Must run after setContentView so that getActionBar returns the bar that gets the custom
	 * layout; the title text comes from the launching intent's extras.
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.car_detail_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		View v = actionBar.getCustomView();
		Button backButton = (Button) v.findViewById(R.id.bt_back);
		TextView title = (TextView) v.findViewById(R.id.tv_title);
		overflowButton = (Button) v.findViewById(R.id.over_flow_menu);

		Bundle extras = getIntent().getExtras();
		title.setText(extras.getString(""));

		backButton.setOnClickListener(this);
		overflowButton.setOnClickListener(this);
	}

	/**
	 * Needs carListView from initViews and context from onCreate; it starts with the empty
	 * monthlyInfos list until the first response arrives.
	 */
	private void initAdapter() {
		adapter = new MonthlyAdapter(context, this);
		adapter.setMonthlyInfos(monthlyInfos);
		carListView.setAdapter(adapter);
	}

	private void initData() {

	}

	/**
	 * Logs the delete event to both trackers, then sends the request only when onCreate found an
	 * account id; deleteCallback handles the result.
	 */
	private void deleteCar() {
		MobclickAgent.onEvent(this, "event_car_delete"); // 自定义事件，统计点击删除爱车按钮

		EventTracker.onEvent(this, "event_car_delete");

		String loginName = PrefUtils.getPref(context, "LOGIN_NAME");
		Log.d("", "" + carAccountId);
		if (carAccountId != null) {
			carApi.deleteCar(loginName, carAccountId, deleteCallback);
		}
	}

	private void showOverflowMenu() {
		showPopupWindow();
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before the cast truncates. For example, 10 dp at
	 * density 1.5 gives 15.5 and then 15, and 0 dp gives 0.
	 */
	public int dpToPx(Context context, float dp) {
	    float density = context.getResources().getDisplayMetrics().density;
	    return (int) (dp * density + 0.5f);
	}
	
	@Override
	public void onMonthlyClick(MonthlyInfo monthlyInfo) {
		if(monthlyInfo != null){
			String currStatus = monthlyInfo.status;
			if(!"1".equals(currStatus) 
					&& !"2".equals(currStatus)
					&& !"3".equals(currStatus)){
				if("4".equals(currStatus)){
					Intent intent = new Intent(this,
							OnlinePaymentActivity.class);
					intent.putExtra("PRICE", monthlyInfo.price);
					intent.putExtra("MONTHLYID", monthlyInfo.monthlyId);
					startActivity(intent);
					
					// Marked after startActivity, so this activity's next onResume, once payment
					// closes, schedules the delayed reload.
					returnedFromPayment = true;
					overridePendingTransition(
							R.anim.in_from_right,
							R.anim.out_to_left);
				}else if("5".equals(currStatus)){
					
				}else if("6".equals(currStatus)){
					
				}
			}
		}
	}
	
	/**
	 * Each call inflates a new popup and rebinds the overflow line fields to it. Only the first
	 * line gets a click listener, which routes through onClick to deleteCar.
	 */
	public void showPopupWindow() {
		Rect rect = new Rect();
		// 取得当前窗口的显示范围
		Window window = getWindow();
		View view = window.getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		
		int y = rect.top;
		int actionbarHeight = getActionBar().getHeight();
		
		// Places the popup just under the action bar. For example, a visible frame top of 50 px
		// and an action bar of 112 px give an offset of 162 px from the top.
		int verticalOffset = y + actionbarHeight;
		int horizoalOffset = dpToPx(this, 0);
		
		View parent = getLayoutInflater()
				.inflate(R.layout.activity_mycar_detail, null);
		
		View popView = getLayoutInflater().inflate(
				R.layout.action_overflow_popwindow, null);
		
		overflowLine1 = (TextView) popView.findViewById(R.id.tv_overflow_line1);
		overflowLine2 = (TextView) popView.findViewById(R.id.tv_overflow_line2);
		overflowLine1.setText("");
		
		overflowLine2.setText("");
		
		overflowLine1.setOnClickListener(this);

		PopupWindow popupWindow = new PopupWindow(popView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// Gives the popup a background, which together with setOutsideTouchable lets a touch
		// outside the focusable popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT,
				horizoalOffset, verticalOffset);
	}

	@Override
	public void onClick(View v) {
		// Handles clicks from the two action bar buttons and from the popup's first line, all of
		// which register this activity as listener.
		switch (v.getId()) {
		case R.id.over_flow_menu:
			showOverflowMenu();
			break;
		case R.id.tv_overflow_line1:
			// 删除爱车
			deleteCar();
			break;

		case R.id.bt_back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.context = this;
		setContentView(R.layout.activity_mycar_detail);

		initActionBar();
		initViews();
		initAdapter();
		initData();

		Bundle extras = getIntent().getExtras();
		carAccountId = extras.getString("");
		monthlyListId = extras.getString("");
		
		try {
			// If CarDao cannot be built, the error is printed and carDao stays null.
			carDao = new CarDao(getDbHelper());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		if (returnedFromPayment) {
			messageHandler.sendEmptyMessage(5);
		}

		if (monthlyListId != null) {
			carApi.listMonthly(monthlyListId, monthlyCallback);
		}

		super.onResume();
	}

}
