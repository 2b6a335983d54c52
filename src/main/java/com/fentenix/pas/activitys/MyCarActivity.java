/*
 * Lists the cars of the logged-in account, showing locally stored cars at once and then replacing
 * them with the server's list. onCreate reads the cars for LOGIN_NAME through CarDao into carList,
 * which initList hands to CarAdapter. Each onResume calls CarApi.getCarList, and carListCallback
 * rewrites the local cache and swaps the adapter's data. A footer row opens AddCarActivity, and
 * tapping a car opens MyCarDetailActivity with its id and number.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.analytics.EventTracker;
import com.fentenix.pas.R;
import com.fentenix.pas.adapter.CarAdapter;
import com.fentenix.pas.api.CarApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.Car;
import com.fentenix.pas.api.model.CarList;
import com.fentenix.pas.db.dao.CarDao;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyCarActivity extends BaseActivity implements View.OnClickListener {

	private ListView carListView;
	private CarAdapter carAdapter;
	private TextView emptyTipsText;
	private Context context;
	
	private String loginName;
	private CarDao carDao;
	
	private CarApi carApi = new CarApi();
	/**
	 * 车辆列表
	 */
	private List<Car> carList = new ArrayList<Car>();
	
	/**
	 * Every loadCars call passes this same callback, so each resume's response goes through the
	 * handling below.
	 */
	private ResponseCallback<CarList> carListCallback = new ResponseCallback<CarList>() {

		@Override
		public void onSuccess(final CarList response) {
			// Only a code of exactly 000000 is accepted; anything else shows the server message
			// and leaves the list as it is.
			if("000000".equals(response.resultCode)) {
				//在查询的过程中,页面可能销毁了
				if(!isFinishing()) {
					if(response.carList != null) {
						//缓存车辆信息
						if(response.carList.size() > 0) {
							List<Car> tempList = response.carList;
							try {
								// The account's cached cars are cleared first, so cars removed on
								// the server don't survive. A failed delete is only printed, and
								// the inserts still go ahead.
								carDao.deleteAll(loginName);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							for(Car car : tempList) {
								// Each car is tagged with the account before storing, which also
								// changes the objects the adapter then shows.
								car.account = loginName;
								try {
									// Looking up by account and carNumId skips a car already
									// stored, so a carNumId repeated in one response is written
									// once.
									if(carDao.getCarById(loginName, car.carNumId) == null) {
										carDao.create(car);
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				
				// The adapter update runs even while the screen is finishing; only the database
				// writes above are skipped in that case.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(response != null && response.carList != null) {
							// The cast needs the response list to be an ArrayList at runtime.
							carAdapter.setCars((ArrayList<Car>)response.carList);
							Log.d("carList", "response.carList.size(): " + response.carList.size());
							carAdapter.notifyDataSetChanged();
							// The empty tip shows only when the server returns zero cars.
							if(response.carList.size() > 0) {
								emptyTipsText.setVisibility(View.GONE);
							} else {
								emptyTipsText.setVisibility(View.VISIBLE);
							}
						}
					}
				});
				
			} else {
				ToastUtils.showToast(MyCarActivity.this, response.message);
			}
		}

		@Override
		public void onFailure(Request request, IOException e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastUtils.showToast(MyCarActivity.this, "网络连接失败，请稍后再试");
					// The tip appears on any network failure, even when cached cars from onCreate
					// are in the list.
					emptyTipsText.setVisibility(View.VISIBLE);
				}
				
			});
			
		}
		
	};
	
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.common_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		View customView = actionBar.getCustomView();
		Button btnBack = (Button) customView.findViewById(R.id.bt_back);
		TextView titleText = (TextView) customView.findViewById(R.id.tv_title);
		titleText.setText("我的车辆");
		btnBack.setOnClickListener(this);
	}
	
	private void initViews() {
		carListView = (ListView)findViewById(R.id.ll_car);
		emptyTipsText = (TextView)findViewById(R.id.tv_null_tips);
	}
	
	private void initList(){
		carAdapter = new CarAdapter(context);
		// carList is created as an ArrayList, which the cast requires.
		carAdapter.setCars((ArrayList<Car>) carList);
		View footerView=getLayoutInflater().inflate(R.layout.common_add_button, null);
		((TextView)footerView.findViewById(R.id.tv)).setText("添加车辆");
		// Footer clicks go to onClick, where the footer's view id must match add_widget to open
		// the add-car screen.
		footerView.setOnClickListener(this);
		carListView.addFooterView(footerView);
		carListView.setAdapter(carAdapter);
		carListView.setDivider(null);
		carListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has a footer but no header, so position maps directly to the adapter's
				// item index.
				if(null != carAdapter && carAdapter.getCount() != 0){
					Car car = (Car) carAdapter.getItem(position);
					Intent mycarDetail=new Intent(context,MyCarDetailActivity.class);
					mycarDetail.putExtra("carNumId", car.carNumId);
					mycarDetail.putExtra("carNum", car.carNum);
					startActivity(mycarDetail);
				}
			}
			
		});
	}
	
	private void loadCars() {
		String login = PrefUtils.getPref(context, "LOGIN_NAME");
		carApi.getCarList(login, carListCallback);
	}
	
	private void openAddCar() {
		Intent intent = new Intent(context, AddCarActivity.class);
		intent.putExtra("start_from", 0);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	public void onBackPressed() {
		// Hardware back logs a different event from the action-bar back button in onClick.
		super.onBackPressed();
		MobclickAgent.onEvent(this, "event_car_list_key_close");
		EventTracker.trackEvent(this, "event_car_list_key_close");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_back:
				MobclickAgent.onEvent(this, "event_car_list_ab_close");
				EventTracker.trackEvent(this, "event_car_list_ab_close");
				finish();
				// The reverse slide is set right after finish so the screen slides back out.
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.add_widget:
				MobclickAgent.onEvent(this, "event_car_add");
				EventTracker.trackEvent(this, "event_car_add");
				openAddCar();
				break;
			default:
				break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_mycar);
		// loginName must be set before the DAO query below, which loads that account's cars.
		this.loginName = PrefUtils.getPref(this, "LOGIN_NAME");
		try {
			carDao = new CarDao(getDbHelper());
			// On a database error carList stays empty, and the list starts blank until the server
			// responds.
			List<Car> cars = carDao.getCarOrderById(loginName);
			carList.clear();
			carList.addAll(cars);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		initActionBar();
		initViews();
		initList();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up cars added in AddCarActivity when this screen comes
		// back.
		loadCars();
	}
}
