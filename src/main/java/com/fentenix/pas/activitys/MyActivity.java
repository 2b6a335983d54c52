/*
 * Builds the account screen: rows that open other screens, a balance line, a version-status line
 * and a service-call dialog, with one onClick dispatching every tap by view id. onCreate wires the
 * action bar, the views and the listeners, then runs a silent update check through
 * UmengUpdateAgent. The update row reruns that check with a loading indicator and visible results.
 * Each onResume refreshes the balance from CashAccountApi and caches it in the BALANCE preference,
 * which initViews reads so a value shows before the request returns. Logout removes the TOKEN
 * preference and closes the screen.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fentenix.analytics.EventTracker;
import com.fentenix.pas.R;
import com.fentenix.pas.api.CashAccountApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.Balance;
import com.fentenix.pas.utils.BitmapSaver;
import com.fentenix.pas.utils.LoadingUtils;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.ToastUtils;
import com.fentenix.pas.utils.UpdateUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.IOException;
import java.io.InputStream;

/**
 * 我的页面
 */
public class MyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each row leads to another screen or action and is wired to this activity's onClick in
	 * bindListeners, so initViews must find them first.
	 */
	private RelativeLayout billingLayout, carLayout, actLayout, payLayout,
			protocolLayout, serviceCenterLayout, opinionLayout, recommendLayout,
			updateLayout, logoutLayout;
	
	/**
	 * servicePhoneText is built in code, not taken from the layout, and its text is also the
	 * number dialled from the service dialog.
	 */
	private TextView rechargeText, bankCardText,phoneNumText, balanceText, versionStateText,
			servicePhoneText;

	private ImageView newVersionTips,serviceIcon;

	/**
	 * Holds servicePhoneText as the service dialog's content and is attached once, when the dialog
	 * is first built.
	 */
	private LinearLayout servicePhoneLayout;
	
	/**
	 * Built lazily on the first service tap and reused after that, so the layout above never gets
	 * a second parent.
	 */
	private Dialog serviceDialog;
	
	/**
	 * Set to this in onCreate, before any dialog or intent uses it.
	 */
	private Context context;
	
	private CashAccountApi api = new CashAccountApi();
	/**
	 * 节流的时间
	 */
	private long lastShareTime = 0;
	
	/**
	 * Read from the LOGIN_NAME preference in initViews; onResume skips the balance request when it
	 * is empty.
	 */
	private String loginName;
	
	/*
	 * 检查更新
	 */
	private void checkUpdate(final boolean showResult) {
		// With auto popup off, the listener below handles every result, which lets the silent
		// check avoid showing a dialog.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// The listener is registered on the agent rather than on this call and is replaced on each
		// call, so the showResult captured by the latest call decides whether results are shown;
		// onDestroy clears it.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Dismissed for every status, including the silent check where nothing was shown.
				LoadingUtils.dismiss();
				// Only statuses 0 to 3 are handled, and any other value leaves the labels
				// unchanged. Statuses 0 and 1 update the version label and the marker even on a
				// silent check; dialogs and toasts appear only when showResult is true.
				switch (updateStatus) {
				case 0: // has update
					versionStateText.setText("发现新版本");
					newVersionTips.setVisibility(View.VISIBLE);
					if(showResult) {
						UpdateUtils.showUpdateDialog(MyActivity.this, updateInfo);
					}
					break;
				case 1: // has no update
					versionStateText.setText("当前已经是最新");
					newVersionTips.setVisibility(View.INVISIBLE);
					if(showResult) {
						Toast.makeText(context, "您使用的已经是最新版了",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 2: // none wifi
					if(showResult) {
						Toast.makeText(context, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 3: // time out
					if(showResult) {
						Toast.makeText(context, "检测超时,请重试", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				}
			}
		});
		
		UmengUpdateAgent.update(this);
	}

	private void initViews() {
		billingLayout = (RelativeLayout) findViewById(R.id.rl_billing);
		carLayout = (RelativeLayout) findViewById(R.id.rl_car);
		actLayout = (RelativeLayout) findViewById(R.id.rl_act);
		payLayout = (RelativeLayout) findViewById(R.id.rl_pay);
		protocolLayout = (RelativeLayout) findViewById(R.id.rl_user_protocol);
		serviceCenterLayout = (RelativeLayout) findViewById(R.id.rl_customer_service_center);
		opinionLayout = (RelativeLayout) findViewById(R.id.rl_product_opinion);
		recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
		updateLayout = (RelativeLayout) findViewById(R.id.rl_update_version);
		logoutLayout = (RelativeLayout) findViewById(R.id.rl_login_out);
		rechargeText = (TextView) findViewById(R.id.tv_recharge);
		bankCardText = (TextView) findViewById(R.id.tv_bankCard);
		// Cached for onResume, and shown as the phone label.
		loginName = PrefUtils.getPref(this, "LOGIN_NAME");
		phoneNumText = (TextView) findViewById(R.id.tv_phoneNum);
		phoneNumText.setText(loginName);
		
		balanceText = (TextView) findViewById(R.id.tv_accountBlack);
		String balance = PrefUtils.getPref(this, "BALANCE");
		// An empty or missing cached balance shows as 0. For example, a stored 12.50 renders as
		// 余额:12.50元 with the amount in orange.
		String balanceHtml = "余额:<font color='#f39900'>"
				+ (TextUtils.isEmpty(balance) ? "0" : balance)
				+ "</font>元";
		balanceText.setText(Html.fromHtml(balanceHtml));
		versionStateText = (TextView) findViewById(R.id.tv_version_state);
		newVersionTips = (ImageView) findViewById(R.id.iv_new_version_tips);
		
		servicePhoneLayout = new LinearLayout(this);
		servicePhoneLayout.setGravity(Gravity.CENTER);
		
		servicePhoneText = new TextView(this);
		// The surrounding newlines pad the dialog vertically; showServiceDialog trims them before
		// dialling.
		servicePhoneText.setText("\n4000-000-000\n");
		servicePhoneText.setTextSize(20);
		
		serviceIcon = new ImageView(this);
		serviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_service_iphone));
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size first.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_service_iphone);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		servicePhoneText.setCompoundDrawables(drawable, null, null, null);
		servicePhoneText.setGravity(Gravity.CENTER);
		servicePhoneLayout.addView(servicePhoneText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	private void bindListeners() {
		billingLayout.setOnClickListener(this);
		carLayout.setOnClickListener(this);
		actLayout.setOnClickListener(this);
		payLayout.setOnClickListener(this);
		protocolLayout.setOnClickListener(this);
		serviceCenterLayout.setOnClickListener(this);
		opinionLayout.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		rechargeText.setOnClickListener(this);
		bankCardText.setOnClickListener(this);
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		// DISPLAY_SHOW_CUSTOM swaps the standard title for the shared common_actionbar layout,
		// with its back button and title text.
		actionBar.setCustomView(R.layout.common_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		View customView = actionBar.getCustomView();
		Button btnBack = (Button) customView.findViewById(R.id.bt_back);
		TextView titleText = (TextView) customView.findViewById(R.id.tv_title);
		titleText.setText("我的");
		// The back button's id bt_back is handled in onClick by finishing the screen.
		btnBack.setOnClickListener(this);
	}
	/**
	 * 显示客服电话
	 */
	private void showServiceDialog() {
		// Reusing the dialog keeps its existing content view. A new dialog given the same
		// servicePhoneLayout would fail, because that view already has a parent.
		if(serviceDialog != null) {
			serviceDialog.show();
		} else {
			serviceDialog = new AlertDialog.Builder(context)
			.setTitle("是否拨打客服电话？")
			.setView(servicePhoneLayout)
			.setPositiveButton("拨号", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL dials at once, with no dialer step in between, and needs the
					// CALL_PHONE permission. Trimming removes the padding newlines from the label.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + servicePhoneText.getText().toString().trim()));
					startActivity(intent);
				}
			})
			.setNegativeButton("取消", null)
			.show();
		}
	}
	
	private void showLogoutDialog() {
		new AlertDialog.Builder(this)
		.setTitle("确定要注销吗？")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Only the TOKEN preference is removed; LOGIN_NAME and BALANCE stay
						// stored.
						PrefUtils.removePref(context, "TOKEN");
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						finish();
					}
				}).setNegativeButton("取消", null)
		.show();
	}
	private void startUpdate() {
		// The update listener dismisses this indicator once any status comes back.
		LoadingUtils.show(this);
		checkUpdate(true);
	}
	private void share() {
		// 初始化放在OnekeyShare.show之前即可
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://android.myapp.com/myapp/detail.htm?apkName=com.fentenix.pas");
		// text是分享文本
		oks.setText("车行天下，智惠生活！注册就送停车费，绑定银行卡享受更多停车优惠，快去下载吧！");
		// 把应用图标保存到SDcard，作为分享的图片
		try (InputStream icon = getAssets().open("ic_launcher.png")) {
			// The launcher icon from assets is decoded and written out as share.png, so the share
			// sheet has a local image file. If the asset can't be read, the exception is only
			// printed and the share goes ahead with the same image path.
			Bitmap coverBitmap = BitmapFactory.decodeStream(icon);
			BitmapSaver.save(coverBitmap, "share.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// imagePath是图片的本地路径
		String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pas/";
		// Points at share.png in a pas folder on external storage, where the file saved above is
		// expected to be found.
		oks.setImagePath(imagePath + "share.png");
		// url是分享的链接
		oks.setUrl("http://android.myapp.com/myapp/detail.htm?apkName=com.fentenix.pas");
		oks.setUrl("http://share.example/o2o.html");
		// comment是对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://share.example/o2o.html");
		// 启动分享GUI
		oks.show(this);
	}
	/**
	 * 查询账户余额
	 * @param account
	 */
	public void loadBalance(String account) {
		// The request is asynchronous, so this method returns before the balance is known, and the
		// label update is posted to the UI thread with runOnUiThread.
		api.queryBalance(account, "101", new ResponseCallback<Balance>() {

			@Override
			public void onSuccess(final Balance balance) {
				// Concatenating with "" turns resultCode into text whatever its type, and trim
				// drops surrounding spaces. Only a code of exactly 000000 counts as success; any
				// other code shows the server's message.
				if("000000".equals((balance.resultCode+"").trim())){
					// Caching the amount lets initViews show it on the next creation before this
					// request completes.
					PrefUtils.putPref(MyActivity.this, "BALANCE", balance.amount);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							String balanceHtml = "余额:<font color='#f39900'>"
									+ (TextUtils.isEmpty(balance.amount) ? "0"
											: balance.amount) + "</font>元";
							balanceText.setText(Html.fromHtml(balanceHtml));
						}
					});
				}else{
					ToastUtils.showToast(MyActivity.this, balance.message);
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				// A failed request leaves the balance already on screen in place.
				ToastUtils.showToast(MyActivity.this, "获取数据失败");
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Each navigation case logs the same event name to both MobclickAgent and EventTracker,
		// then opens its screen with a right-to-left slide. The recharge and bank-card labels open
		// their screens without logging.
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.rl_update_version:
			MobclickAgent.onEvent(this, "event_more_update");
			EventTracker.trackEvent(this, "event_more_update");
			startUpdate();
			break;
		case R.id.rl_billing:
			MobclickAgent.onEvent(this, "event_billing");
			EventTracker.trackEvent(this, "event_billing");
			Intent billingIntent = new Intent(context, BillingActivity.class);
			startActivity(billingIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.rl_car:
			MobclickAgent.onEvent(this, "event_car");
			EventTracker.trackEvent(this, "event_car");
			Intent intent = new Intent(context, MyCarActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.rl_act:
			MobclickAgent.onEvent(this, "event_activity");
			EventTracker.trackEvent(this, "event_activity");
			Intent actIntent = new Intent(context, ActListActivity.class);
			startActivity(actIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.rl_pay:
			MobclickAgent.onEvent(this, "event_pay");
			EventTracker.trackEvent(this, "event_pay");
			Intent payIntent = new Intent(context, PayActivity.class);
			startActivity(payIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.rl_user_protocol:
			MobclickAgent.onEvent(this, "event_more_user_agreement");
			EventTracker.trackEvent(this, "event_more_user_agreement");
			Intent userProtocolIntent = new Intent(context, UserProtocolActivity.class);
			startActivity(userProtocolIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.rl_customer_service_center:
			MobclickAgent.onEvent(this, "event_more_custom_service");
			EventTracker.trackEvent(this, "event_more_custom_service");
			showServiceDialog();
			break;
		case R.id.rl_product_opinion:
			MobclickAgent.onEvent(this, "event_more_feedback");
			EventTracker.trackEvent(this, "event_more_feedback");
			Intent responseOpinionIntent = new Intent(context,
					ResponseOpinionActivity.class);
			startActivity(responseOpinionIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.rl_login_out:
			MobclickAgent.onEvent(this, "event_more_logout");
			EventTracker.trackEvent(this, "event_more_logout");
			showLogoutDialog();
			break;
		case R.id.rl_recommend:
			long currentTime = System.currentTimeMillis();
			// A share starts only if more than 1000 ms have passed since the last accepted one.
			// With taps at 5000 and 5600 ms, the second gives 600, which is not above 1000, so it
			// is dropped; a tap at 6100 gives 1100 and goes through. lastShareTime starts at 0, so
			// the first tap always passes.
			if((currentTime - lastShareTime) > 1000) {
				lastShareTime = currentTime;
				MobclickAgent.onEvent(this, "event_more_share");
				EventTracker.trackEvent(this, "event_more_share");
				share();
			}
			break;
		case R.id.tv_recharge:
			Intent rechargeIntent = new Intent(this, MyRechargeActivity.class);
			startActivity(rechargeIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.tv_bankCard:
			Intent bankCardIntent = new Intent(this, BackbagsActivity.class);
			startActivity(bankCardIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and context must be set before
		// any handler runs.
		setContentView(R.layout.activity_my);
		context = this;
		initActionBar();
		initViews();
		// bindListeners needs the fields that initViews fills, so these calls must stay in this
		// order.
		bindListeners();
		// Silent check: only the version label and the new-version marker change.
		checkUpdate(false);
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the balance refreshes, for example after coming
		// back from recharge.
		if (!TextUtils.isEmpty(loginName)) {
			loadBalance(loginName);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the agent's listener so a result that arrives after destruction no longer reaches
		// this screen's views.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}
	
}
