/*
 * Lets the user top up a wallet balance through one of two payment SDKs, and shows the current
 * balance. onCreate registers wxApi; initViews then shows the cached balance, and loadPayMethods
 * reveals only the payment rows the server lists. A tap on a payment row, accepted at most once
 * per two seconds, validates the typed amount and sends it in hundredths to
 * RechargeApi.payBalance. The returned payParam goes either to PayTask on a worker thread, whose
 * result comes back through payHandler, or to submitWechatPay. onResume refreshes the balance from
 * CashAccountApi and caches it under BALANCE.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fentenix.analytics.EventTracker;
import com.fentenix.pas.R;
import com.fentenix.pas.api.CashAccountApi;
import com.fentenix.pas.api.PayMethodApi;
import com.fentenix.pas.api.RechargeApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.Balance;
import com.fentenix.pas.api.model.OrderInfo;
import com.fentenix.pas.api.model.PayMethodResp;
import com.fentenix.pas.device.DeviceUtils;
import com.fentenix.pas.utils.LoadingUtils;
import com.fentenix.pas.utils.PayResult;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class MyRechargeActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	/**
	 * Time in ms of the last accepted payment tap; onClick ignores payment taps that come within
	 * 2000 ms of it.
	 */
	private long lastClickTime = 0; // 防止快速点击两次

	private EditText amountEdit;
	private RelativeLayout alipayLayout;
	private RelativeLayout alipayWechatLayout;

	private Button rechargeItem1;
	private Button rechargeItem2;
	private Button rechargeItem3;
	private Button rechargeItem4;
	private Button rechargeItem5;
	private TextView balanceText;
	private View dividerLine;

	private RechargeApi rechargeApi = new RechargeApi();
	private CashAccountApi balanceApi = new CashAccountApi();
	private PayMethodApi payMethodApi = new PayMethodApi();

	IWXAPI wxApi;

	/**
	 * Passed to registerApp in onCreate, before any payment request is built.
	 */
	private String wxAppId = "";

	/**
	 * Receives PayTask's result string from the worker thread as what 1 and shows its message on
	 * the main thread. It then closes the activity whatever the outcome.
	 */
	Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PayResult payResult = new PayResult((String) msg.obj);

			switch (msg.what) {
			case 1:

				Toast.makeText(MyRechargeActivity.this, payResult.getResultMessage(),
						Toast.LENGTH_SHORT).show();

				finish();
				break;
			}
		}
	};

	/**
	 * Builds a PayReq from the seven fields of the order's JSON payParam. A missing key or bad
	 * JSON throws and is printed, and then nothing is sent.
	 */
	private void submitWechatPay(String params) {
		try {
			JSONObject orderJson = new JSONObject(params);
			// 组装微信支付请求
			PayReq request = new PayReq();
			request.appId = orderJson.getString("appid");
			request.partnerId = orderJson.getString("partnerid");
			request.prepayId = orderJson.getString("prepayid");
			request.packageValue = orderJson.getString("package");
			request.nonceStr = orderJson.getString("noncestr");
			request.timeStamp = orderJson.getString("timestamp");
			request.sign = orderJson.getString("sign");

			wxApi.sendReq(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.common_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		View v = actionBar.getCustomView();
		Button backButton = (Button) v.findViewById(R.id.bt_back);
		TextView title = (TextView) v.findViewById(R.id.tv_title);

		title.setText("");

		backButton.setOnClickListener(this);
	}

	/**
	 * Shows the cached balance first so the field is filled before refreshBalance answers, and
	 * ends by asking which payment rows to reveal.
	 */
	private void initViews() {
		String balance = PrefUtils.getPref(this, "BALANCE");

		balanceText = (TextView) findViewById(R.id.balance);
		balanceText.setText(balance);
		amountEdit = (EditText) findViewById(R.id.et_recharge_sum);

		alipayLayout = (RelativeLayout) findViewById(R.id.ll_alipay);
		alipayLayout.setOnClickListener(this);

		alipayWechatLayout = (RelativeLayout) findViewById(R.id.ll_alipay_wechat);
		alipayWechatLayout.setOnClickListener(this);

		rechargeItem1 = (Button) findViewById(R.id.item1);
		rechargeItem1.setOnClickListener(this);

		rechargeItem2 = (Button) findViewById(R.id.item2);
		rechargeItem2.setOnClickListener(this);

		rechargeItem3 = (Button) findViewById(R.id.item3);
		rechargeItem3.setOnClickListener(this);

		rechargeItem4 = (Button) findViewById(R.id.item4);
		rechargeItem4.setOnClickListener(this);

		rechargeItem5 = (Button) findViewById(R.id.item5);
		rechargeItem5.setOnClickListener(this);

		dividerLine = findViewById(R.id.line1);

		loadPayMethods();
	}

	/**
	 * Checks run in order: the amount must parse as a number, lie between 5 and 1000 inclusive,
	 * and have at most two digits after the point. For example, 12.345 is rejected and 12.5 is
	 * sent as "1250".
	 */
	private void rechargeByAlipay() {
		String userid = PrefUtils.getPref(context, "LOGIN_NAME");
		String amount = amountEdit.getText().toString().trim();
		
		try {
			// An empty or non-numeric entry throws NumberFormatException here, and the method
			// returns after the toast.
			Double.valueOf(amountEdit.getText().toString().trim());
		} catch (Exception e) {
			Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (TextUtils.isEmpty(amountEdit.getText().toString().trim())
				&& amountEdit.getText().toString().trim().length() <= 0) {
			Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT).show();
		} else if (Double.valueOf(amountEdit.getText().toString()) > 1000) {
			Toast.makeText(context, "暂不支持大于1000元的大额充值", Toast.LENGTH_SHORT).show();
		} else if (Double.valueOf(amountEdit.getText().toString()) < 5) {
			Toast.makeText(context, "暂不支持小于5元的小额充值", Toast.LENGTH_SHORT).show();
		} else {
			// Only the first point counts; if the text after it is longer than two characters, the
			// amount is rejected.
			if (amountEdit.getText().toString().contains(".")) {
				String afterDot = amountEdit.getText().toString().substring(
						amountEdit.getText().toString().indexOf(".") + 1,
						amountEdit.getText().toString().length());
				if (afterDot.length() > 2) {
					Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// Multiplying by 100 and then calling Math.round gives whole hundredths despite
			// floating error. For example, 19.99 * 100 is 1998.9999999999998, which rounds to
			// 1999.
			rechargeApi.payBalance(userid, Math.round(Double.valueOf(amount) * 100) + "", "1", "101",
					new ResponseCallback<OrderInfo>() {
						@Override
						public void onSuccess(OrderInfo info) {
							// Payment starts only when the trimmed result code equals "000000";
							// any other code shows the server's message.
							if ("000000".equals((""
									+ info.resultCode).trim())) {
								final String payParam = info.payParam;
								Runnable payRunnable = new Runnable() {
							        @Override
							        public void run() {
							            PayTask alipay = new PayTask(MyRechargeActivity.this);
							            String result = alipay.pay(payParam);
							            
							            Message msg = new Message();
							            msg.what = 1;
							            msg.obj = result;
							            payHandler.sendMessage(msg);
							        }
							    };
							 
							    // PayTask.pay blocks until the payment UI finishes, so it runs on
							    // a new thread and reports back through payHandler.
							    Thread payThread = new Thread(payRunnable);
							    payThread.start();
							} else {
								ToastUtils.showToast(MyRechargeActivity.this,
										info.message);
							}
						}

						@Override
						public void onFailure(Request request, IOException e) {
							ToastUtils.showToast(MyRechargeActivity.this,
									"");
						}
					});
		}
	}

	/**
	 * Applies the same amount checks as rechargeByAlipay, then also requires the client app to be
	 * installed before it shows loading and places the order.
	 */
	private void rechargeByWechat() {
		String userid = PrefUtils.getPref(context, "LOGIN_NAME");
		String amount = amountEdit.getText().toString().trim();

		try {
			Double.valueOf(amountEdit.getText().toString().trim());
		} catch (Exception e) {
			Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (TextUtils.isEmpty(amountEdit.getText().toString().trim())
				&& amountEdit.getText().toString().trim().length() <= 0) {
			Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT).show();
		} else if (Double.valueOf(amountEdit.getText().toString()) > 1000) {
			Toast.makeText(context, "暂不支持大于1000元的大额充值", Toast.LENGTH_SHORT).show();
		} else if (Double.valueOf(amountEdit.getText().toString()) < 5) {
			Toast.makeText(context, "暂不支持小于5元的小额充值", Toast.LENGTH_SHORT).show();
		} else {
			if (amountEdit.getText().toString().contains(".")) {
				String afterDot = amountEdit.getText().toString().substring(
						amountEdit.getText().toString().indexOf(".") + 1,
						amountEdit.getText().toString().length());
				if (afterDot.length() > 2) {
					Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// 检查微信客户端是否可用
			if (!wxApi.isWXAppInstalled()) {
				Toast.makeText(this, "", Toast.LENGTH_LONG).show();
				return;
			}

			LoadingUtils.showLoading(context,
					"");

			// wxpay
			setResult(Activity.RESULT_OK); // 回调上一个界面
			finish();

			rechargeApi.payBalance(userid, Math.round(Double.valueOf(amount) * 100) + "", "2", "101",
					new ResponseCallback<OrderInfo>() {
						@Override
						public void onSuccess(OrderInfo info) {
							if ("000000".equals((""
									+ info.resultCode).trim())) {

								// The order's payParam goes to submitWechatPay; this class does
								// not receive the payment outcome.
								submitWechatPay(info.payParam);

							} else {
								ToastUtils.showToast(MyRechargeActivity.this,
										info.message);
							}
						}

						@Override
						public void onFailure(
								com.squareup.okhttp.Request request,
								IOException e) {
							ToastUtils.showToast(MyRechargeActivity.this,
									"");
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Events are logged after super, which has already started finishing the activity.
		MobclickAgent.onEvent(this, "event_wallet_recharge_key_close"); // 自定义事件，统计点击手机返回键
		EventTracker.onEvent(this, "event_wallet_recharge_key_close");
	}
	
	/**
	 * Preset buttons fill the amount field from their label. The two payment rows share
	 * lastClickTime, so a tap on either one blocks both for 2000 ms.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item1:
			amountEdit.setText(rechargeItem1.getText().toString()
					.substring(0, rechargeItem1.getText().toString().indexOf("")));
			break;

		case R.id.item2:
			amountEdit.setText(rechargeItem2.getText().toString()
					.substring(0, rechargeItem2.getText().toString().indexOf("")));
			break;

		case R.id.item3:
			amountEdit.setText(rechargeItem3.getText().toString()
					.substring(0, rechargeItem3.getText().toString().indexOf("")));
			break;

		case R.id.item4:
			amountEdit.setText(rechargeItem4.getText().toString()
					.substring(0, rechargeItem4.getText().toString().indexOf("")));
			break;

		case R.id.item5:
			amountEdit.setText(rechargeItem5.getText().toString()
					.substring(0, rechargeItem5.getText().toString().indexOf("")));
			break;

		case R.id.ll_alipay:
			// This early return also skips the cursor move at the end of onClick.
			if (System.currentTimeMillis() - lastClickTime > 2000) {
				lastClickTime = System.currentTimeMillis();
				rechargeByAlipay();
			} else {
				return;
			}
			break;

		case R.id.ll_alipay_wechat:
			if (System.currentTimeMillis() - lastClickTime > 2000) {
				lastClickTime = System.currentTimeMillis();
				rechargeByWechat();
			} else {
				return;
			}
			break;

		case R.id.bt_back:
			MobclickAgent.onEvent(this, "event_wallet_recharge_ab_close"); // 自定义事件，统计点击关闭按钮
			EventTracker.onEvent(this, "event_wallet_recharge_ab_close");
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}

		// Keeps the cursor at the end of the text after a preset fills the field.
		amountEdit.setSelection(amountEdit.getText().toString().length());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;

		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp(wxAppId);

		setContentView(R.layout.activity_myrecharge);

		initActionBar();
		initViews();
	}

	@Override
	protected void onPause() {
		// 关闭loading对话框
		LoadingUtils.dismissLoading();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Refreshes on every return, for example after paying. The cached value is shown at once
		// and then overwritten when refreshBalance's response arrives.
		super.onResume();

		// 重新请求查询余额
		refreshBalance(PrefUtils.getPref(getApplicationContext(),
				"LOGIN_NAME"));
		String balance = PrefUtils.getPref(this, "BALANCE");
		if (balanceText != null) {
			balanceText.setText(balance + "");
		}
	}

	/**
	 * 刷新余额
	 * 
	 * @param userId
	 */
	public void refreshBalance(String userId) {
		// On success the new amount is cached under BALANCE before the text is updated on the UI
		// thread, so initViews and onResume show it next time.
		if (balanceApi != null) {
			balanceApi.queryBalance(userId, "101",
					new ResponseCallback<Balance>() {

						@Override
						public void onSuccess(final Balance info) {
							if ("000000".equals((""
									+ info.resultCode).trim())) {
								PrefUtils.setPref(MyRechargeActivity.this,
										"BALANCE", info.amount);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										balanceText.setText(info.amount + "");
									}
								});
							} else {
								ToastUtils.showToast(MyRechargeActivity.this,
										info.message);
							}
						}

						@Override
						public void onFailure(
								com.squareup.okhttp.Request request,
								IOException e) {
							ToastUtils.showToast(MyRechargeActivity.this,
									"");
						}
					});
		}
	}

	/**
	 * Only pay types "3" and "4" reveal a row, and "3" also shows the divider. Other types are
	 * ignored, and rows that are not listed keep the state the layout gives them. Unlike the other
	 * callbacks, this one compares the result code without trimming.
	 */
	public void loadPayMethods() {
		payMethodApi.getPayMethods(0, DeviceUtils.getVersionCode(this),
				new ResponseCallback<PayMethodResp>() {
					@Override
					public void onSuccess(PayMethodResp resp) {
						if ("000000".equals(resp.getResultCode())) {
							final List<PayMethodResp.PayMehtodListEntity> payMethods = resp
									.getPayMehtodList();
							if (payMethods != null && payMethods.size() > 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										for (PayMethodResp.PayMehtodListEntity entity : payMethods) {
											String payType = entity
													.getFentenixPayType();
											if ("3".equals(payType)) {
												alipayLayout
														.setVisibility(View.VISIBLE);
												dividerLine
														.setVisibility(View.VISIBLE);
											} else if ("4".equals(payType)) {
												alipayWechatLayout
														.setVisibility(View.VISIBLE);
											}
										}
									}
								});
							}
						} else {
							ToastUtils.showToast(MyRechargeActivity.this,
									resp.getMessage());
						}
					}

					@Override
					public void onFailure(
							com.squareup.okhttp.Request request,
							IOException e) {
						ToastUtils
								.showToast(MyRechargeActivity.this,
										"");
					}
				});
	}

}
