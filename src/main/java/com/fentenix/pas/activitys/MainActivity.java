/*
 * Home screen: it shows an auto-scrolling ad carousel, the signed-in user's balance and latest
 * parking bill, and entry points to parking, billing and the user page. Ad images come from
 * ActivityApi and are saved per slot through BitmapSaver. They are reused for 24 hours, with
 * bundled drawables as the last fallback. Network callbacks hand bitmaps to a main-thread Handler,
 * and other UI updates go through runOnUiThread. onCreate builds the action bar, starts the update
 * check, location and carousel, then binds views. onResume reloads account data whenever a TOKEN
 * preference is present, and much state is shared through PrefUtils keys such as TOKEN, ADTIME and
 * ISACTTIME.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fentenix.analytics.EventTracker;
import com.fentenix.pas.R;
import com.fentenix.pas.api.ActivityApi;
import com.fentenix.pas.api.BillingApi;
import com.fentenix.pas.api.CashAccountApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.ADImg;
import com.fentenix.pas.api.model.ADimgList;
import com.fentenix.pas.api.model.ActInfo;
import com.fentenix.pas.api.model.ActInfoList;
import com.fentenix.pas.api.model.Balance;
import com.fentenix.pas.api.model.BillingInfo;
import com.fentenix.pas.api.model.LastedBilling;
import com.fentenix.pas.application.PasApplication;
import com.fentenix.pas.utils.BitmapLoader;
import com.fentenix.pas.utils.BitmapSaver;
import com.fentenix.pas.utils.LoadingUtils;
import com.fentenix.pas.utils.LogUtil;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.ToastUtils;
import com.fentenix.pas.utils.UpdateUtils;
import com.fentenix.pas.view.MyImgScroll;
import com.igexin.sdk.PushManager;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		PasApplication.LocationCallback {
	private static final String TAG = MainActivity.class.getSimpleName();
	private LinearLayout parkingLayout;
	private LinearLayout billingLayout;
	private TextView balanceView;
	private TextView parkingNameView;
	private TextView feeView;
	private TextView arriveTimeView;
	private TextView leaveTimeView;
	private Activity activity;
	private MyImgScroll adScroll;
	private LinearLayout adIndicatorLayout;
	private ActivityApi adApi = new ActivityApi();
	/**
	 * Passed unchanged to ActivityApi.getAdImages as the position whose ads are requested.
	 */
	private String adPosition = "1";
	/**
	 * Cleared by the first non-null fix in onLocationReceived, so only that fix is stored even
	 * though the client keeps reporting.
	 */
	private boolean locationPending = true;
	private CashAccountApi balanceService = new CashAccountApi();
	private BillingApi billingService = new BillingApi();
	/**
	 * Formats billing times; its time zone is set to GMT+8 in onCreate, so displayed times do not
	 * follow the device zone.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", new Locale("zh", "CN"));
	/**
	 * Public and static so code outside this activity can read it; onResume sets it to true and
	 * onPause sets it to false.
	 */
	public static boolean isForeground = false;
	/**
	 * Static, so the back-press window is shared by every instance. A Timer thread resets it,
	 * which makes it the only field here written off the main thread.
	 */
	private static Boolean backPressedOnce = false;
	private List<View> adViews = new ArrayList<View>();
	/**
	 * Cache file names, one per carousel slot. Index i here matches adLogoResIds[i] and the ad at
	 * position i in the server list.
	 */
	private String[] adImageNames = { "ic_ad_logo1.png", "ic_ad_logo2.png",
			"ic_ad_logo3.png" };
	private static int[] adLogoResIds = { R.drawable.ic_ad_logo1,
			R.drawable.ic_ad_logo2, R.drawable.ic_ad_logo3 };
	/**
	 * Caches a non-empty activity list as JSON under ACTINFOLIST and then recomputes ISACTTIME
	 * from it. NEWTIME records when a response last arrived, whether or not it held activities. An
	 * empty or failed result code forces ISACTTIME to 0.
	 */
	private ResponseCallback<ActInfoList> actInfoCallback = new ResponseCallback<ActInfoList>() {
		@Override
		public void onSuccess(ActInfoList response) {
			if (response.actInfoList != null && response.actInfoList.size() > 0
					&& "000000".equals(response.resultCode + "")) {
				String json = new Gson().toJson(response.actInfoList);
				PrefUtils.put(MainActivity.this, "ACTINFOLIST", json);
				long newTime = System.currentTimeMillis();
				PrefUtils.put(MainActivity.this, "NEWTIME", newTime + "");
				checkActivityTime(json);
			} else {
				PrefUtils.put(MainActivity.this, "NEWTIME",
						System.currentTimeMillis() + "");
				PrefUtils.put(MainActivity.this, "ISACTTIME", 0);
			}

		}

		@Override
		public void onFailure(Request request, IOException e) {
			ToastUtils.show(MainActivity.this, "网络连接失败，请稍后再试");
		}
	};
	/**
	 * Created on the main thread with no explicit Looper, so it runs on the main looper and is
	 * where carousel views are changed from network callbacks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// what -1 comes from a failed or unsuccessful ad request: each existing view gets its
			// slot's cached file if it is readable, else the bundled drawable for that slot.
			case -1:
				// 加载失败时使用缓存图片，没有缓存则使用默认图片
				for (int i = 0; i < adViews.size(); i++) {
					ImageView iv = (ImageView) adViews.get(i);
					Bitmap bitmap = BitmapSaver.readBitmap(adImageNames[i]);
					if (bitmap != null) {
						iv.setBackground(new BitmapDrawable(bitmap));
					} else {
						iv.setBackground(getResources().getDrawable(
								adLogoResIds[i]));
					}
				}
				adScroll.startScroll();
				break;
			// what 0 carries the bitmap list built in loadAdImages. The views are updated before
			// refreshViews so the carousel and its indicator rebuild from the new images.
			case 0:
				List<Bitmap> bitmapList = (ArrayList<Bitmap>) msg.obj;
				setAdBitmaps(bitmapList);
				adScroll.refreshViews(adViews, adIndicatorLayout,
						R.layout.ad_bottom_item);
				adScroll.startScroll();
				break;
			default:
				break;
			}
		}
	};

	/** 将广告图片设置到轮播视图中 */
	private void setAdBitmaps(List<Bitmap> bitmapList) {
		// Reuses existing views by index and creates views only past the current count. With 2
		// bitmaps and 3 views, views 0 and 1 change and view 2 keeps its previous image.
		for (int i = 0; i < bitmapList.size(); i++) {
			ImageView imageView = null;
			if (i < adViews.size()) {
				imageView = (ImageView) adViews.get(i);
			} else {
				imageView = createAdImageView();
				adViews.add(imageView);
			}
			imageView.setBackground(new BitmapDrawable(bitmapList.get(i)));
		}
	}

	/** 检查更新版本 */
	private void checkUpdate(final boolean showToast) {
		// Auto popup is off, so the listener below decides what to show. showToast only affects
		// the "no update" case; the wifi and timeout messages appear either way.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				LoadingUtils.dismiss();
				switch (updateStatus) {
				case 0: // has update
					UpdateUtils.showUpdateDialog(activity, updateInfo);
					break;
				case 1: // has no update
					if (showToast) {
						Toast.makeText(activity, "您使用的已经是最新版了", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 2: // none wifi
					Toast.makeText(activity, "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(activity, "检测超时,请重试", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

	/**
	 * Fetches the user's latest bill. The callback switches to the UI thread before touching
	 * views. A null billing with a success code leaves the previous texts in place.
	 */
	private void loadBillingInfo(String loginName) {
		billingService.getLastBill(loginName,
				new ResponseCallback<BillingInfo>() {

					@Override
					public void onFailure(Request arg0, IOException ex) {
						ToastUtils.show(MainActivity.this, "获取数据失败");
					}

					@Override
					public void onSuccess(BillingInfo billingInfo) {
						final LastedBilling billing = billingInfo.billing;
						String resultCode = billingInfo.resultCode + "";
						if ("000000".equals(resultCode.trim())) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (billing != null) {
										feeView.setText("￥" + billing.price);
										if (!TextUtils.isEmpty(billing.parkingName)) {
											parkingNameView
													.setText(billing.parkingName);
										}
										// startTime and endTime hold epoch milliseconds as text.
										// For example, "0" is shown as "1970-01-01 08:00:00  到达"
										// because timeFormat is in GMT+8.
										if (!TextUtils.isEmpty(billing.startTime)) {
											arriveTimeView
													.setText(timeFormat
															.format(new Date(Long
																	.parseLong(billing.startTime)))
															+ "  到达");
										}
										if (!TextUtils.isEmpty(billing.endTime)) {
											leaveTimeView
													.setText(timeFormat
															.format(new Date(Long
																	.parseLong(billing.endTime)))
															+ "  离开");
										}
									}
								}
							});

						} else {
							ToastUtils.show(MainActivity.this, billingInfo.message);
						}
					}
				});
	}

	/** 判断是否有正在进行的活动 */
	private void checkActivityTime(String result) {
		if (result != null) {
			Gson gson = new Gson();
			List<ActInfo> actInfoList = gson.fromJson(result,
					new TypeToken<List<ActInfo>>() {
					}.getType());
			// Each entry sets ISACTTIME until one ongoing activity is found, which ends the loop.
			// An entry with unparsable times leaves the flag as the previous entry set it.
			for (int i = 0; i < actInfoList.size(); i++) {
				try {
					// Unlike timeFormat, this formatter has no zone set, so activity times are
					// read in the device's default zone. Both bounds are inclusive.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					long startTime = formatter.parse(
							actInfoList.get(i).startTime).getTime();
					long endTime = formatter.parse(actInfoList.get(i).endTime)
							.getTime();
					if (actInfoList.get(i).type.equals("10001")
							&& System.currentTimeMillis() >= startTime
							&& System.currentTimeMillis() <= endTime) {
						PrefUtils.put(MainActivity.this, "ISACTTIME", 1);
						break;
					} else {
						PrefUtils.put(MainActivity.this, "ISACTTIME", 0);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else {
			PrefUtils.put(MainActivity.this, "ISACTTIME", 0);
		}
	}

	/**
	 * Must run after setContentView, and before onResume writes into these text views.
	 */
	private void bindViews() {
		parkingLayout = (LinearLayout) findViewById(R.id.ll_paking);
		parkingLayout.setOnClickListener(this);
		billingLayout = (LinearLayout) findViewById(R.id.ll_billing);
		billingLayout.setOnClickListener(this);
		parkingNameView = (TextView) findViewById(R.id.name);
		feeView = (TextView) findViewById(R.id.fee);
		arriveTimeView = (TextView) findViewById(R.id.period_arrive);
		leaveTimeView = (TextView) findViewById(R.id.period_leave);
	}

	private void initAdScroll() {
		adScroll = (MyImgScroll) findViewById(R.id.myvp);
		adIndicatorLayout = (LinearLayout) findViewById(R.id.vb);
		// Placeholders are created first so adViews already holds one view per slot when
		// initScroll receives it.
		loadAdPlaceholders();
		adScroll.initScroll(this, adViews, 4000, adIndicatorLayout,
				R.layout.ad_bottom_item, R.id.ad_item_v,
				R.drawable.dot_focused, R.drawable.dot_normal);
	}

	/**
	 * Builds one image view per bundled logo. Within 24 hours (86,400,000 ms) of ADTIME, a slot
	 * shows its cached file. Otherwise, or when that file cannot be read, the slot starts blank
	 * and loadAdImages is called once for that slot. For example, after 25 hours (90,000,000 ms),
	 * all three slots each trigger a request.
	 */
	private void loadAdPlaceholders() {
		long adTime = PrefUtils.getLong(MainActivity.this, "ADTIME");
		for (int i = 0; i < adLogoResIds.length; i++) {
			ImageView imageView = createAdImageView();
			if (System.currentTimeMillis() - adTime < 24 * 60 * 60 * 1000) {
				Bitmap bitmap = BitmapSaver.readBitmap(adImageNames[i]);
				if (bitmap != null) {
					imageView.setBackground(new BitmapDrawable(bitmap));
				} else {
					loadAdImages();
				}
			} else {
				loadAdImages();
			}
			adViews.add(imageView);
		}
	}

	/**
	 * Every ad view records the click events. Only a click while the carousel is at index 0 opens
	 * ActDetailActivity, with a fixed actId and BACKTYPE 2; other indexes do nothing more.
	 */
	private ImageView createAdImageView() {
		ImageView imageView = new ImageView(this);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.onEvent(MainActivity.this, "event_activity_ad");
				MobclickAgent.onEvent(MainActivity.this, "event_activity_ad");
				final int index = adScroll.getCurIndex();
				switch (index) {
				case 0:
					Intent intent = new Intent(activity,
							ActDetailActivity.class);
					intent.putExtra("actId",
							"63c5645d35744e228612ad56d2f66af6");
					intent.putExtra("BACKTYPE", 2);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	/** 开启定位 */
	private void startLocation() {
		PasApplication application = (PasApplication) getApplication();
		LocationClient mLocationClient = application.locationClient;
		// The callback is registered before start so the first fix reaches onLocationReceived. A
		// scan span of 1000 ms makes the client report repeatedly, with bd09ll coordinates and an
		// address.
		application.setCallback(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setNeedDeviceDirect(true);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * A null or empty TOKEN counts as signed out: LoginActivity is opened and false is returned,
	 * so callers skip their own navigation.
	 */
	private boolean checkLogin() {
		String myToken = PrefUtils.getString(getBaseContext(), "TOKEN");
		boolean rst = true;
		if (TextUtils.isEmpty(myToken)) {
			startActivity(new Intent(getBaseContext(), LoginActivity.class));
			rst = false;
		} else {
			rst = true;
		}
		return rst;
	}

	/** 退出程序 */
	private void exitApp() {
		if (!backPressedOnce) {
			backPressedOnce = true;
			Toast.makeText(MainActivity.this, "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					backPressedOnce = false;
				}
			}, 2000);
		} else {
			MainActivity.this.finish();
			System.exit(0);
		}
	}

	private void openMyActivity() {
		if (checkLogin()) {
			startActivity(new Intent(MainActivity.this, MyActivity.class));
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	private void openBillingActivity() {
		if (checkLogin()) {
			startActivity(new Intent(MainActivity.this, BillingActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Unlike the billing and user pages, this one opens without a login check.
	 */
	private void openParkingActivity() {
		startActivity(new Intent(MainActivity.this, ParkingActivity.class));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/** 设置标题栏并添加menu图标 */
	public void setupActionBar(ActionBar actionBar, Context context) {
		PrefUtils.getString(this, "TOKEN");
		PrefUtils.getString(this, "LOGIN_NAME");
		PrefUtils.getInt(context, "ISNEWUSER");
		PrefUtils.getInt(context, "ISCAR");
		PrefUtils.getInt(context, "ISBANK");
		PrefUtils.getInt(context, "ISACTTIME");
		actionBar.setCustomView(R.layout.parking_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		View view = actionBar.getCustomView();
		ImageView iv_act_tips = (ImageView) view.findViewById(R.id.iv_act_tips);
		ImageView iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		balanceView = (TextView) view.findViewById(R.id.tv_balance);
		CheckBox cb_mode = (CheckBox) view.findViewById(R.id.cb_parking_mode);
		balanceView.setVisibility(View.GONE);
		tv_title.setText("PAS宝");
		iv_menu.setOnClickListener(this);
		cb_mode.setVisibility(View.GONE);
		iv_act_tips.setVisibility(View.GONE);
		iv_menu.setVisibility(View.VISIBLE);
		iv_menu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ic_bg_user));
	}

	@Override
	public void onLocationReceived(BDLocation location) {
		if (location != null) {
			if (locationPending) {
				locationPending = false;
				PrefUtils.put(this, "city", location.getCity());
				PrefUtils.put(this, "latitude",
						String.valueOf(location.getLatitude()));
				PrefUtils.put(this, "longitude",
						String.valueOf(location.getLongitude()));
			}
		}
	}

	/**
	 * Queries the balance with the fixed account type "101". On a success code, the amount is
	 * stored under BALANCE before the title bar text is updated on the UI thread. Any other code
	 * shows the server message.
	 */
	public void loadBalance(final String loginName) {
		balanceService.queryBalance(loginName, "101",
				new ResponseCallback<Balance>() {

					@Override
					public void onFailure(Request arg0, IOException ex) {
						ToastUtils.show(MainActivity.this, "获取数据失败");
					}

					@Override
					public void onSuccess(final Balance balance) {
						String resultCode = balance.resultCode + "";
						if ("000000".equals(resultCode.trim())) {
							// 将余额保存到preference
							PrefUtils.put(MainActivity.this, "BALANCE",
									balance.amount);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									balanceView.setText("余额￥"
											+ balance.amount);
								}
							});
						} else {
							ToastUtils.show(MainActivity.this, balance.message);
						}
					}
				});
	}

	/** 加载广告图片 */
	public void loadAdImages() {
		adApi.getAdImages(adPosition, new ResponseCallback<ADimgList>() {
			private BitmapLoader bitmapLoader = new BitmapLoader();

			@Override
			public void onSuccess(ADimgList response) {
				if ("000000".equals(response.resultCode)) {
					List<ADImg> adImgList = response.adImgList;
					if (adImgList != null && adImgList.size() > 0) {
						List<Bitmap> bitmapList = new ArrayList<Bitmap>();
						// As many ads as there are named slots are loaded.
						for (int i = 0; i < adImgList.size() && i < adImageNames.length; i++) {
							String url = adImgList.get(i).img;
							Bitmap bitmap = bitmapLoader.loadBitmap(url);
							if (bitmap != null) {
								String name = adImageNames[i];
								LogUtil.log("ad_img", "imgUrl:" + url + "- fileName:"
										+ name);
								// Each ad is saved under its slot's name, which the -1 fallback
								// and loadAdPlaceholders read. The slot index follows the position
								// in the server list, even when an earlier bitmap failed to load.
								BitmapSaver.saveBitmap(bitmap, name);
								bitmapList.add(bitmap);
							}
						}
						if (bitmapList.size() > 0) {
							Message initMsg = new Message();
							initMsg.obj = bitmapList;
							initMsg.what = 0;
							handler.sendMessage(initMsg);
							PrefUtils.put(MainActivity.this, "ADTIME",
									System.currentTimeMillis());
						}
					}
				} else {
					handler.sendEmptyMessage(-1);
					ToastUtils.show(MainActivity.this, response.message);
				}
			}

			@Override
			public void onFailure(Request request, IOException ex) {
				handler.sendEmptyMessage(-1);
				ToastUtils.show(MainActivity.this, "网络连接失败，请稍后再试");
			}
		});
	}

	/**
	 * Dispatches by view id. iv_menu lives in the action bar view from setupActionBar, not in the
	 * content layout.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_paking:
			openParkingActivity();
			MobclickAgent.onEvent(this, "event_parking");
			EventTracker.onEvent(this, "event_parking");
			break;
		case R.id.ll_billing:
			openBillingActivity();
			MobclickAgent.onEvent(this, "event_billing");
			EventTracker.onEvent(this, "event_billing");
			break;
		case R.id.iv_menu:
			openMyActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content layout must be set before initAdScroll and bindViews look up their views.
		setContentView(R.layout.activity_main3);
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		activity = this;
		PushManager.getInstance().initialize(getApplicationContext());
		setupActionBar(getActionBar(), this);
		checkUpdate(false);
		startLocation();
		initAdScroll();
		bindViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
		}
		return false;
	}

	@Override
	protected void onPause() {
		MainActivity.isForeground = false;
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// Resumes the carousel that onStop halted, so it only scrolls while the screen is visible.
		adScroll.restartScroll();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		MainActivity.isForeground = true;
		PushManager.getInstance().initialize(getApplicationContext());
		String loginName = PrefUtils.getString(getApplicationContext(), "LOGIN_NAME");
		String token = PrefUtils.getString(this, "TOKEN");
		long adTime = PrefUtils.getLong(MainActivity.this, "ADTIME");
		// Refreshes ads when the last successful download is more than 24 hours old, so returning
		// to the screen can update images without a restart.
		if (System.currentTimeMillis() - adTime > 24 * 60 * 60 * 1000) {
			loadAdImages();
		}
		// A token means signed in: the balance is shown and both balance and bill are reloaded on
		// every resume. Otherwise the bill texts are cleared so a signed-out user sees no earlier
		// data.
		if (!TextUtils.isEmpty(token)) {
			balanceView.setVisibility(View.VISIBLE);
			loadBalance(loginName);
			loadBillingInfo(loginName);
		} else {
			balanceView.setVisibility(View.GONE);
			parkingNameView.setText("");
			feeView.setText("");
			arriveTimeView.setText("");
			leaveTimeView.setText("");
		}
		Log.d("alias", "loginName:" + loginName);
		super.onResume();
		// The tracker alias is set only for a non-empty login name.
		if (!TextUtils.isEmpty(loginName)) {
			EventTracker.setAlias(this, loginName);
		}
		EventTracker.onResume(MainActivity.this);
	}

	@Override
	protected void onStop() {
		adScroll.stopScroll();
		super.onStop();
	}
}
