/*
 * Drives the "more" settings screen, whose rows open the user agreement, a customer-service call
 * dialog, feedback, sharing, an update check and logout. onCreate inflates the layout, builds the
 * views, sets up the action bar, attaches this class as the single click listener, then starts a
 * silent update check. onClick dispatches on the clicked view id, runs the matching action and
 * logs the same event name to both MobclickAgent and EventTracker. The update listener registered
 * with UmengUpdateAgent writes into this screen's views, so it is cleared in onDestroy. onResume
 * hides the logout row whenever no login token is stored.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.app.Activity;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fentenix.analytics.EventTracker;
import com.fentenix.pas.R;
import com.fentenix.pas.api.EmptyApi;
import com.fentenix.pas.utils.BitmapSaver;
import com.fentenix.pas.utils.LoadingUtils;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.UpdateUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.IOException;
import java.io.InputStream;

/**
 * 更多页面
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MoreActivity.class.getSimpleName();
	/**
	 * 用户协议
	 */
	private RelativeLayout userProtocolLayout;
	/**
	 * 客服中心
	 */
	private RelativeLayout customerServiceLayout;
	/**
	 * 推荐
	 */
	private RelativeLayout recommendLayout;
	/**
	 * 升级
	 */
	private RelativeLayout updateVersionLayout;
	
	/**
	 * 产品意见
	 */
	private RelativeLayout productOpinionLayout;

	/**
	 * 注销
	 */
	private RelativeLayout loginOutLayout;

	private TextView tvUserProtocol;

	private TextView tvCustomerService;

	private TextView tvRecommend;

	private TextView tvUpdateVersion;

	private TextView versionStateText;

	private ImageView newVersionTips;

	/**
	 * Set in onCreate before the first update check, because the update callback uses it for its
	 * dialog and toasts.
	 */
	private Activity activity;

	/**
	 * Built on the first request and reused afterwards, so callLayout is given to a dialog only
	 * once; an Android view can have only one parent.
	 */
	private Dialog callDialog;

	private LinearLayout callLayout;

	private ImageView phoneIcon;

	/**
	 * Its full text, including the surrounding newlines, is appended to "tel:" when dialing.
	 */
	private TextView phoneText;
	
	private EmptyApi apiClient = new EmptyApi();
	
	private final int type = 1;
	
	private boolean pending = false;
	
	
	/**
	 * force marks a check the user asked for: only then are the update dialog and the toasts
	 * shown. The silent check from onCreate only updates the version row.
	 */
	private void checkUpdate(final boolean force) {
		// Auto popup is off so that the listener alone decides, through force, whether a dialog
		// appears.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// This replaces any listener set by an earlier check, so only the latest call's force
		// value takes effect.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Hides the spinner that startUpdateCheck shows before a forced check.
				LoadingUtils.dismissLoading();
				switch (updateStatus) {
				case 0: // has update
					versionStateText.setText("发现新版本");
					newVersionTips.setVisibility(View.VISIBLE);
					if (force)
						UpdateUtils.showUpdateDialog(activity, updateInfo);
					break;
				case 1: // has no update
					versionStateText.setText("当前已经是最新");
					newVersionTips.setVisibility(View.INVISIBLE);
					if (force)
						Toast.makeText(activity, "您使用的已经是最新版了",
								Toast.LENGTH_SHORT).show();
					break;
				// Statuses 2 and 3 leave the version row's text and tip icon as they were.
				case 2: // none wifi
					if (force)
						Toast.makeText(activity, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
								.show();
					break;
				case 3: // time out
					if (force)
						Toast.makeText(activity, "检测超时,请重试", Toast.LENGTH_SHORT)
								.show();
					break;
				}

			}
		});
		// Starts the check asynchronously; the result arrives only through the listener above.
		UmengUpdateAgent.update(this);
	}

	private void initViews() {
		userProtocolLayout = (RelativeLayout) findViewById(R.id.rl_user_protocol_widget);
		customerServiceLayout = (RelativeLayout) findViewById(R.id.rl_customer_service_center_widget);
		productOpinionLayout = (RelativeLayout) findViewById(R.id.rl_product_opinion);
		recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend_widget);
		updateVersionLayout = (RelativeLayout) findViewById(R.id.rl_update_version_widget);
		loginOutLayout = (RelativeLayout) findViewById(R.id.rl_login_out);
		tvUserProtocol = (TextView) findViewById(R.id.tv_user_protocol);
		tvCustomerService = (TextView) findViewById(R.id.tv_customer_service_center);
		tvRecommend = (TextView) findViewById(R.id.tv_recommend);
		tvUpdateVersion = (TextView) findViewById(R.id.tv_update_version);
		versionStateText = (TextView) findViewById(R.id.tv_version_state);
		newVersionTips = (ImageView) findViewById(R.id.iv_new_version_tips);

		// Built in code as the content view of the customer-service dialog, holding phoneText.
		callLayout = new LinearLayout(this);
		callLayout.setGravity(Gravity.CENTER);

		phoneText = new TextView(this);
		phoneText.setText("\n4000-123-456\n");
		phoneText.setTextSize(20);
		phoneIcon = new ImageView(this);
		phoneIcon.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_service_iphone));

        // setCompoundDrawables draws a drawable using its own bounds, so the bounds are set to the
        // drawable's minimum size first; with unset bounds the icon would not show.
        Drawable  drawable = getResources().getDrawable(R.drawable.ic_service_iphone);
        drawable.setBounds(0,0,drawable.getMinimumWidth(), drawable.getMinimumHeight());

        phoneText.setCompoundDrawables(drawable, null, null, null);
		phoneText.setGravity(Gravity.CENTER);
		callLayout.addView(phoneText, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

	}

	private void bindListeners() {
		userProtocolLayout.setOnClickListener(this);
		customerServiceLayout.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		updateVersionLayout.setOnClickListener(this);
		productOpinionLayout.setOnClickListener(this);
		loginOutLayout.setOnClickListener(this);
	}

	/**
	 * 注销提示
	 */
	private void showLogoutDialog() {
		new AlertDialog.Builder(this)
				.setTitle("确定要注销吗？")
				.setPositiveButton("确定",
						new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Removing the token also makes onResume hide the logout row if
								// this screen is ever resumed again.
								PrefUtils.remove(MoreActivity.this, "TOKEN");
								Intent intent = new Intent(MoreActivity.this,
										LoginActivity.class);
								startActivity(intent);
								overridePendingTransition(
										R.anim.in_from_right,
										R.anim.out_to_left);
								// Finishing means Back on the login screen does not return to this
								// screen.
								finish();

							}

						}).setNegativeButton("取消", null).show();
	}

	/**
	 * 打开产品意见界面
	 */
	private void openProductOpinion() {
		Intent intent = new Intent(this, ResponseOpinionActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 关闭当前界面
	 */
	private void closeActivity() {
		this.finish();
	}

	/**
	 * 打开用户协议
	 */
	private void openUserProtocol() {
		Intent intent = new Intent(this, UserProtocolActivity.class);
		startActivity(intent);
	}

	private void showCustomerServiceDialog() {
		if (null != callDialog) {
			callDialog.show();
		} else {
			callDialog = new AlertDialog.Builder(this)
					.setTitle("是否拨打客服电话？")
					.setView(callLayout)
					.setPositiveButton("拨号", new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL places the call directly without the dialer's
							// confirmation, which needs the CALL_PHONE permission; this screen
							// then finishes.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + phoneText.getText()));
							startActivity(intent);
							finish();
						}
					}).setNegativeButton("取消", null).show();
		}

	}


	private void share() {
		showShareDialog();
		
	}
	
	private void showShareDialog() {
		// The SDK is initialized before each OnekeyShare is built and shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://android.myapp.com/myapp/detail.htm?apkName=com.fentenix.pas");
		// text是分享文本
		oks.setText("车行天下，智惠生活！注册就送停车费，绑定银行卡享受更多停车优惠，快去下载吧！");
		// imagePath是图片的本地路径，先把应用图标保存到存储卡
		try (InputStream icon = getAssets().open("ic_launcher.png")) {
			// The bundled icon is decoded and handed to BitmapSaver as share.png; an IOException
			// is only printed and the share continues anyway.
			Bitmap bitmap = BitmapFactory.decodeStream(icon);
			BitmapSaver.saveBitmap(bitmap, "share.png") ;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The image path is external storage plus "/pas/share.png", matching the file name passed
		// to BitmapSaver above.
		String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath() ;
		sdCard = sdCard + "/pas/";
		oks.setImagePath(sdCard +  "share.png");
		oks.setUrl("http://android.myapp.com/myapp/detail.htm?apkName=com.fentenix.pas");
		// url是分享链接，以后设置的为准
		oks.setUrl("http://share.example/o2o.html");
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是应用名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://share.example/o2o.html");
		oks.show(this);
	}
	
	/**
	 * Shows the loading spinner first; the update listener dismisses it whatever status comes
	 * back.
	 */
	private void startUpdateCheck() {
		LoadingUtils.showLoading(this);
		checkUpdate(true);
	}
	
	/**
	 * 初始化ActionBar布局
	 * 
	 * @param actionBar
	 *            ActionBar实例
	 */
	public void setupActionBar(ActionBar actionBar, Context context) {
		// Flags are read from preferences as ints; a value of 1 means set.
		int isNewUser = PrefUtils.getInt(context, "ISNEWUSER");
		int isPutCar = PrefUtils.getInt(context, "ISCAR");
		int isBindBank = PrefUtils.getInt(context, "ISBANK");
		// isActTime 是否有活动 1:有活动
		int isActTime = PrefUtils.getInt(context, "ISACTTIME");

		actionBar.setCustomView(R.layout.parking_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		View subView = actionBar.getCustomView();

		ImageView iv_act_tips = (ImageView) subView
				.findViewById(R.id.iv_act_tips);
		ImageView iv_menu = (ImageView) subView.findViewById(R.id.iv_menu);
		TextView tv_title = (TextView) subView.findViewById(R.id.tv_title);
		CheckBox cb_parking_mode = (CheckBox) subView
				.findViewById(R.id.cb_parking_mode);

		tv_title.setText("更多");
		// The menu icon reaches onClick's iv_menu branch, which closes this screen.
		iv_menu.setOnClickListener(this);
		cb_parking_mode.setVisibility(View.GONE);
		// The activity tip keeps its layout visibility only when ISACTTIME is 1 and ISCAR and
		// ISBANK are not both 1. For example, 1, 1, 0 keeps the tip, while 1, 1, 1 or any
		// ISACTTIME other than 1 hides it.
		if (isActTime == 1) {
			if (isPutCar == 1 && isBindBank == 1) {
				iv_act_tips.setVisibility(View.GONE);
			}
		} else {

			iv_act_tips.setVisibility(View.GONE);
		}

	}

	
	@Override
	public void onBackPressed() {
		// The close event is logged after super.onBackPressed has already begun finishing the
		// activity.
		super.onBackPressed();
		MobclickAgent.onEvent(this, "event_more_key_close");
	}	
	
	@Override
	public void onClick(View v) {
		// Each branch runs its action and then logs one event name to both trackers; the iv_menu
		// branch logs before closing so the event is recorded before finish.
		switch (v.getId()) {
		case R.id.rl_user_protocol_widget:
			openUserProtocol();
			MobclickAgent.onEvent(this, "event_more_user_agreement");
			EventTracker.onEvent(this, "event_more_user_agreement");
			break;
		case R.id.rl_customer_service_center_widget:
			showCustomerServiceDialog();
			MobclickAgent.onEvent(this, "event_more_custom_service");
			EventTracker.onEvent(this, "event_more_custom_service");
			break;
		case R.id.rl_product_opinion:
			openProductOpinion();
			MobclickAgent.onEvent(this, "event_more_feedback");
			EventTracker.onEvent(this, "event_more_feedback");
			break;	
		case R.id.rl_recommend_widget:
			share();
			MobclickAgent.onEvent(this, "event_more_share");
			EventTracker.onEvent(this, "event_more_share");
			break;
		case R.id.rl_update_version_widget:
			startUpdateCheck();
			MobclickAgent.onEvent(this, "event_more_update");
			EventTracker.onEvent(this, "event_more_update");
			break;
		case R.id.rl_login_out:
			showLogoutDialog();
			MobclickAgent.onEvent(this, "event_more_logout");
			EventTracker.onEvent(this, "event_more_logout");
			break;
		// This id belongs to the action bar view, whose listener is set in setupActionBar.
		case R.id.iv_menu:
			MobclickAgent.onEvent(this, "event_more_ab_close");
			EventTracker.onEvent(this, "event_more_ab_close");
			closeActivity();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// The order matters: activity and the view fields from initViews must exist before the
		// update callback can use them, and bindListeners needs the fields that initViews fills.
		activity = this;
		initViews();
		// Runs after setContentView so that getActionBar returns the window's action bar.
		setupActionBar(getActionBar(), this);
		bindListeners();
		
		// Silent check: it updates the version row but shows no dialog or toast.
		checkUpdate(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty or missing token hides the logout row; nothing shown here makes it visible
		// again.
		if (TextUtils.isEmpty(PrefUtils.getString(this, "TOKEN"))) {
			loginOutLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the listener stops the update agent from keeping this activity through the
		// anonymous listener and writing to its views after destruction.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}
	
}
