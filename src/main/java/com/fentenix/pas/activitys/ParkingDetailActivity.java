/*
 * Shows one parking lot's details and drives the monthly-subscription flow from that screen.
 * onCreate and onNewIntent read the lot's name, id and distance from the intent.
 * requestParkingDetail then fetches the lot through ParkingApi and posts the reply to the Handler,
 * which fills one of three fee layouts. The subscribe menu item branches on the lot's
 * packageStatus: a lot that can be subscribed leads to a car picker and then to
 * SetupSubscribeActivity with the chosen plate, and a user with no bound card is sent through a
 * card payment whose success re-runs the car step. parkingDetail, carList and returnFromAddCar are
 * shared between these callbacks and onResume.
 */
package com.fentenix.pas.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.cardpay.fastpay.callback.FastPayCallback;
import com.fentenix.cardpay.flow.CardPayFlow;
import com.fentenix.pas.R;
import com.fentenix.pas.api.BankCardApi;
import com.fentenix.pas.api.CarApi;
import com.fentenix.pas.api.ParkingApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.Car;
import com.fentenix.pas.api.model.CarList;
import com.fentenix.pas.api.model.ParkingDetail;
import com.fentenix.pas.api.model.PayOrder;
import com.fentenix.pas.db.dao.CarDao;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.view.LoadingDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkingDetailActivity extends BaseActivity {

	private static final String TAG = ParkingDetailActivity.class.getSimpleName();

	/**
	 * Set only from a detail reply whose resultCode is "000000"; it stays null until then, so the
	 * subscribe action checks it before reading packageStatus.
	 */
	private ParkingDetail.Detail parkingDetail;
	/**
	 * A single dialog instance is reused by every request on this screen, and each response path
	 * dismisses it.
	 */
	private LoadingDialog loadingDialog = new LoadingDialog();
	private AlertDialog alertDialog = null;

	private TextView distanceText;
	private TextView parkingChargeText;

	private TableLayout feeTableStandard1;
	private TableLayout feeTableStandard2;

	private TextView workFirstPeriodText;
	private TextView workFirstPeriodPriceText;
	private TextView workPeriod1Text;
	private TextView workPeriod1PriceText;
	private TextView workPeriod2Text;
	private TextView workPeriod2PriceText;
	
	private TextView holidayFirstPeriodText;
	private TextView holidayFirstPeriodPriceText;
	private TextView holidayPeriodText;
	private TextView holidayPeriodPriceText;
	
	private TextView homeFirstPeriodText;
	private TextView homeFirstPeriodPriceText;
	private TextView homePeriodText;
	private TextView homePeriodPriceText;
	
	private TextView homeMaxPriceText;
	
	private String parkingId;
	
	/**
	 * Cars of the logged-in account, replaced from the local table in loadCarOrders and from the
	 * server in the Handler's case 2; when it is null or empty the subscribe flow fetches from the
	 * server first.
	 */
	private List<Car> carList;
	
	private CarDao carDao;
	
	private String loginName;

	/**
	 * Set just before AddCarActivity opens so that onResume reopens the car picker once on return;
	 * onResume clears it again.
	 */
	private boolean returnFromAddCar = false;
	
	private TextView parkingSpaceCountText;
	private TextView parkingSpaceText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setLogo(R.drawable.ic_devide);
		setContentView(R.layout.activity_parking_detail);
		// The login name keys the local car rows and is also sent as the phone number to the
		// car-list and payment APIs.
		loginName = PrefUtils.getString(this, "LOGIN_NAME");
		parkingSpaceCountText = (TextView) findViewById(R.id.parking_space_count);
		parkingSpaceText = (TextView)findViewById(R.id.parking_space);
		distanceText = (TextView) findViewById(R.id.distance);
		parkingChargeText = (TextView) findViewById(R.id.parking_charge_standart);

		feeTableStandard1 = (TableLayout) findViewById(R.id.layout_fee_stardant_1);
		feeTableStandard2 = (TableLayout) findViewById(R.id.layout_fee_stardant_2);
		workFirstPeriodText = (TextView) findViewById(R.id.work_first_period);
		workFirstPeriodPriceText = (TextView) findViewById(R.id.work_first_period_price);
		workPeriod1Text = (TextView) findViewById(R.id.work_period_1);
		workPeriod1PriceText = (TextView) findViewById(R.id.work_period_1_price);
		workPeriod2Text = (TextView) findViewById(R.id.work_period_2);
		workPeriod2PriceText = (TextView) findViewById(R.id.work_period_2_price);
		holidayFirstPeriodText = (TextView) findViewById(R.id.holiday_first_period);
		holidayFirstPeriodPriceText = (TextView) findViewById(R.id.holiday_first_period_price);
		holidayPeriodText = (TextView) findViewById(R.id.holiday_period);
		holidayPeriodPriceText = (TextView) findViewById(R.id.holiday_period_price);
		homeFirstPeriodText = (TextView)findViewById(R.id.home_first_period);
		homeFirstPeriodPriceText = (TextView)findViewById(R.id.home_first_period_price);
		homePeriodText = (TextView)findViewById(R.id.home_period);
		homePeriodPriceText = (TextView)findViewById(R.id.home_period_price);
		homeMaxPriceText = (TextView)findViewById(R.id.home_max_price);
		
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		parkingId = intent.getStringExtra("parking_id");
		double distance = intent.getDoubleExtra("distance", 0D);
		String cityName = intent.getStringExtra("city");
		Log.d("getIntent", " name： " + name + "  parking_id： " + parkingId + "  distance： " + distance  + "  cityName： " + cityName);
		getActionBar().setTitle(name);
		distanceText.setText(formatDistance(distance));
		requestParkingDetail();
		
		try {
			carDao = new CarDao(getDbHelper());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_parking_detail, menu);
		return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the stored intent so later getIntent calls see the new lot rather
		// than the one the activity was created with.
		setIntent(intent);
		String name = getIntent().getStringExtra("name");
		parkingId = getIntent().getStringExtra("parking_id");
		double distance = getIntent().getDoubleExtra("distance", 0D);
		String cityName = getIntent().getStringExtra("city");
		Log.d("onNewIntent", " name： " + name + "  parking_id： " + parkingId + "  distance： " + distance  + "  cityName： " + cityName);
		getActionBar().setTitle(name);
		distanceText.setText(formatDistance(distance));
		requestParkingDetail();
		// Reloading from the local table here keeps carList in step with the newly shown lot's
		// subscribe flow.
		loadCarOrders();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.action_subscribe:
				if(parkingDetail == null){
					Toast.makeText(ParkingDetailActivity.this,
							"", Toast.LENGTH_SHORT).show();
					break;
				}
				// 0：停车场不支持包月 1：可包月  2：余额不足  3:未绑定支付方式
				int packageStatus = parkingDetail.packageStatus;
				
				// A missing token sends the user to LoginActivity before any status branch runs,
				// so every packageStatus case requires a login.
				String token = PrefUtils.getString(this, "TOKEN");
				
				if(TextUtils.isEmpty(token)){
					Toast.makeText(this, "您未登录，请登录后再操作", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					break;
				}
				
				// With cars already cached, the picker opens directly; otherwise requestCarList
				// fetches them, and the Handler opens the picker only if the reply holds at least
				// one car.
				if(packageStatus == 1){
					if(carList == null || carList.size() == 0){	
						requestCarList();
					} else {
						showCarSelectDialog();
					}
				} else if(packageStatus == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("")
					.setMessage("对不起，该停车场暂时不支持包月，尽请期待");
					builder.setPositiveButton("", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							dialog.dismiss();							}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
					
				} else if(packageStatus == 2) {
					// Positive button opens MyRechargeActivity; negative button only dismisses.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("")
					.setMessage("对不起，您的余额已不足，请充值后再试");
					builder.setPositiveButton("", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							Intent intent = new Intent(ParkingDetailActivity.this, MyRechargeActivity.class);
							startActivity(intent);
							
						}
					}).setNegativeButton("", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							dialog.dismiss();							}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else if(packageStatus == 3) {
					// Positive button calls startPayment to place a card payment order; negative
					// dismisses. A packageStatus value outside 0 to 3 shows nothing at all.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("")
					.setMessage("对不起，您没有绑定银行卡，请先绑定再重试");
					builder.setPositiveButton("", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							startPayment();						}
					}).setNegativeButton("", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							dialog.dismiss();							}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				
				break;
			case android.R.id.home:
				finish();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Created with the default constructor during construction, so it runs on the main thread; the
	 * network callbacks post here instead of touching views. Message 0 is a detail reply, 1 is a
	 * detail failure and 2 is a car-list reply.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0:
				ParkingDetail result = (ParkingDetail) msg.obj;
				if (result != null) {
					// Only "000000" counts as success; any other code toasts the server's message.
					// The loading dialog is dismissed after either case.
					if("000000".equals(result.resultCode)){
						parkingDetail = result.detail;
						if (parkingDetail != null) {
							//可停车数
							if (!TextUtils.isEmpty(parkingDetail.parkingPlaceCount))
								parkingSpaceCountText.setText(parkingDetail.parkingPlaceCount + "");
							
							//剩余车位数
							if(!TextUtils.isEmpty(parkingDetail.surplusParkingPalce))
								parkingSpaceText.setText(parkingDetail.surplusParkingPalce + "");
							
							// Type "1" hides both fee tables and shows only the day price.
							// Otherwise, feeType "1" shows the working-day and weekend table
							// (standard 1), and any other feeType shows the flat table with a
							// daily maximum (standard 2). For example, type "2" with feeType "1"
							// makes table 1 visible.
							if("1".equals(parkingDetail.type)){
								feeTableStandard1.setVisibility(View.GONE);
								feeTableStandard2.setVisibility(View.GONE);
								if("1".equals(parkingDetail.feeType))
								parkingChargeText.setText(parkingDetail.parkingDayPrice					);
								else {
									parkingChargeText.setText(parkingDetail.parkingDayPrice					
											);
								}
							} else if ("1".equals(parkingDetail.feeType)) {	
								feeTableStandard1.setVisibility(View.VISIBLE);
								feeTableStandard2.setVisibility(View.GONE);
								parkingChargeText.setText(parkingDetail.parkingFeeTime					);
								workFirstPeriodText.setText(parkingDetail.workingFirstTime);
								workFirstPeriodPriceText.setText(parkingDetail.workingFirstPrice);
								holidayFirstPeriodText.setText(parkingDetail.weekendFirstTime);
								holidayFirstPeriodPriceText.setText(parkingDetail.weekendFirstPrice);
								workPeriod1Text.setText(parkingDetail.workingTime);
								workPeriod1PriceText.setText(parkingDetail.workingUnitPrice);
								workPeriod2Text.setText(parkingDetail.workingOtherTime);
								workPeriod2PriceText.setText(parkingDetail.workingOtherPrice);
								holidayPeriodText.setText(parkingDetail.weekendTime);
								holidayPeriodPriceText.setText(parkingDetail.weekendUnitPrice);
							} else {	
								parkingChargeText.setText(parkingDetail.parkingFeeTime);
								feeTableStandard1.setVisibility(View.GONE);
								feeTableStandard2.setVisibility(View.VISIBLE);
								homeFirstPeriodText.setText(parkingDetail.workingFirstTime);
								homeFirstPeriodPriceText.setText(parkingDetail.workingFirstPrice);
								homePeriodText.setText(parkingDetail.workingTime);
								homePeriodPriceText.setText(parkingDetail.workingUnitPrice);
								homeMaxPriceText.setText(parkingDetail.dayMaxMoney);
							}
						}
					} else {
						Toast.makeText(ParkingDetailActivity.this,
								result.message, Toast.LENGTH_SHORT).show();
					}
				}
				loadingDialog.dismiss();
				break;
			case 1:
				loadingDialog.dismiss();
				Toast.makeText(ParkingDetailActivity.this,
						"", Toast.LENGTH_SHORT).show();
				break;
			// With at least one car, the picker opens and each car not yet stored for this login
			// is inserted, tagged with the login name as its account. The inner break skips the
			// add-car redirect below.
			case 2:
				CarList carListResult = (CarList) msg.obj;
				if(carListResult != null) {
					carList = carListResult.carList;
					if(carList != null && carList.size() > 0){
						showCarSelectDialog();
						
						for(Car car : carList) {
							car.account = loginName;
							try {
								Car carExists = carDao.getCarById(loginName, car.carNumId);
								if(carExists == null)
									carDao.create(car);

							} catch (SQLException e) {
								e.printStackTrace();
							}

						}
						break;
					}
				} 
				// Reached when the reply is null or holds no cars. It opens AddCarActivity and
				// sets returnFromAddCar so onResume can reopen the picker if a car exists by then.
				Toast.makeText(ParkingDetailActivity.this,
						"", Toast.LENGTH_LONG).show();
				returnFromAddCar = true;
				Intent i = new Intent();
				i.setClass(ParkingDetailActivity.this, AddCarActivity.class);
				startActivity(i);
				break;
			default:
				break;
			}
		}
		
	};

	/**
	 * Clears the current list, then replaces it with the rows stored for loginName. If the query
	 * throws, carList is left as the emptied old list, so the next subscribe fetches from the
	 * server.
	 */
	private void loadCarOrders(){
		try {
			if(carList != null)
				carList.clear();
			carList = carDao.getCarOrderById(loginName);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Values of 1000 or more are divided by 1000 and shown with at most one decimal; smaller
	 * values are shown as given. For example, 1500 gives "1.5" and 800 gives "800".
	 */
	private String formatDistance(double distance) {
		DecimalFormat df = new DecimalFormat(".#");
		if (distance >= 1000)
			return df.format(distance/1000) + "";
		else
			return df.format(distance) + "";
	}
	
	/**
	 * Sends the stored account id together with parkingId. Both outcomes are forwarded to the
	 * Handler, which applies them on the main thread.
	 */
	private void requestParkingDetail() {
		loadingDialog.show(this, "");
		String accountId = PrefUtils.getString(this, "ACCOUNT_ID");
		ParkingApi parkingApi = new ParkingApi();
		parkingApi.getParkDetail(accountId, parkingId, new ResponseCallback<ParkingDetail>() {
			@Override
			public void onSuccess(ParkingDetail model) {
				handler.obtainMessage(0, model).sendToTarget();
			}

			@Override
			public void onFailure(Request request, IOException e) {
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	/**
	 * Success dismisses the loading dialog and posts the list as message 2; failure shows its
	 * toast through runOnUiThread and dismisses the dialog.
	 */
	private void requestCarList() {
		loadingDialog.show(this, "");
		String phoneNumber = PrefUtils.getString(this, "LOGIN_NAME");
		new CarApi().getCarList(phoneNumber, new ResponseCallback<CarList>() {
			@Override
			public void onSuccess(CarList model) {
				loadingDialog.dismiss();
				handler.obtainMessage(2, model).sendToTarget();
			}

			@Override
			public void onFailure(Request request, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ParkingDetailActivity.this,
								"", Toast.LENGTH_SHORT).show();
					}
				});
				loadingDialog.dismiss();

			}
		});
	}
	
	// Car list dialog
	private void showCarSelectDialog() {
		// Builds a dialog listing the plate numbers in carList, with an add-car footer. The footer
		// button dismisses the dialog, sets returnFromAddCar and opens AddCarActivity.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_car, null);
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("");
		dialog.setContentView(view);
		ListView lvCar = (ListView) view.findViewById(R.id.list_car);
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		// Each map stores the plate under the same key the adapter's from-array names, which maps
		// it into text1.
		for (Car car : carList) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("", car.carNum);
			data.add(item);
		}

		View footView = LayoutInflater.from(this).inflate(R.layout.layout_carlist_footview, null);
		Button add = (Button) footView.findViewById(R.id.add_car);
		
		lvCar.addFooterView(footView);
		
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "footview clicked");
				if(dialog != null && dialog.isShowing())
					dialog.dismiss();
				returnFromAddCar = true;
				Intent i = new Intent();
				i.setClass(ParkingDetailActivity.this, AddCarActivity.class);
				startActivity(i);
			}
		});

		lvCar.setAdapter(new SimpleAdapter(this, data,
				android.R.layout.simple_list_item_1, new String[] { "" }, new int[] { android.R.id.text1 }));
		lvCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}	
				// Passes the lot's title, id, monthly price, billing date and the selected plate
				// to SetupSubscribeActivity; data.get(position) relies on the list rows following
				// the order of data.
				Intent intent = new Intent();
				intent.setClass(ParkingDetailActivity.this, SetupSubscribeActivity.class);
				intent.putExtra("name", getActionBar().getTitle());
				intent.putExtra("parking_id", parkingId);
				intent.putExtra("monthly_price", parkingDetail.price);
				intent.putExtra("monthly_billing_date", parkingDetail.billingDate);
				intent.putExtra("car_number", data.get(position).get("").toString());
				startActivity(intent);
				
			}
		});
		dialog.show();
	}

	/**
	 * The reply goes to payOrderCallback. That callback dismisses the loading dialog on every path
	 * except a successful hand-off to CardPayFlow, where payCallback dismisses it instead.
	 */
	private void startPayment() {
		String phoneNumber = PrefUtils.getString(this, "LOGIN_NAME");
		loadingDialog.show(this, "");
		new BankCardApi().payOrder("0", phoneNumber, "2",
				"6", "1", payOrderCallback);
	}
	
	private ResponseCallback<PayOrder> payOrderCallback = new ResponseCallback<PayOrder>() {
		@Override
		public void onSuccess(PayOrder model) {
			final String message = model.message;
			// Concatenating "" makes resultCode compare as text whatever its type; fast pay starts
			// only when it is "000000" and payParam is non-empty.
			if ("000000".equals(model.resultCode + "")
					&& !TextUtils.isEmpty(model.payParam))
				CardPayFlow.startFastPay(ParkingDetailActivity.this, "",
						model.payParam, payCallback);
			else {
				loadingDialog.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ParkingDetailActivity.this, message,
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
					Toast.makeText(ParkingDetailActivity.this,
							"", Toast.LENGTH_SHORT).show();
				}
			});
		}
	};
	
	/**
	 * Cancel and failure only close the loading dialog. Success shows a toast and, after 2000 ms,
	 * runs refreshRunnable to continue to car selection.
	 */
	FastPayCallback payCallback = new FastPayCallback() {

		@Override
		public void onPayCancel() {
			loadingDialog.dismiss();
		}

		@Override
		public void onPayFail(int code, String msg) {
			loadingDialog.dismiss();
		}

		@Override
		public void onPaySuccess() {
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ParkingDetailActivity.this,
							"", Toast.LENGTH_SHORT).show();
					handler.postDelayed(refreshRunnable, 2000);
					loadingDialog.dismiss();
				}
			});
			
		}
	};
	
	@Override
	protected void onDestroy() {
		// Drops a pending refreshRunnable so it cannot start a request or open a dialog after the
		// activity is destroyed.
		handler.removeCallbacks(refreshRunnable);
		super.onDestroy();
	}

	/**
	 * Repeats the packageStatus 1 car step once a card payment succeeds.
	 */
	Runnable refreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(carList == null || carList.size() == 0){	
				
				requestCarList();
			} else {
				showCarSelectDialog();
			}
		}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including right after onCreate, so cars added on other screens
		// appear. If returning from AddCarActivity with at least one car, the picker reopens.
		loadCarOrders();
		
		if(returnFromAddCar){
			returnFromAddCar = false;
			if(carList != null && carList.size() > 0)
				showCarSelectDialog();
		}
	}
}
