/*
 * Lets the user pay a monthly order by account balance, Alipay or WeChat, using the price and
 * order id passed in the starting intent. onCreate reads the login name and extras and registers
 * the WeChat API. initViews then calls loadPayMethods, which shows only the payment rows the
 * server lists, and each onResume refreshes the balance so updateBalanceDisplay can disable the
 * balance row when the price exceeds it. A row click shows the loading spinner and calls
 * BankCardApi.payOrder with a callback per channel. Callbacks return to the UI thread, through
 * runOnUiThread or the handler, before touching views.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fentenix.pas.R;
import com.fentenix.pas.api.BankCardApi;
import com.fentenix.pas.api.CashAccountApi;
import com.fentenix.pas.api.PayMethodApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.Balance;
import com.fentenix.pas.api.model.PayMethodResp;
import com.fentenix.pas.api.model.PayOrder;
import com.fentenix.pas.device.DeviceUtils;
import com.fentenix.pas.utils.LoadingUtils;
import com.fentenix.pas.utils.PayResult;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class OnlinePaymentActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout balanceLayout;
	private RelativeLayout alipayLayout;
	private RelativeLayout wechatLayout;
	/**
	 * Price as text from the "PRICE" extra; it is shown in paySumView and parsed as a double in
	 * updateBalanceDisplay.
	 */
	private String price;
	private Context context;
	private BankCardApi paymentService = new BankCardApi();
	private CashAccountApi balanceService = new CashAccountApi();
	private PayMethodApi payMethodService = new PayMethodApi();
	/**
	 * Order id from the "MONTHLYID" extra; every pay method skips the request when it or the price
	 * is empty.
	 */
	private String monthlyId;
	private String loginName;
	private TextView accountView;
	private TextView balanceView;
	private TextView paySumView;
	private View line1;
	private View line2;
	private String wxAppId="";
	IWXAPI wxApi;

	
	/**
	 * Replaces the action bar with a custom layout whose back button is routed to onClick, which
	 * finishes the activity.
	 */
	private void initActionBar(){
		ActionBar actionBar=getActionBar();
		actionBar.setCustomView(R.layout.common_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		View customView=actionBar.getCustomView();
		Button back=(Button) customView.findViewById(R.id.bt_back);
		TextView title=(TextView) customView.findViewById(R.id.tv_title);
		title.setText("");
		back.setOnClickListener(this);
	}
	
	private void initViews(){
		balanceView = (TextView) findViewById(R.id.balance);
		accountView = (TextView) findViewById(R.id.tv_account);
		paySumView=(TextView) findViewById(R.id.tv_pay_sum);
		balanceLayout = (RelativeLayout) findViewById(R.id.rl_balance);
		alipayLayout = (RelativeLayout) findViewById(R.id.rl_alipay);
		wechatLayout = (RelativeLayout) findViewById(R.id.rl_wechat);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		// The layout's own sum text is kept when no price was passed.
		if (!TextUtils.isEmpty(price)) {
			paySumView.setText(price);
		}
		// Started after every findViewById above, because its callback changes the visibility of
		// alipayLayout, wechatLayout, balanceLayout and both lines.
		loadPayMethods();
	}

	private void bindListeners(){
		balanceLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_online_payment);
        // Used as the account in every payOrder call and in queryBalance.
        this.loginName = PrefUtils.getPref(getApplicationContext(), "LOGIN_NAME");
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp(wxAppId);
        // The activity must be started with extras; a null bundle here would throw before any view
        // is set up.
        Bundle paramBundle = getIntent().getExtras();
        this.price = paramBundle.getString("PRICE");
        this.monthlyId = paramBundle.getString("MONTHLYID");

		// Order matters: bindListeners uses the layout fields that initViews assigns.
		initActionBar();
		initViews();
		bindListeners();
	}
	
	private void payWithWeChat(){
		// The installed check comes before the request, so no order is submitted when WeChat
		// cannot take it.
		if(wxApi.isWXAppInstalled()){
			if(!TextUtils.isEmpty(monthlyId)&&!TextUtils.isEmpty(price)){
				LoadingUtils.show(this);
				// Only the fourth argument differs between channels: "2" here, "1" for Alipay and
				// "3" for balance.
				paymentService.payOrder(monthlyId, loginName, "4", "2", price, wechatCallback);
			}
		}else{
			Toast.makeText(this, "", Toast.LENGTH_LONG).show();
		}
		
	}
	
	private void payWithAlipay(){
		if(!TextUtils.isEmpty(monthlyId)&&!TextUtils.isEmpty(price)){
			LoadingUtils.show(this);
			paymentService.payOrder(monthlyId, loginName, "4", "1", price, alipayCallback);
		}
	}
	
	private void payWithBalance(){
				// Balance payment needs confirmation; only the positive button sends the order,
				// and the null negative listener just dismisses the dialog.
				new AlertDialog.Builder(this).setTitle("").setMessage("使用账户余额支付"+ price+ "")
				.setPositiveButton("", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checked at click time because the fields are read when the button is
						// pressed, not when the dialog is built.
						if (!TextUtils.isEmpty(monthlyId) && !TextUtils.isEmpty(price)) {
							LoadingUtils.show(OnlinePaymentActivity.this);
							paymentService.payOrder(monthlyId, loginName, "4", "3", price, balancePayCallback);
						}
					}
				}).setNegativeButton("", null).show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing in onStop means this screen never survives being hidden; reaching it again
		// requires a new start with fresh extras.
		this.finish();
	}
	
	/**
	 * On the success code the spinner stays up, and handler message 3, sent 3000 ms later,
	 * dismisses it and finishes the screen; otherwise the server message is shown.
	 */
	private ResponseCallback<PayOrder> balancePayCallback=new ResponseCallback<PayOrder>() {

		@Override
		public void onSuccess(PayOrder order) {
			final String message=order.message;
			// Appending "" turns a numeric or null code into text, so a null code becomes "null"
			// and takes the else branch.
			if ("000000".equals(order.resultCode + "")) {
				handler.sendEmptyMessageDelayed(3, 3000);
			} else {
				LoadingUtils.dismiss();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(OnlinePaymentActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@Override
		public void onFailure(Request request, IOException exception) {
			LoadingUtils.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(OnlinePaymentActivity.this, "", Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	private ResponseCallback<PayOrder> alipayCallback=new ResponseCallback<PayOrder>() {

		@Override
		public void onSuccess(PayOrder order) {
			final String message=order.message;
			// Both the success code and a non-empty payParam are required before Alipay is
			// started.
			if ("000000".equals(order.resultCode + "") && !TextUtils.isEmpty(order.payParam)) {
				final String payParam = order.payParam;
				// PayTask.pay blocks until the Alipay flow returns, so it runs on a new thread and
				// posts its result string to the handler as what 1, where it becomes a PayResult
				// toast followed by finish.
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						// invoke alipay api
						PayTask alipay = new PayTask(OnlinePaymentActivity.this);
						String result = alipay.pay(payParam);
						Message message = new Message();
						message.what = 1;
						message.obj = result;
						handler.sendMessage(message);
					}
				};
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			} else {
				LoadingUtils.dismiss();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(OnlinePaymentActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@Override
		public void onFailure(Request request, IOException exception) {
			LoadingUtils.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(OnlinePaymentActivity.this, "", Toast.LENGTH_SHORT).show();
				}
			});
		}
	};
	
	private ResponseCallback<PayOrder> wechatCallback=new ResponseCallback<PayOrder>() {

		@Override
		public void onSuccess(final PayOrder order) {
			final String message=order.message;
			if ("000000".equals(order.resultCode + "") && !TextUtils.isEmpty(order.payParam)) {
				startWeChatPay(order.payParam);
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(OnlinePaymentActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Runs after either branch, so the spinner is closed whether or not WeChat was
			// started.
			LoadingUtils.dismiss();
		}

		@Override
		public void onFailure(Request request, IOException exception) {
			LoadingUtils.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(OnlinePaymentActivity.this, "", Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	/**
	 * 微信支付
	 *
	 */
	private void startWeChatPay(String payParam) {
		// Copies seven fields from the payParam JSON into a PayReq and sends it to WeChat;
		// malformed JSON or a missing key throws here, is caught and printed, and no request is
		// sent.
		try {
			JSONObject json = new JSONObject(payParam);
			PayReq req = new PayReq();
			req.appId = json.getString("appid");
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.packageValue = json.getString("package");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.sign = json.getString("sign");
			wxApi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateBalanceDisplay() {
		// Uses the balance cached in preferences by queryBalance rather than a fresh server value.
		String balance = PrefUtils.getPref(this, "BALANCE");
		if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(balance)) {
			// For example, price "50.00" and balance "30.5" give 50.0 > 30.5, so the row is greyed
			// and made unclickable; when the balance covers the price, nothing here changes.
			// Non-numeric text would throw NumberFormatException.
			if (Double.valueOf(price.toString()) > Double.valueOf(balance.toString())) {
				balanceView.setTextColor(android.graphics.Color.GRAY);
				accountView.setTextColor(android.graphics.Color.GRAY);
				balanceView.setText(balance + "");
				// 禁止点击
				balanceLayout.setClickable(false);
			}
		}
	}
	
	/**
	 * Handles its messages on the UI thread. what 1 carries the Alipay result, 3 comes from the
	 * delayed balance success, and 2 just finishes.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg)
        {  PayResult result=null;
            // PayResult is built only when the message carries an object.
            if (msg.obj != null) result=new PayResult((String)msg.obj);
            switch (msg.what)
            {
                case 1:
                    Toast.makeText(OnlinePaymentActivity.this, result.getResult(), Toast.LENGTH_SHORT).show();
                    OnlinePaymentActivity.this.finish();
                    break;
                case 2:
                    OnlinePaymentActivity.this.finish();
                    break;
                case 3:
                    LoadingUtils.dismiss();
                    OnlinePaymentActivity.this.finish();
                    break;
            }
            return;
        }
    };


	/**
	 * 查询余额
	 */
    public void queryBalance(String loginName){
    	if(balanceService!=null){
    		// On the success code the amount is stored in preferences, then read back on the UI
    		// thread, shown, and compared with the price. The null check covers a callback that
    		// runs before initViews.
    		balanceService.queryBalance(loginName, "101", new ResponseCallback<Balance>() {
				@Override
				public void onSuccess(Balance res) {
					if ("000000".equals((res.resultCode + "").trim())) {
						PrefUtils.putPref(context, "BALANCE", res.amount);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String balanceNumb = PrefUtils.getPref(context, "BALANCE");
								if(balanceView!=null){
									balanceView.setText(balanceNumb);
									updateBalanceDisplay();
								}
							}
						});
					} else {
						ToastUtils.showToast(OnlinePaymentActivity.this,res.message);
					}
				}

				@Override
				public void onFailure(Request req, IOException exception) {
					ToastUtils.showToast(OnlinePaymentActivity.this,"");
				}
			});
    	}
    }
	
    
	/**
	 * 查询支付方式列表
	 */
	public void loadPayMethods() {
		// Passes 0 and the app version code. Each listed type reveals a row: "3" Alipay with
		// line2, "4" WeChat, "99" balance with line1. Unknown types are ignored, and an empty or
		// null list leaves the layout as it is.
		payMethodService.getPayMethods(0, DeviceUtils.getVersionCode(this), new ResponseCallback<PayMethodResp>() {
			
			@Override
			public void onSuccess(PayMethodResp resp) {
				if("000000".equals(resp.getResultCode())){
					final List<PayMethodResp.PayMehtodListEntity> payMethods = resp.getPayMehtodList();
					if(payMethods!=null&&payMethods.size()>0){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								for(PayMethodResp.PayMehtodListEntity payMethod:payMethods){
									String key = payMethod.getFentenixPayType();
									if("3".equals(key)){
										alipayLayout.setVisibility(View.VISIBLE);
										line2.setVisibility(View.VISIBLE);
									}else if("4".equals(key)){
										wechatLayout.setVisibility(View.VISIBLE);
									}else if("99".equals(key)){
										balanceLayout.setVisibility(View.VISIBLE);
										line1.setVisibility(View.VISIBLE);
									}
								}
							}
						});	
					}
                } else {
                    ToastUtils.showToast(OnlinePaymentActivity.this, resp.getMessage());
                }
			}
			
			@Override
			public void onFailure(Request request, IOException exception) {
				ToastUtils.showToast(OnlinePaymentActivity.this, "");
			}
		});
	}
	@Override
	protected void onResume() {
        // Querying on every resume refreshes the balance row each time the screen comes back to
        // the foreground.
        queryBalance(this.loginName);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Routes the three payment rows and the action bar back button by view id.
		switch (v.getId()) {
			case R.id.rl_balance:
				payWithBalance();
				break;
			case R.id.rl_alipay:
				payWithAlipay();
				break;
			case R.id.rl_wechat:
				payWithWeChat();
				break;
			case R.id.bt_back:
				finish();
				break;
		}
	}
}
