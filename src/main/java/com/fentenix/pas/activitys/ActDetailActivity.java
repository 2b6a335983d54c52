/*
 * Shows the detail of one activity, requested on every resume by the actId extra. The response
 * image is loaded into a bitmap and handed to imageHandler, which sets it as the page background
 * and reveals the join button when status is 1. Tapping join runs three checks in order: token,
 * bound car and bound bank card. A failed check starts the missing step (the login screen,
 * ActAddCarActivity with JOINTYPE 2, or a pay order and card fast-pay flow) and stops there; the
 * completion dialog appears only when all three pass. The BACKTYPE extra decides where the action
 * bar's back button leads.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.cardpay.fastpay.callback.FastPayCallback;
import com.fentenix.cardpay.flow.CardPayFlow;
import com.fentenix.pas.R;
import com.fentenix.pas.api.ActivityApi;
import com.fentenix.pas.api.BankCardApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.ActDetail;
import com.fentenix.pas.api.model.PayOrder;
import com.fentenix.pas.utils.BitmapLoader;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.ToastUtils;
import com.fentenix.pas.view.LoadingDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class ActDetailActivity extends BaseActivity implements View.OnClickListener {
	private Button joinButton;
	private RelativeLayout backgroundLayout;
	private String actId;
	private LoadingDialog loadingDialog = new LoadingDialog();
	private ActivityApi actApi = new ActivityApi();
	/**
	 * From the BACKTYPE extra, default 0: 2 finishes with a slide animation, while 1 and any other
	 * value return to MainActivity with CLEAR_TOP|SINGLE_TOP.
	 */
	private int backType;
	private Context context;
	private static final String logTag = ActAddCarActivity.class
			.getSimpleName();

	/**
	 * Called from onResume, so the detail and background are fetched again each time the page
	 * returns to view, e.g. after the login or add-car screen closes.
	 */
	private void loadDetail() {
		actId = getIntent().getExtras().getString("actId");
		actApi.getActivityDetail(actId, actDetailCallback);
	}

	private ResponseCallback<ActDetail> actDetailCallback = new ResponseCallback<ActDetail>() {

		// load runs inside onSuccess, and the bitmap goes through imageHandler so that its handler
		// changes the views; nothing is sent if img is null or loading returns null.
		private BitmapLoader bitmapLoader = new BitmapLoader();

		@Override
		public void onSuccess(ActDetail response) {
			if ("000000".equals(response.resultCode)) {
				if (response.img != null) {
					Message msg = new Message();
					Bitmap bitmap = bitmapLoader.load(response.img);
					if (bitmap != null) {
						msg.obj = bitmap;
						// status must parse as an int, or Integer.parseInt throws
						// NumberFormatException here.
						msg.arg1 = Integer.parseInt(response.status);
						msg.what = 0;
						imageHandler.sendMessage(msg);
					}

				}
			} else {
				ToastUtils.show(ActDetailActivity.this, response.message);
			}
		}

		@Override
		public void onFailure(Request request, IOException e) {
			ToastUtils.show(ActDetailActivity.this, "");
		}
	};

	/**
	 * @describe:将当前 Activity 的 ActionBar 设置为自定义的样式
	 */
	private void initActionBar() {
		ActionBar bar = getActionBar();
		// With no action bar the custom bar is skipped and the back button is never bound.
		if (bar != null) {
			bar.setCustomView(R.layout.common_actionbar);
			bar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
			bar.setDisplayShowCustomEnabled(true);
			// 加载自定义标题栏标题
			View mView = bar.getCustomView();
			Button backButton = (Button) mView.findViewById(R.id.bt_back);
			TextView title = (TextView) mView.findViewById(R.id.tv_title);
			title.setText("");
			// 绑定返回事件
			backButton.setOnClickListener(this);
		}
	}

	private void initViews() {
		joinButton = (Button) findViewById(R.id.bt_join);
		backgroundLayout = (RelativeLayout) findViewById(R.id.rl_background);
	}

	private void bindJoinListener() {
		joinButton.setOnClickListener(this);
	}

	/**
	 * Posted through imageHandler 2000 ms after a successful payment.
	 */
	Runnable completeDialogTask = new Runnable() {
		public void run() {
			new AlertDialog.Builder(ActDetailActivity.this)
					.setTitle("")
					.setMessage("您已经完成活动的所有内容,敬请关注后续活动!")
					.setNegativeButton("", null).show();
		}
	};
	// 回调监听
	FastPayCallback payListener = new FastPayCallback() {
		@Override
		public void onPaySuccess() {
			// Setting ISBANK to 1 lets checkBankBound pass on the next join tap; failure or cancel
			// below only closes the loading dialog.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ActDetailActivity.this, "",
							Toast.LENGTH_SHORT).show();
					// 成功后设置绑定银行卡标签为1，并不再请求绑卡
					PrefUtils.putInt(context, "ISBANK", 1);
					imageHandler.postDelayed(completeDialogTask, 2000);
					loadingDialog.dismiss();
				}
			});
		}

		@Override
		public void onPayFail(int code, String msg) {
			loadingDialog.dismiss();
		}

		@Override
		public void onPayCancel() {
			loadingDialog.dismiss();
		}

	};

	// 点击加入按钮动作，跳转到新页面或者弹出提示
	private void onJoinClicked() {
		// Each check returns false after starting the missing step, so later checks run only on a
		// later tap once the earlier steps are done.
		if (!checkLogin()) {
			return;
		}
		if (!checkCarBound()) {
			return;
		}
		if (!checkBankBound()) {
			return;
		}
		// 以上检测通过，提示已完成活动
		new AlertDialog.Builder(ActDetailActivity.this)
				.setTitle("")
				.setMessage("您已经完成活动的所有内容,敬请关注后续活动!")
				.setNegativeButton("", null).show();
	}

	private boolean checkBankBound() {
		// Unlike the other checks, this one opens no screen; it starts a pay order whose result
		// goes to payOrderCallback.
		if (PrefUtils.getInt(getBaseContext(), "ISBANK") == 0) {
			requestPayOrder();
			return false;
		}
		return true;
	}

	private boolean checkCarBound() {
		if (PrefUtils.getInt(getBaseContext(), "ISCAR") == 0) {
			// 打开绑定车辆页面，加入方式JOINTYPE为2
			Intent intent = new Intent(
					ActDetailActivity.this.getBaseContext(),
					ActAddCarActivity.class);
			intent.putExtra("JOINTYPE", 2);
			startActivity(intent);
			return false;
		}
		return true;
	}

	/** 返回false表示当前没登录账号，会跳转到登录页面 */
	private boolean checkLogin() {
		// Only a null TOKEN counts as logged out.
		if (PrefUtils.getString(getBaseContext(), "TOKEN") == null) {
			startActivity(new Intent(ActDetailActivity.this
					.getBaseContext(), LoginActivity.class));
			return false;
		}
		return true;
	}

	/**
	 * Created with the no-argument constructor during the activity's construction, so it handles
	 * messages on the main thread; arg1 carries the parsed status, and only 1 makes joinButton
	 * visible.
	 */
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					backgroundLayout.setBackground(new BitmapDrawable(
							(Bitmap) msg.obj));
					if (msg.arg1 == 1) {
						joinButton.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		};
	};

	private void requestPayOrder() {
		String accountName = PrefUtils.getString(ActDetailActivity.this,
				"LOGIN_NAME");
		loadingDialog.show(ActDetailActivity.this, "");
		BankCardApi bankCardApi = new BankCardApi();
		bankCardApi.payOrder("0", accountName, "2", "6", "1",
				payOrderCallback);
	}

	/**
	 * A 000000 result, compared as a string, with a non-empty payParam opens the card fast-pay
	 * flow and leaves the loading dialog for payListener to close; anything else closes it and
	 * shows the server message on the UI thread.
	 */
	private ResponseCallback<PayOrder> payOrderCallback = new ResponseCallback<PayOrder>() {
		@Override
		public void onSuccess(PayOrder response) {
			final String message = response.message;
			if (("000000".equals(response.resultCode + ""))
					&& !TextUtils.isEmpty(response.payParam)) {
				CardPayFlow.startFastPay(ActDetailActivity.this, "",
						response.payParam, payListener);
			} else {
				loadingDialog.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ActDetailActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@Override
		public void onFailure(Request request, IOException e) {
			loadingDialog.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ActDetailActivity.this,
							"", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	};

	// --------------------------响应点击事件------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_join:
				onJoinClicked();
				break;
			// Reached only when initActionBar found an action bar and bound its back button to
			// this listener.
			case R.id.bt_back:
				if (backType == 1) {
					Intent intent = new Intent();
					intent.setClass(ActDetailActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				} else if (backType == 2) {
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				} else {
					Intent intent = new Intent();
					intent.setClass(ActDetailActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}

				break;
			default:
				break;
		}
	}

	// -------------------------页面初始化----------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getIntExtra falls back to 0 when BACKTYPE is absent, and the back button treats 0 like
		// 1.
		backType = getIntent().getIntExtra("BACKTYPE", 0);
		context = this;
		setContentView(R.layout.activity_act_detail);
		initActionBar();
		initViews();
		bindJoinListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadDetail();
	}
}
