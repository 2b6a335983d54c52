/*
 * Lets the user bind a licence plate to the account stored under LOGIN_NAME. A dialog with two
 * linked wheels picks the province and area-code prefix shown on regionButton, and the typed
 * remainder is appended to it. addCar sends the plate through CarApi; on success the Car is stored
 * through CarDao and the ISCAR preference is set. joinType, read from the launching intent,
 * decides whether leaving returns to MainActivity with the back stack cleared or just closes this
 * screen. A second path, driven by messageHandler, creates a pay order through BankCardApi and
 * runs the card fast-pay flow; once paid it sets ISBANK and shows a completion dialog that opens
 * ActDetailActivity.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.cardpay.fastpay.callback.FastPayCallback;
import com.fentenix.cardpay.flow.CardPayFlow;
import com.fentenix.pas.R;
import com.fentenix.pas.api.BankCardApi;
import com.fentenix.pas.api.CarApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.BaseResponse;
import com.fentenix.pas.api.model.Car;
import com.fentenix.pas.api.model.PayOrder;
import com.fentenix.pas.db.dao.CarDao;
import com.fentenix.pas.utils.CarRegionData;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.LoadingUtils;
import com.fentenix.pas.utils.ToastUtils;
import com.fentenix.pas.view.LoadingDialog;
import com.fentenix.pas.wheelwidget.WheelArrayAdapter;
import com.fentenix.pas.wheelwidget.WheelChangedListener;
import com.fentenix.pas.wheelwidget.WheelView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.sql.SQLException;

public class ActAddCarActivity extends BaseActivity implements View.OnClickListener {
	private Button okButton;
	private Button addCarButton;
	private TextView infoText;
	private Button regionButton;
	private EditText carNumInput;
	private EditText engineNumLast4Input;
	private EditText vinLast6Input;
	private WheelView regionWheel;
	private WheelView charWheel;
	private TextView noCarText;
	private Context context;
	/**
	 * Used only by the pay-order path; addCar shows and hides its progress through LoadingUtils
	 * instead.
	 */
	private LoadingDialog loadingDialog = new LoadingDialog();
	/**
	 * Read from the JOINTYPE extra in onCreate. After a successful bind, 1 returns to MainActivity
	 * and any other value just finishes; on Back, 1 returns to MainActivity, 2 finishes and other
	 * values do nothing.
	 */
	private int joinType;
	private CarApi addCarApi = new CarApi();
	private CarDao carDao;
	/**
	 * Filled by addCar just before the request and read by addCarCallback to insert the row, so
	 * the callback relies on addCar having run first.
	 */
	private Car car;
	/**
	 * Two-element working copy of the pick shown in the picker header: [0] is the province text
	 * and [1] the area code.
	 */
	private String[] selectedCarInfo;
	/**
	 * Index into CarRegionData.provinces and the first dimension of cityCodes; the wheel listeners
	 * update it live while the picker is open, and its start value chooses the default prefix
	 * shown by initViews.
	 */
	private int currentRegionIndex = 25;// 当前选择的省份索引
	/**
	 * Index into cityCodes[currentRegionIndex]; the wheel listeners clamp it to that row's last
	 * entry.
	 */
	private int currentCharIndex = 1;// 当前选择的地区后续字索引
	/**
	 * True while the picker is being built: it makes showCarNumPicker attach the area wheel's
	 * adapter and listener, and stops the province listener from rebuilding the area wheel during
	 * the scroll to the saved position. Cleared at the end of showCarNumPicker and set again by
	 * the OK button.
	 */
	private boolean initialLoad = true;

	/**
	 * Installs the shared custom action bar layout, blanks its title and hides its back button.
	 */
	private void initActionBar() {
		android.app.ActionBar bar = getActionBar();
		bar.setCustomView(R.layout.common_actionbar);
		bar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		View mView = bar.getCustomView();
		Button backButton = (Button) mView.findViewById(R.id.bt_back);
		TextView titleView = (TextView) mView.findViewById(R.id.tv_title);
		titleView.setText("");
		backButton.setVisibility(View.GONE);
	}

	/**
	 * Looks up views from activity_act_addcar, so it must run after setContentView; the region
	 * button starts with the prefix at the default indices, provinces[25] followed by
	 * cityCodes[25][1].
	 */
	private void initViews() {
		regionButton = (Button) findViewById(R.id.bt_car_region);
		noCarText = (TextView) findViewById(R.id.tv_no_car);
		// Draws the no-car text underlined so it reads as a link.
		noCarText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		carNumInput = (EditText) findViewById(R.id.et_car_num);
		addCarButton = (Button) findViewById(R.id.bt_add_car);
		vinLast6Input = (EditText) findViewById(R.id.et_vin_last6);
		engineNumLast4Input = (EditText) findViewById(R.id.et_engine_num_last4);
		// 在button上显示当前选择的车牌号信息
		regionButton.setText(CarRegionData.provinces[currentRegionIndex]
				+ CarRegionData.cityCodes[currentRegionIndex][currentCharIndex]);
	}

	/**
	 * Routes the three tappable views to onClick, which dispatches on view id.
	 */
	private void bindListeners() {
		regionButton.setOnClickListener(this);
		addCarButton.setOnClickListener(this);
		noCarText.setOnClickListener(this);
	}

	/**
	 * 提示
	 */
	private void showUnbindWarning() {
		// The positive button goes to MainActivity, reusing an existing instance through
		// CLEAR_TOP|SINGLE_TOP, and finishes this screen; the negative button only closes the
		// dialog, so the user stays on the form.
		new AlertDialog.Builder(ActAddCarActivity.this)
				.setTitle("")
				.setMessage(
						"不绑定车牌将无法使用赠送的金额！")
				.setPositiveButton(
						"",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Intent intent = new Intent();
								intent.setClass(ActAddCarActivity.this,
										MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
								finish();
							}
					}).setNegativeButton("那还是绑定吧！", null).show();
	}

	/**
	 * 显示车牌号选择对话框，其中有两个滚轮：省份和地区字母
	 */
	private void showCarNumPicker() {
		// Seeds the working pick from the saved indices, so the header starts from what
		// regionButton last showed.
		selectedCarInfo = new String[2];
		selectedCarInfo[0] = CarRegionData.provinces[currentRegionIndex];
		selectedCarInfo[1] = CarRegionData.cityCodes[currentRegionIndex][currentCharIndex];
		final AlertDialog dialog = new AlertDialog.Builder(ActAddCarActivity.this)
				.create();
		// Back and outside touches can't cancel the dialog, so the OK button is the only way out
		// and the only place initialLoad is reset to true for the next opening.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The content view is set on the dialog's window after show(), and the wheels are looked
		// up from that window rather than from the activity.
		Window window = dialog.getWindow();
		window.setContentView(R.layout.select_carnum);
		regionWheel = (WheelView) window.findViewById(R.id.car_region_select);// 省
		charWheel = (WheelView) window.findViewById(R.id.car_char_select);// 区域
		infoText = (TextView) window.findViewById(R.id.info);
		okButton = (Button) window.findViewById(R.id.ok);
		infoText.setText(regionButton.getText());
		Log.d("carRegionInfoArr2", "currentCarRegionInfo1: " + currentRegionIndex
				+ " currentCarRegionInfo2:" + currentCharIndex);
		// Builds the area wheel for the saved province; because OK resets initialLoad, each newly
		// opened dialog window takes this branch.
		if (initialLoad) {
			// 区域
			charWheel.setVisibleItems(5);
			charWheel.setAdapter(new WheelArrayAdapter<String>(
					CarRegionData.cityCodes[currentRegionIndex]));
			charWheel
					.addChangingListener(new WheelChangedListener() {
						@Override
						public void onChanged(WheelView wheel, int oldValue,
										   int newValue) {
							// Clamps the index to the row's last entry; e.g. a row of 7 codes with
							// newValue 9 gives currentCharIndex 6.
							if (newValue < CarRegionData.cityCodes[currentRegionIndex].length) {
								currentCharIndex = newValue;
							} else {
								currentCharIndex = CarRegionData.cityCodes[currentRegionIndex].length - 1;
							}
							// Rewrites only the area half of the header, keeping the province
							// half.
							selectedCarInfo[1] = CarRegionData.cityCodes[currentRegionIndex][currentCharIndex];
							String str = selectedCarInfo[0]
									+ selectedCarInfo[1];
							infoText.setText(str);
						}

					});
			// 滚动到初始位置
			charWheel.setCurrentItem(currentCharIndex);
		}

		// 省
		regionWheel.setVisibleItems(5); // 当前为5
		regionWheel.setAdapter(new WheelArrayAdapter<String>(CarRegionData.provinces));
		// 省滚轮改变监听
		regionWheel
				.addChangingListener(new WheelChangedListener() {
					@Override
					public void onChanged(final WheelView wheel, int oldValue,
										   final int newValue) {
						// Ignores changes reported while initialLoad is set, so the initial scroll
						// to the saved province doesn't replace the saved area index with the row
						// midpoint.
						if (initialLoad) {
							return;
						}
						Log.d("carRegion", "newValue: " + CarRegionData.provinces[newValue]);
						Log.d("carRegion", "oldValue: " + CarRegionData.provinces[oldValue]);
						selectedCarInfo[0] = CarRegionData.provinces[newValue];
						String str = selectedCarInfo[0] + selectedCarInfo[1];
						infoText.setText(str);

						currentRegionIndex = newValue;
						if (newValue > CarRegionData.cityCodes.length) {
							currentRegionIndex = CarRegionData.cityCodes.length - 1;
						} else {
							currentRegionIndex = newValue;
						}
						// Swaps the area wheel's contents for the new province's row of codes.
						charWheel.setVisibleItems(5);
						charWheel
								.setAdapter(new WheelArrayAdapter<String>(
										CarRegionData.cityCodes[currentRegionIndex]));
						charWheel
								.addChangingListener(new WheelChangedListener() {
									@Override
									public void onChanged(WheelView charView, int oldCharValue,
													   int newCharValue) {

										if (newCharValue < CarRegionData.cityCodes[newValue].length) {
											currentCharIndex = newCharValue;
										} else {
											currentCharIndex = CarRegionData.cityCodes[currentRegionIndex].length - 1;
										}
										selectedCarInfo[1] = CarRegionData.cityCodes[currentRegionIndex][currentCharIndex];
										String str = selectedCarInfo[0] + selectedCarInfo[1];
										infoText.setText(str);
										Log.d("carRegionInfoArr2", "newValueArr2: " + newCharValue
												+ "  currentCarRegionInfo2:" + currentCharIndex);

									}

								});
						// After a province change the area choice restarts at the row midpoint by
						// integer division, e.g. a row of 5 codes gives index 2, the third entry.
						currentCharIndex = CarRegionData.cityCodes[currentRegionIndex].length / 2;
						charWheel.setCurrentItem(currentCharIndex);
					}
				});
		// 滚动到初始位置
		regionWheel.setCurrentItem(currentRegionIndex);
		// Cleared only after the scroll to the saved province, so from here on user scrolls
		// rebuild the area wheel.
		initialLoad = false;
		// 选择确定按钮
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copies the header text, not the indices, onto regionButton; addCar later reads
				// the prefix from that button text.
				regionButton.setText(infoText.getText());
				dialog.dismiss();
				initialLoad = true;
			}
		});
	}

	/**
	 * The plate is the trimmed button prefix plus the trimmed typed part, e.g. a two-character
	 * prefix and input " 12345 " give a seven-character plate. Only the typed part is checked for
	 * emptiness; the engine and VIN digits are sent untrimmed and unchecked.
	 */
	private void addCar() {
		String accountName = PrefUtils.getString(context, "LOGIN_NAME");
		String carNumStr = regionButton.getText().toString().trim()
				+ carNumInput.getText().toString().trim();
		if (TextUtils.isEmpty(carNumInput.getText().toString().trim())) {
			// 如果车牌号为空，显示错误消息
			Toast.makeText(context, "车牌号不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else {
			LoadingUtils.show(context);
			// Kept in a field so addCarCallback can insert the same plate and account after the
			// server accepts them.
			car = new Car();
			car.carNum = carNumStr;
			car.account = accountName;
			addCarApi.addCar(accountName, carNumStr,
					engineNumLast4Input.getText().toString(),
					vinLast6Input.getText().toString(), addCarCallback);
		}
	}

	/**
	 * A trimmed resultCode of 000000 counts as success: the row is inserted, ISCAR is set to 1 and
	 * the screen exits as joinType directs. Any other code shows the server message and keeps the
	 * form open.
	 */
	private ResponseCallback<BaseResponse> addCarCallback = new ResponseCallback<BaseResponse>() {
		@Override
		public void onSuccess(BaseResponse response) {
			LoadingUtils.dismiss();
			Log.d("response", "添加车辆response.resultCode: " + response.resultCode);
			if ("000000".equals(response.resultCode.trim())) {
				// 添加到数据库
				try {
					// A database error is only printed; the bind still counts as done for ISCAR
					// and for navigation.
					carDao.create(car);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// 记录已绑定车牌
				if (PrefUtils.getInt(context, "ISCAR") == 0) {
					PrefUtils.putInt(context, "ISCAR", 1);
				}
				ToastUtils.show(ActAddCarActivity.this, "");
				if (joinType == 1) {
					Intent intent = new Intent();
					intent.setClass(ActAddCarActivity.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				} else {
					finish();
				}
			} else {
				ToastUtils.show(ActAddCarActivity.this, response.message);
			}
		}

		@Override
		public void onFailure(Request request, IOException e) {
			LoadingUtils.dismiss();
			ToastUtils.show(ActAddCarActivity.this, "");
		}
	};

	/**
	 * On a 000000 result with a non-empty payParam, hands payParam to the card fast-pay flow and
	 * leaves loadingDialog up for payListener to dismiss; otherwise dismisses it and shows the
	 * server message.
	 */
	private ResponseCallback<PayOrder> payOrderCallback = new ResponseCallback<PayOrder>() {
		@Override
		public void onSuccess(PayOrder response) {
			final String message = response.message;
			// Appending an empty string compares the code's string form, so a null code becomes
			// the text null and falls to the else branch.
			if (("000000".equals(response.resultCode + ""))
					&& !TextUtils.isEmpty(response.payParam)) {
				CardPayFlow.startFastPay(ActAddCarActivity.this, "",
						response.payParam, payListener);
			} else {
				loadingDialog.dismiss();
				// The toast is posted through runOnUiThread, so it runs on the main thread
				// whichever thread delivers this callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ActAddCarActivity.this, message,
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
					Toast.makeText(ActAddCarActivity.this,
							"", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	};
	// 回调监听
	FastPayCallback payListener = new FastPayCallback() {
		@Override
		public void onPaySuccess() {
			// Records ISBANK=1, then sends message 1 to messageHandler to show the completion
			// dialog; failure and cancel below only close the loading dialog.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ActAddCarActivity.this, "",
							Toast.LENGTH_SHORT).show();
					// 成功后设置绑定银行卡标签为1，并不再请求绑卡
					PrefUtils.putInt(context, "ISBANK", 1);
					messageHandler.sendEmptyMessage(1);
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
	/**
	 * Message 0 starts createPayOrder; message 1 shows the completion dialog, whose button opens
	 * ActDetailActivity with BACKTYPE 1 and finishes this screen; other codes are ignored.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0: // 开启创建订单的流程
					createPayOrder();
					break;
				case 1:
					new AlertDialog.Builder(
							ActAddCarActivity.this)
							.setTitle("")
							.setMessage(
									"您已经完成活动的所有内容,敬请关注后续活动!")
							.setNegativeButton(
									"",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// 跳转到活动详情页并关闭当前页面
											Intent intent = new Intent();
											intent.setClass(ActAddCarActivity.this,
													ActDetailActivity.class);
											intent.putExtra("actId", "");
											intent.putExtra("BACKTYPE", 1);
											startActivity(intent);
											finish();
										}
									}).show();
					break;

				default:
					break;
			}

		}
	};

	/**
	 * Reads the account from LOGIN_NAME, shows loadingDialog and requests a pay order with fixed
	 * arguments; the result arrives in payOrderCallback.
	 */
	private void createPayOrder() {
		String accountName = PrefUtils.getString(ActAddCarActivity.this,
				"LOGIN_NAME");
		loadingDialog.show(ActAddCarActivity.this, "");
		BankCardApi bankCardApi = new BankCardApi();
		bankCardApi.payOrder("0", accountName, "2", "6", "1",
				payOrderCallback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_car_region: // 弹出选择框
				showCarNumPicker();
				break;
			case R.id.bt_add_car: // 将车辆号码添加到列表
				addCar();
				break;
			case R.id.tv_no_car: // 提示不绑定车牌将无法使用彩金
				showUnbindWarning();
				break;
			case R.id.bt_back:
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() returns null when the launching intent carries no extras, so every start
		// must supply them, as ActDetailActivity does with JOINTYPE 2.
		joinType = getIntent().getExtras().getInt("JOINTYPE");
		context = this;
		setContentView(R.layout.activity_act_addcar);
		try {
			// getDbHelper comes from BaseActivity; an SQLException here is only printed.
			carDao = new CarDao(getDbHelper());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Runs after setContentView because initViews and bindListeners look up views in the
		// inflated layout.
		initActionBar();
		initViews();
		bindListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With joinType 1, Back returns to MainActivity; with 2 it just finishes; other joinType
		// values do nothing here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (joinType == 1) {
				Intent intent = new Intent();
				intent.setClass(ActAddCarActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
			if (joinType == 2) {
				finish();
			}

		}
		// Returns false in every case, so the key is reported as not handled.
		return false;
	}
}
