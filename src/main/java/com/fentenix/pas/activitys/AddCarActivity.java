/*
 * Lets the user register a vehicle: a plate prefix made of a region and a letter is picked on two
 * wheels in a dialog, the rest of the plate is typed, and the whole plate is sent to CarApi.
 * regionIndex, charIndex, carNumParts and initialSelect are shared by the dialog's listeners and
 * survive between openings, so the dialog reopens on the last choice. submitCar keeps the pending
 * Car in a field, and addCarCallback saves it to the local database on success. A duplicate reply
 * instead reveals the VIN and engine-number fields, which the next submission sends along.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.analytics.EventTracker;
import com.fentenix.pas.R;
import com.fentenix.pas.api.CarApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.BaseResponse;
import com.fentenix.pas.api.model.Car;
import com.fentenix.pas.db.dao.CarDao;
import com.fentenix.pas.utils.CarRegionData;
import com.fentenix.pas.utils.LoadingUtils;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.ToastUtils;
import com.fentenix.pas.wheelwidget.WheelArrayAdapter;
import com.fentenix.pas.wheelwidget.WheelChangedListener;
import com.fentenix.pas.wheelwidget.WheelView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.sql.SQLException;

public class AddCarActivity extends BaseActivity implements View.OnClickListener {

	private Button regionButton;
	private EditText carNumEdit, vinEdit, engineEdit;
	private Button addButton;
	private LinearLayout vinLayout, engineLayout,rootLayout;
	private Context context;
	private CarApi carApi = new CarApi();
	private Car car;

	private CarDao carDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_addcar);
		// If the DAO cannot be created the exception is only printed and the screen still opens.
		try {
			carDao = new CarDao(getDbHelper());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		initActionBar();
		initViews();
		bindListeners();
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.common_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		View customNav = actionBar.getCustomView();

		Button back = (Button) customNav.findViewById(R.id.bt_back);
		TextView title = (TextView) customNav.findViewById(R.id.tv_title);
		title.setText("添加车辆");
		back.setOnClickListener(this);
	}

	private void initViews() {
		rootLayout = (LinearLayout) this.findViewById(R.id.ll_addcar);
		regionButton = (Button) this.findViewById(R.id.bt_car_region);
		carNumEdit = (EditText) this.findViewById(R.id.et_car_num);
		addButton = (Button) this.findViewById(R.id.bt_add_car);
		vinEdit = (EditText) this.findViewById(R.id.et_vin_last6);
		vinLayout = (LinearLayout) this.findViewById(R.id.ll_vin_last6_widget);
		engineLayout = (LinearLayout) this
				.findViewById(R.id.ll_engine_num_last4_widget);
		engineEdit = (EditText) this.findViewById(R.id.et_engine_num_last4);
		// The button text is the plate prefix that submitCar reads later; regionIndex and
		// charIndex already hold their initial values here because field initialisers run before
		// onCreate.
		regionButton.setText(CarRegionData.regionNames[regionIndex] + CarRegionData.charNames[regionIndex][charIndex]);
	}

	private void bindListeners() {
		regionButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	// 保存当前车牌的地区索引
	private int regionIndex = 25;
	// 保存当前车牌的字母索引
	private int charIndex = 1;

	private WheelView regionWheel;
	private WheelView charWheel;
	private TextView previewText;
	private Button okButton;
	private String[] carNumParts;
	/**
	 * True while the dialog is being set up, which keeps the region wheel's listener from acting;
	 * the OK button sets it back to true for the next opening.
	 */
	private boolean initialSelect = true;

	private void showCarNumDialog() {
		// Rebuilt from the saved indices on every opening so it matches the prefix shown on the
		// button.
		carNumParts = new String[2];
		carNumParts[0] = CarRegionData.regionNames[regionIndex];
		carNumParts[1] = CarRegionData.charNames[regionIndex][charIndex];

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// Neither back nor an outside tap closes the dialog, so OK is its only exit and the only
		// place initialSelect is restored.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.select_carnum);

		regionWheel = (WheelView) window.findViewById(R.id.car_region_select);
		charWheel = (WheelView) window.findViewById(R.id.car_char_select);
		previewText = (TextView) window.findViewById(R.id.info);
		okButton = (Button) window.findViewById(R.id.ok);

		previewText.setText(regionButton.getText());
		Log.d("carRegionInfoArr2", "currentCarRegionInfo1: " + regionIndex
				+ " currentCarRegionInfo2:" + charIndex);
		if (initialSelect) {
			charWheel.setVisibleItems(5);
			charWheel
					.setAdapter(new WheelArrayAdapter<String>(
							CarRegionData.charNames[regionIndex]));
			charWheel.addChangedListener(new WheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Clamps to the last letter when the wheel reports an index past this region's
					// array; with 5 letters, an index of 7 gives charIndex 4.
					if (newValue < CarRegionData.charNames[regionIndex].length) {
						charIndex = newValue;
					} else {
						charIndex = CarRegionData.charNames[regionIndex].length - 1;
					}
					carNumParts[1] = CarRegionData.charNames[regionIndex][charIndex];
					String carNum = carNumParts[0] + carNumParts[1];
					previewText.setText(carNum);
				}
			});
			charWheel.setCurrentItem(charIndex);
		}

		regionWheel.setVisibleItems(5);
		regionWheel
				.setAdapter(new WheelArrayAdapter<String>(
						CarRegionData.regionNames));
		regionWheel.addChangedListener(new WheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, final int newValue) {
				// Changes reported while initialSelect is true, as during setup, are ignored.
				if (!initialSelect) {
					Log.d("carRegion", "newValue: " + CarRegionData.regionNames[newValue]);
					Log.d("carRegion", "oldValue: " + CarRegionData.regionNames[oldValue]);
					carNumParts[0] = CarRegionData.regionNames[newValue];
					String carNum = carNumParts[0] + carNumParts[1];
					previewText.setText(carNum);

					// 当前车牌区域的索引
					regionIndex = newValue;
					// Uses the last index of charNames when the new index is larger than its
					// length, and the new index otherwise.
					if (newValue > CarRegionData.charNames.length) {
						regionIndex = CarRegionData.charNames.length - 1;
					} else {
						regionIndex = newValue;
					}

					// The letter wheel gets the new region's letters and a listener that reads
					// from them.
					charWheel.setVisibleItems(5);
					charWheel.setAdapter(new WheelArrayAdapter<String>(
							CarRegionData.charNames[regionIndex]));
					charWheel.addChangedListener(new WheelChangedListener() {
						@Override
						public void onChanged(WheelView wheel, int oldValue2,
								int newValue2) {
							if (newValue2 < CarRegionData.charNames[newValue].length) {
								charIndex = newValue2;
							} else {
								charIndex = CarRegionData.charNames[regionIndex].length - 1;
							}
							carNumParts[1] = CarRegionData.charNames[regionIndex][charIndex];
							String carNum = carNumParts[0]
									+ carNumParts[1];
							previewText.setText(carNum);
							Log.d("carRegionInfoArr2", "newValueArr2: " + newValue2
									+ "  currentCarRegionInfo2:" + charIndex);
						}
					});

					// Each region change puts the letter wheel in the middle of the new list; a
					// region with 9 letters gives 9 / 2 = 4.
					charIndex = CarRegionData.charNames[regionIndex].length / 2;
					charWheel.setCurrentItem(charIndex);

				}
			}
		});
		regionWheel.setCurrentItem(regionIndex);
		// From here on, scrolling the region wheel updates the preview and rebuilds the letter
		// wheel.
		initialSelect = false;

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the preview text is copied back, because the listeners already updated the
				// indices as the wheels moved.
				regionButton.setText(previewText.getText());
				dialog.dismiss();
				initialSelect = true;
			}

		});
	}

	private ResponseCallback<BaseResponse> addCarCallback = new ResponseCallback<BaseResponse>() {

		@Override
		public void onSuccess(BaseResponse response) {
			LoadingUtils.dismiss();
			Log.d("response", "添加车辆response.resultCode: " + response.resultCode);
			// The result code is trimmed before comparison: "000000" saves the car locally,
			// "400005" goes to duplicateHandler and any other code shows the server's message.
			if (("000000").equals(response.resultCode.trim())) {
				try {
					// Saves the Car built in submitCar; a database error is only printed, and the
					// success toast and finish still follow.
					carDao.create(car);
				} catch (final SQLException e) {
					e.printStackTrace();
				}
				// Sets the ISCAR flag that ActListActivity's action bar reads, writing it only
				// while it is still 0.
				int hasCar = PrefUtils.getInt(context, "ISCAR");
				if (hasCar == 0) {
					PrefUtils.putInt(context, "ISCAR", 1);
				}
				ToastUtils.show(AddCarActivity.this,
						"添加成功");
				finish();
				// Slides this screen out to the right, the same as the back button in onClick.
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			} else if ("400005".equals(response.resultCode.trim())) {
				duplicateHandler.sendEmptyMessage(0);
			} else {
				ToastUtils.show(AddCarActivity.this, response.message);
			}
		}

		@Override
		public void onFailure(Request request, IOException e) {
			// The loading indicator is dismissed on both outcomes so it does not stay on screen.
			LoadingUtils.dismiss();
			ToastUtils.show(AddCarActivity.this,
					"网络连接失败，请稍后再试");
		}
	};

	/**
	 * Handles message 0 from addCarCallback's duplicate branch; the dialog's buttons have no
	 * listeners and only close it.
	 */
	private Handler duplicateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				new AlertDialog.Builder(AddCarActivity.this)
						.setTitle("车辆验证").setMessage("车辆已存在，继续添加需验证车辆信息")
						.setPositiveButton("确定", null).setNegativeButton("取消", null).show();
				// 软键盘隐藏
				hideKeyboard();
				// Waits for the next layout pass of the root view before showing the VIN and
				// engine rows, and removes itself first so it runs once per duplicate reply.
				rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						vinLayout.setVisibility(View.VISIBLE);
						engineLayout.setVisibility(View.VISIBLE);
					}
				});
				
				
			}
		}
	};

	private void submitCar() {
		// The saved login name is sent with the request and also stored on the Car.
		final String account = PrefUtils.getString(context, "LOGIN_NAME");
		String regionText = regionButton.getText().toString().trim();
		String carNumEditText = carNumEdit.getText().toString().trim();
		// For example, a prefix AB on the region button and 12345 typed gives the plate AB12345.
		String carNumText = regionText + carNumEditText;
		// A blank plate body only shows a toast, with no request sent and car left unchanged.
		if (TextUtils.isEmpty(carNumEdit.getText().toString().trim())) {
			Toast.makeText(context, "车牌号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			LoadingUtils.show(context);
			car = new Car();
			car.carNum = carNumText;
			car.account = account;
			// Engine and VIN text are sent untrimmed and may be empty.
			carApi.addCar(account, carNumText, engineEdit.getText().toString(),
					vinEdit.getText().toString(), addCarCallback);

		}
	}

	private void hideKeyboard(){
		if(this!=null){ 
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			View view = getCurrentFocus();
			// The keyboard is hidden only when a focused view is attached to a window, since its
			// token is needed for the call.
			if (imm != null && view != null  && view.getWindowToken() != null) { 
				imm.hideSoftInputFromWindow(view.getWindowToken(),  
						0);  
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Logs the back-key close event to both analytics services after the default handling.
		MobclickAgent.onEvent(AddCarActivity.this,
				"event_car_add_key_close");

		EventTracker.onEvent(AddCarActivity.this,
				"event_car_add_key_close");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_car_region:
			showCarNumDialog();
			break;
		case R.id.bt_add_car:
			 submitCar();
			break;
		case R.id.bt_back:
			// The action bar back button logs its own event name, then finishes with the same
			// slide-out animation as a successful add.
			MobclickAgent.onEvent(AddCarActivity.this,
					"event_car_add_ab_close");
			EventTracker.onEvent(AddCarActivity.this,
					"event_car_add_ab_close");
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}

	}

}
