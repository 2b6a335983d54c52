/*
 * Shows a Baidu map centred on the device's position with nearby car parks, drawn either as map
 * markers or as a list. Fixes from the application's location client reach onLocationReceived. The
 * first fix, and the first one after relocate, re-centres the map, saves city and coordinates to
 * prefs and requests car parks for that spot. Picking a POI suggestion, or returning from
 * SearchParkingActivity, re-centres the map and requests car parks for the chosen place. Every
 * request posts its outcome to the handler, which redraws the marker overlay and the list adapter
 * from the same list. The orientation sensor keeps turning the my-location marker between fixes.
 */
package com.fentenix.pas.activitys;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fentenix.analytics.EventTracker;
import com.fentenix.pas.R;
import com.fentenix.pas.api.ParkingApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.Parking;
import com.fentenix.pas.api.model.ParkingList;
import com.fentenix.pas.application.PasApplication;
import com.fentenix.pas.utils.OrientationSensor;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Acts as its own listener for view clicks, list taps, the mode checkbox, map events, POI search
 * results and the application's location callback, so all of these are wired to `this` in onCreate
 * and initActionBar.
 */
public class ParkingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		BaiduMap.OnMapClickListener, BaiduMap.OnMapLoadedCallback,
		OnGetPoiSearchResultListener, PasApplication.LocationCallback {

	private static final String TAG = ParkingActivity.class.getSimpleName();

	private MapView mapView;

	/**
	 * Read again from mapView in onResume. The list adapter and the overlay read its current
	 * location data to measure distances.
	 */
	private BaiduMap baiduMap;
	private ListView parkingListView;
	private ListView searchListView;
	private TextView emptyView;
	private CheckBox modeCheckBox;

	private ParkingListAdapter adapter;

	private LocationClient locationClient;

	private Button myLocationButton;
	private Button relocationButton;
	private Button searchField;

	private ImageView searchButton;
	private RelativeLayout searchLayout;
	private RelativeLayout relocationLayout;

	private MyLocationConfiguration.LocationMode locationMode;
	private BitmapDescriptor markerIcon;

	/**
	 * Created in onCreate and destroyed in onDestroy. Its results come back to onGetPoiResult and
	 * onGetPoiDetailResult.
	 */
	private PoiSearch poiSearch;
	/**
	 * Filled from the first handled fix. While it is empty, keyword search and suggestions only
	 * show a toast. It is also passed with every car park request and every detail intent.
	 */
	private String city;

	private OrientationSensor orientationSensor;
	/**
	 * The last heading and the last fix. Each of the two callbacks rebuilds the my-location data
	 * from all four values, so neither update wipes out the other. Before the first fix, latitude
	 * and longitude are still 0.
	 */
	private float direction;
	private double latitude;
	private double longitude;
	private float accuracy;
	/**
	 * True until a fix is handled. relocate sets it again, so the next fix re-centres the map and
	 * reloads car parks. Later fixes only move the location marker.
	 */
	boolean firstLocate = true;

	/**
	 * Set before the chosen suggestion's name is written into the field, so the resulting text
	 * change does not start a new suggestion search. It is cleared when the field is tapped.
	 */
	private boolean isSuggestionPicked = false;

	private boolean isListMode = false;

	/**
	 * Shown before each car park request and dismissed by the handler whichever way the request
	 * ends.
	 */
	private LoadingDialog loadingDialog = new LoadingDialog();
	private PasApplication app;

	/**
	 * Starts a city POI search when the keyboard's search action is pressed. It returns true for
	 * every action, so the field never gets default handling for any editor action.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// The typed place name is the keyword.
				String keyword = searchField.getText().toString().trim();

				if (TextUtils.isEmpty(keyword)) {
					Toast.makeText(ParkingActivity.this, "请输入地名",
							Toast.LENGTH_LONG).show();
				} else {
					// PoiCitySearchOption needs a city, so without one no search is sent.
					if (TextUtils.isEmpty(city)) {
						Toast.makeText(ParkingActivity.this, "无法获取城市信息，请重新定位",
								Toast.LENGTH_LONG).show();
					} else {
						PoiCitySearchOption option = new PoiCitySearchOption();
						// At most ten POIs per page. These become the suggestion rows.
						option.keyword(keyword).pageCapacity(10)
								.city(city);
						poiSearch.searchInCity(option);
						hideKeyboard();
					}
				}
			}
			return true;
		}
	};

	/**
	 * Shows the names of the found POIs in searchListView. Rows are added in the same order as
	 * result.getAllPoi(), so a tapped row's position indexes straight back into that list. A null
	 * or empty result hides the list instead.
	 */
	private void showSuggestions(final PoiResult result) {
		if (result == null || result.getAllPoi() == null
				|| result.getAllPoi().size() == 0) {
			Toast.makeText(this, "未找到相关地名",
					Toast.LENGTH_LONG).show();
			searchListView.setVisibility(View.GONE);
			return;
		}

		List<String> suggest = new ArrayList<String>();
		for (PoiInfo poi : result.getAllPoi()) {
			suggest.add(poi.name);
		}
		searchListView.setVisibility(View.VISIBLE);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1,
				suggest);

		searchListView.setAdapter(adapter);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				PoiInfo poi = result.getAllPoi().get(position);

				if (poi.location == null) {
					Log.w(TAG, "poi location is null");
					Toast.makeText(ParkingActivity.this,
							"无法获取该地址的经纬度信息，请重新选择", Toast.LENGTH_SHORT).show();
				} else {
					hideKeyboard();
					// Must be set before setText below, or the text watcher would schedule another
					// suggestion search for the chosen name.
					isSuggestionPicked = true;

					searchListView.setVisibility(View.GONE);
					searchField.setText(poi.name);
					final LatLng latLng = new LatLng(poi.location.latitude,
							poi.location.longitude);
					Log.d(TAG, "poi.location.latitude:" + poi.location.latitude);
					Log.d(TAG, "poi.location.longitude:"
							+ poi.location.longitude);
					// The zoom to level 18 on the chosen place runs one second later on the
					// handler, while the car park request below is already under way.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							MapStatusUpdate update = MapStatusUpdateFactory
									.newLatLngZoom(latLng, 18f);
							baiduMap.animateMapStatus(update);
						}
					}, 1000);
					loadingDialog.show(ParkingActivity.this, "正在加载...");
					// The API takes longitude before latitude. Both outcomes are posted to the
					// handler, so UI work happens on the thread the handler belongs to.
					new ParkingApi().getParkingByLocation(
							poi.location.longitude, poi.location.latitude,
							city, new ResponseCallback<ParkingList>() {
								@Override
								public void onSuccess(ParkingList response) {
									handler.obtainMessage(0, response)
											.sendToTarget();
								}
								@Override
								public void onFailure(Request request,
										IOException e) {
									handler.sendEmptyMessage(1);
								}
							});
				}
			}
		});
	}

	/**
	 * Each heading change is cut to whole degrees by the int cast (123.7 becomes 123.0). It is
	 * republished with the last stored fix, so the marker turns without waiting for a location
	 * update.
	 */
	private void initOrientation() {
		orientationSensor = new OrientationSensor(this);
		orientationSensor
				.setOrientationListener(new OrientationSensor.OrientationListener() {
					@Override
					public void onOrientationChanged(float direction) {
						ParkingActivity.this.direction = (int) direction;
						MyLocationData locData = null;
						locData = new MyLocationData.Builder()
								.accuracy(accuracy).direction(ParkingActivity.this.direction)
								.latitude(latitude).longitude(longitude).build();

						baiduMap.setMyLocationData(locData);
					}
				});
	}

	/**
	 * Hides the soft keyboard from whichever view has focus. If no view is focused, or that view
	 * has no window token, nothing happens.
	 */
	private void hideKeyboard() {
		if (ParkingActivity.this != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			View view = ParkingActivity.this.getCurrentFocus();
			if (imm != null && view != null) {
				if (view.getWindowToken() != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		}
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the field also hides any suggestions that are showing.
			if (TextUtils.isEmpty(searchField.getText().toString().trim())) {
				searchListView.setVisibility(View.GONE);
			} else if (TextUtils.isEmpty(city)) {
				Toast.makeText(ParkingActivity.this, "无法获取城市信息，请重新定位",
						Toast.LENGTH_LONG).show();

			} else {
				// debounce the suggestion search while typing
				if (!isSuggestionPicked) {
					// Removing the pending run before posting again means only an edit followed by
					// 500 ms of quiet triggers a search. For example, three letters typed 200 ms
					// apart give one search, 500 ms after the third.
					handler.removeCallbacks(searchRunnable);
					handler.postDelayed(searchRunnable, 500);
				}
			}
		}
	};

	/**
	 * Reads the field when it runs, not when it was posted, so the debounced search always uses
	 * the latest text.
	 */
	Runnable searchRunnable = new Runnable() {

		@Override
		public void run() {
			String searchKeyword = searchField.getText().toString().trim();
			PoiCitySearchOption option = new PoiCitySearchOption();
			option.keyword(searchKeyword).pageCapacity(10).city(city);
			poiSearch.searchInCity(option);
		}
	};

	/**
	 * Request code 1. The chosen place comes back through onActivityResult, which does not check
	 * the code.
	 */
	private void openSearch() {
		hideKeyboard();
		Intent data = new Intent(this, SearchParkingActivity.class);
		startActivityForResult(data, 1);
	};

	private void closeActivity() {
		hideKeyboard();
		finish();
	}

	/**
	 * Inflates the custom action bar, binds the close icon and the map/list checkbox, and sets the
	 * tips icon. The icon stays visible only when ISACTTIME is 1 and ISCAR and ISBANK are not both
	 * 1. For example, 1/1/0 leaves it shown, while 1/1/1 or any ISACTTIME other than 1 hides it.
	 */
	public void initActionBar(ActionBar actionBar, final Context context) {
		ImageView menu;
		TextView titleTV;
		int isNewUser = PrefUtils.getInt(context, "ISNEWUSER");
		int isCar = PrefUtils.getInt(context, "ISCAR");
		int isBank = PrefUtils.getInt(context, "ISBANK");
		int isActTime = PrefUtils.getInt(context, "ISACTTIME");

		actionBar.setCustomView(R.layout.parking_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar
				.setDisplayShowCustomEnabled(true);
		View actionBarView = actionBar.getCustomView();

		ImageView iv_actTips = (ImageView) actionBarView
				.findViewById(R.id.iv_act_tips);

		menu = (ImageView) actionBarView.findViewById(R.id.iv_menu);

		titleTV = (TextView) actionBarView.findViewById(R.id.tv_title);

		modeCheckBox = (CheckBox) actionBarView
				.findViewById(R.id.cb_parking_mode);

		titleTV.setText(R.string.navi_title_parking);

		menu.setOnClickListener(this);

		// The listener is attached before setChecked, so a state change made here goes through
		// onCheckedChanged.
		modeCheckBox.setOnCheckedChangeListener(this);
		if (isListMode) {
			modeCheckBox.setChecked(false);
		}
		if (isActTime == 1) {
			if (isCar == 1 && isBank == 1) {
				iv_actTips.setVisibility(View.GONE);
			}
		} else {
			iv_actTips.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds car park rows. Each distance is measured from the map's current location data when the
	 * row is drawn. The list is swapped in by the handler through setParkingList.
	 */
	private static class ParkingListAdapter extends BaseAdapter {
		static class ViewHolder {
			TextView nameView;
			TextView distanceView;
			TextView iconView;
			TextView addressView;
			TextView spaceView;

			public ViewHolder(View rootView) {
				nameView = (TextView) rootView.findViewById(R.id.parking_name);
				distanceView = (TextView) rootView.findViewById(R.id.distance);
				iconView = (TextView) rootView.findViewById(R.id.icon);
				addressView = (TextView) rootView.findViewById(R.id.address);
				spaceView = (TextView) rootView
						.findViewById(R.id.parking_space);
			}
		}

		/**
		 * Eight values give the x and y radius for each of the four corners of the icon badge, 8
		 * px each.
		 */
		float cornerRadii[] = { 8, 8, 8, 8, 8, 8, 8, 8 };
		RectF insetRect = new RectF(100, 100, 50, 50);
		float[] roundRadii = { 20, 20, 20, 20, 20, 20, 20, 20 };

		private BaiduMap map;

		/**
		 * Values of 1000 or more are shown in kilometres, smaller ones in metres. The ".#" pattern
		 * keeps at most one decimal and drops zeros. For example, 1534.0 gives "1.5千米", 250.0
		 * gives "250米" and 0.4 gives ".4米".
		 */
		private String formatDistance(double distance) {
			DecimalFormat df = new DecimalFormat(".#");
			if (distance >= 1000) {
				distance = distance / 1000;
				return df.format(distance) + "千米";
			} else {
				return df.format(distance) + "米";
			}
		}

		private Context context;
		private List<Parking> parkings;

		/**
		 * A null list is allowed. getCount then reports 0, and onCreate starts the adapter that
		 * way.
		 */
		private ParkingListAdapter(Context context, BaiduMap baiduMap,
				List<Parking> parkings) {
			this.context = context;
			this.parkings = parkings;
			this.map = baiduMap;
		}

		public List<Parking> getParkingList() {
			return parkings;
		}

		public void setParkingList(List<Parking> parkings) {
			this.parkings = parkings;
		}

		/**
		 * Each channel is drawn from 0 to 254 with a fresh Random.
		 */
		public int randomColor() {
			Random ran = new Random();
			int r = ran.nextInt(255);
			int g = ran.nextInt(255);
			int b = ran.nextInt(255);
			return Color.rgb(r, g, b);
		}

		@Override
		public int getCount() {
			return parkings == null ? 0 : parkings.size();
		}

		@Override
		public Object getItem(int position) {
			return parkings == null ? null : parkings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder stored in the view tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (contentView == null) {
				contentView = LayoutInflater.from(context).inflate(
						R.layout.adapter_parking_list_item, parent, false);
				viewHolder = new ViewHolder(contentView);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			if (parkings != null && parkings.size() > 0) {
				Parking parking = parkings.get(position);
				viewHolder.nameView.setText(parking.alias);
				// The result is in metres, from the location marker's position to the car park's
				// coordinates.
				double distance = DistanceUtil.getDistance(
						new LatLng(map.getLocationData().latitude, map
								.getLocationData().longitude), new LatLng(
								parking.latitude, parking.longitude));

				// Rounds to one decimal with Locale.US, so the decimal point always parses back.
				// For example, 1234.56 becomes "1234.6", which formatDistance shows as "1.2千米".
				distance = Double.parseDouble(String.format(Locale.US, "%.1f", distance));
				viewHolder.distanceView.setText(formatDistance(distance));
				viewHolder.addressView.setText(parking.address);
				viewHolder.spaceView.setText("空余:" + parking.parkingSpace + "/"
						+ parking.parkingCount);

				// A new badge with a random colour is built on every bind, so a row's colour
				// changes whenever it is redrawn.
				RoundRectShape rect = new RoundRectShape(cornerRadii, null,
						null);
				ShapeDrawable drawable = new ShapeDrawable(rect);
				drawable.getPaint().setColor(randomColor());
				drawable.getPaint().setStyle(Paint.Style.FILL);
				viewHolder.iconView.setBackgroundDrawable(drawable);
				// The badge shows the first character of parkingName, while the row title shows
				// alias.
				viewHolder.iconView.setText(parkings.get(position).parkingName
						.substring(0, 1));
			}
			return contentView;
		}
	}

	/**
	 * Asks for a new fix only when the client is running. The fix arrives through
	 * onLocationReceived, where firstLocate makes it re-centre the map and reload car parks.
	 */
	public void relocate() {
		firstLocate = true;
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.requestLocation();
		} else {
			Log.d(TAG, "locClient is null or not started");
		}
	}

	/**
	 * Handles any result that carries data, whatever the request or result code. Bundle.getDouble
	 * returns 0.0 for a missing key, so absent coordinates become 0,0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		final double longitude = data.getExtras().getDouble("longitude");
		final double latitude = data.getExtras().getDouble("latitude");
		final LatLng destination = new LatLng(latitude, longitude);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(
						destination, 18f);
				baiduMap.animateMapStatus(update);
			}
		}, 1000);

		// The same request-and-handler pattern as a picked suggestion, but here the destination
		// comes from SearchParkingActivity.
		loadingDialog.show(ParkingActivity.this, "正在加载...");
		new ParkingApi().getParkingByLocation(longitude, latitude, city,
				new ResponseCallback<ParkingList>() {
					@Override
					public void onSuccess(ParkingList response) {
						handler.obtainMessage(0, response).sendToTarget();
					}

					@Override
					public void onFailure(Request request, IOException e) {
						handler.sendEmptyMessage(1);
					}
				});
	}

	/**
	 * Records the close event after the default back handling has run.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MobclickAgent.onEvent(ParkingActivity.this, "event_parking_key_close");
		EventTracker.trackEvent(ParkingActivity.this,
				"event_parking_key_close");
	};

	// what 0: parking list received, what 1: request failed
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ParkingList parkingList = (ParkingList) msg.obj;
				try {
					if (parkingList == null) {
						Toast.makeText(ParkingActivity.this, "没有找到停车场",
								Toast.LENGTH_LONG).show();
					} else {
						// Only resultCode "000000" counts as success. Any other code, a null
						// response and an empty list all end in the same "not found" toast.
						if ("000000".equals(parkingList.resultCode)) {
							List<Parking> parkings = parkingList.parkingList;
							if (parkings != null && parkings.size() > 0
									&& baiduMap != null) {
								// Removes the previous markers first, so each response replaces
								// the old set instead of adding to it.
								baiduMap.clear();
								ParkingOverlay overlay = new ParkingOverlay(
										baiduMap);
								// The new overlay becomes the marker click listener, replacing the
								// previous overlay's.
								baiduMap.setOnMarkerClickListener(overlay);
								overlay.setParkings(parkings);
								overlay.addToMap();
								if (parkings != null && parkings.size() > 0) {
									emptyView.setVisibility(View.GONE);
								}
								// The same list backs both the markers and the rows, so a marker's
								// z-index and a row's position point at the same car park.
								adapter.setParkingList(parkings);
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(ParkingActivity.this, "没有找到停车场",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ParkingActivity.this, "没有找到停车场",
									Toast.LENGTH_LONG).show();
						}
					}
					// Placed at the end of the try, so it runs for every outcome that does not
					// throw.
					loadingDialog.dismiss();
				} catch (Exception e) {
				}
				break;
			case 1:
				Toast.makeText(ParkingActivity.this, "获取停车场失败",
						Toast.LENGTH_LONG).show();
				loadingDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Checked means map mode and unchecked means list mode. isPressed lets only a real tap hide
	 * the keyboard, not a call to setChecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (modeCheckBox != null && modeCheckBox.isPressed()) {
			hideKeyboard();
		}
		if (isChecked) {
			isListMode = false;
			parkingListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			MobclickAgent.onEvent(ParkingActivity.this, "event_mode_map");
			EventTracker.trackEvent(ParkingActivity.this,
					"event_mode_map");
		} else {
			isListMode = true;
			parkingListView.setVisibility(View.VISIBLE);
			// The empty label appears only in list mode, and only when there is nothing to list.
			if (adapter.getParkingList() == null
					|| adapter.getParkingList().size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
			MobclickAgent.onEvent(ParkingActivity.this, "event_mode_list");
			EventTracker.trackEvent(ParkingActivity.this,
					"event_mode_list");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.my_location:
			relocate();
			break;

		case R.id.search_field:
			MobclickAgent.onEvent(ParkingActivity.this,
					"event_map_text_search");
			EventTracker.trackEvent(ParkingActivity.this,
					"event_map_text_search");
			isSuggestionPicked = false;
			openSearch();
			break;

		// Opens the same search screen as the text field, with the extra VOICEEARCH set to 1. The
		// result still comes back through onActivityResult.
		case R.id.search:
			hideKeyboard();
			Intent data = new Intent(this, SearchParkingActivity.class);
			data.putExtra("VOICEEARCH", 1);
			startActivityForResult(data, 1);
			MobclickAgent.onEvent(ParkingActivity.this,
					"event_map_voice_search");
			EventTracker.trackEvent(ParkingActivity.this,
					"event_map_voice_search");
			break;

		case R.id.btn_relocation:
			relocate();
			break;

		case R.id.iv_menu:
			MobclickAgent.onEvent(ParkingActivity.this,
					"event_parking_ab_close");
			EventTracker.trackEvent(ParkingActivity.this,
					"event_parking_ab_close");
			closeActivity();
			break;

		default:
			break;
		}

	}

	/**
	 * Hooks this activity into the application's location callback and starts the client before
	 * building the views. It then sets up POI search, the map and saved position, the adapter and
	 * the action bar.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PasApplication) getApplication();
		this.locationClient = app.locationClient;
		this.app.setCallback(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll coordinates match the Baidu map. The 1000 ms scan span asks for a fix about every
		// second. Address data is requested so BDLocation can carry the city used for searching.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setNeedDeviceDirect(true);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.start();
		initOrientation();
		setContentView(R.layout.activity_parking);
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		mapView = (MapView) findViewById(R.id.map_view);
		searchField = (Button) findViewById(R.id.search_field);
		searchButton = (ImageView) findViewById(R.id.search);
		searchButton.setOnClickListener(this);
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		relocationLayout = (RelativeLayout) findViewById(R.id.layout_relocation);
		searchField.setOnEditorActionListener(editorActionListener);
		searchField.setOnClickListener(this);
		searchField.addTextChangedListener(textWatcher);
		parkingListView = (ListView) findViewById(R.id.parking_list_mode);
		searchListView = (ListView) findViewById(R.id.lv_search);
		emptyView = (TextView) findViewById(R.id.parking_list_empty);
		myLocationButton = (Button) findViewById(R.id.my_location);
		relocationButton = (Button) findViewById(R.id.btn_relocation);
		myLocationButton.setOnClickListener(this);
		relocationButton.setOnClickListener(this);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		locationMode = MyLocationConfiguration.LocationMode.NORMAL;
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				locationMode, true, markerIcon));
		// Coordinates saved by an earlier fix centre the map at zoom 17 before this session's
		// first fix arrives.
		String lat = PrefUtils.getString(this, "latitude");
		String lon = PrefUtils.getString(this, "longitude");
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
			LatLng latLng = new LatLng(Double.parseDouble(lat),
					Double.parseDouble(lon));
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(
					latLng, 17f);
			baiduMap.animateMapStatus(update);
		}
		baiduMap.setOnMapClickListener(this);
		baiduMap.setOnMapLoadedCallback(this);
		adapter = new ParkingListAdapter(this, baiduMap, null);
		parkingListView.setAdapter(adapter);
		emptyView.setVisibility(View.GONE);
		parkingListView.setOnItemClickListener(this);
		initActionBar(getActionBar(), this);
	}

	/**
	 * Detaches the callback and clears mapView, so any later fix makes onLocationReceived return
	 * at once.
	 */
	@Override
	public void onDestroy() {
		locationClient.stop();
		app.setCallback(null);
		poiSearch.destroy();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ParkingActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(ParkingActivity.this,
					result.getName() + ": " + result.getAddress(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * NO_ERROR shows suggestions. A null result, RESULT_NOT_FOUND or AMBIGUOUS_KEYWORD hides the
	 * list and shows a toast. Any other error code changes nothing.
	 */
	@Override
	public void onGetPoiResult(final PoiResult poiResult) {

		if (poiResult == null
				|| poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(ParkingActivity.this, "没有找到相关地名", Toast.LENGTH_LONG)
					.show();
			searchListView.setVisibility(View.GONE);
			return;
		}

		if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
			showSuggestions(poiResult);
		} else if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			searchListView.setVisibility(View.GONE);
			Toast.makeText(ParkingActivity.this, "没有找到相关地名", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * position indexes the adapter's list. The distance is measured from the map's location data,
	 * as the row did.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Parking parking = adapter.getParkingList().get(position);
		LatLng myLatLng = new LatLng(baiduMap.getLocationData().latitude,
				baiduMap.getLocationData().longitude);
		LatLng latLng = new LatLng(parking.latitude, parking.longitude);
		Intent intent = new Intent(ParkingActivity.this,
				ParkingDetailActivity.class);
		intent.putExtra("name", parking.alias);
		intent.putExtra("parking_id", parking.parkingCode);
		intent.putExtra("latitude", parking.latitude);
		intent.putExtra("longitude", parking.longitude);
		intent.putExtra("city", city);
		double distance = DistanceUtil.getDistance(myLatLng, latLng);
		String doubleFormat = String.format(Locale.US, "%.1f", distance);
		// Same one-decimal rounding as the rows. For example, 523.46 is sent as 523.5 metres.
		distance = Double.parseDouble(doubleFormat);
		intent.putExtra("distance", distance);
		startActivity(intent);
	}

	@Override
	public void onMapClick(LatLng ll) {
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	@Override
	public void onMapLoaded() {
	}

	/**
	 * Stops the sensor while the screen is paused, so heading updates only run between onResume
	 * and onPause.
	 */
	@Override
	public void onPause() {
		mapView.onPause();
		orientationSensor.stop();
		super.onPause();
	}

	@Override
	public void onResume() {
		mapView.onResume();
		baiduMap = mapView.getMap();
		orientationSensor.start();
		super.onResume();
	}

	/**
	 * Every fix updates the marker and the stored position. Only the first fix after creation or
	 * relocate also moves the camera, reads the city and fetches car parks.
	 */
	@Override
	public void onLocationReceived(BDLocation location) {
		// Returns early while mapView is null, that is before onCreate assigns it or after
		// onDestroy clears it.
		if (location == null || mapView == null) {
			return;
		}
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				.direction(direction)
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		baiduMap.setMyLocationData(locData);
		this.accuracy = location.getRadius();
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		if (firstLocate) {
			firstLocate = false;
			LatLng latLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			Log.d(TAG, "my.location.latitude:" + location.getLatitude());
			Log.d(TAG, "my.location.longitude:" + location.getLongitude());
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(
					latLng, 18f);
			baiduMap.animateMapStatus(update);
			this.city = location.getCity();
			Log.d(TAG, "city:" + location.getCity());

			// A fix without a city shows the relocation bar and sends no request, since search and
			// car park lookups need a city.
			if (TextUtils.isEmpty(city)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						relocationLayout.setVisibility(View.VISIBLE);
						Toast.makeText(ParkingActivity.this, "暂时无法获取您的位置",
								Toast.LENGTH_LONG).show();
					}
				});

			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						relocationLayout.setVisibility(View.GONE);
					}
				});
				relocationLayout.setVisibility(View.GONE);
				// Saved so that onCreate can centre the map here next time, before any fix.
				PrefUtils.putString(this, "city",
						city);
				PrefUtils.putString(this,
						"latitude", String.valueOf(this.latitude));
				PrefUtils.putString(this,
						"longitude", String.valueOf(this.longitude));
				loadingDialog.show(ParkingActivity.this, "正在加载...");
				new ParkingApi().getParkingByLocation(location.getLongitude(),
						location.getLatitude(), location.getCity(),
						new ResponseCallback<ParkingList>() {
							@Override
							public void onSuccess(ParkingList response) {
								handler.obtainMessage(0, response).sendToTarget();
							}

							@Override
							public void onFailure(Request request,
									IOException e) {
								handler.sendEmptyMessage(1);
							}
						});
			}
		}
	}

	/**
	 * Turns the current car park list into map markers. Each marker's z-index is its position in
	 * that list, so a marker click leads back to the same car park.
	 */
	private class ParkingOverlay extends OverlayManager {

		private List<Parking> parkings;
		List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();

		private BaiduMap map;

		public ParkingOverlay(BaiduMap baiduMap) {
			super(baiduMap);
			this.map = baiduMap;
		}

		public void setParkings(List<Parking> parkings) {
			this.parkings = parkings;
		}

		/**
		 * i must be a valid index into parkings. The distance is measured from the outer map's
		 * location data, rounded as in the list, and sent with the detail screen's extras.
		 */
		public boolean onParkingClick(int i) {
			Parking parking = parkings.get(i);
			LatLng myLatLng = new LatLng(baiduMap.getLocationData().latitude,
					baiduMap.getLocationData().longitude);
			LatLng latLng = new LatLng(parking.latitude, parking.longitude);
			Intent intent = new Intent(ParkingActivity.this,
					ParkingDetailActivity.class);
			intent.putExtra("name", parking.alias);
			intent.putExtra("parking_id", parking.parkingCode);
			intent.putExtra("latitude", parking.latitude);
			intent.putExtra("longitude", parking.longitude);
			intent.putExtra("city", city);
			double distance = DistanceUtil.getDistance(myLatLng, latLng);
			String doubleFormat = String.format(Locale.US, "%.1f", distance);
			distance = Double.parseDouble(doubleFormat);
			intent.putExtra("distance", distance);
			startActivity(intent);
			return true;
		}

		// the marker's z-index holds its position in the parking list
		@Override
		public boolean onMarkerClick(Marker marker) {
			int index = marker.getZIndex();
			onParkingClick(index);
			return true;
		}

		/**
		 * For each car park, inflates the balloon layout, fills name, free spaces and fee, and
		 * renders it to a bitmap. The price is red when ruleType is 1 and blue otherwise. Returns
		 * null when no list has been set.
		 */
		@Override
		public List<OverlayOptions> getOverlayOptions() {
			if (parkings != null) {
				for (int i = 0; i < parkings.size(); i++) {
					View markerView = LayoutInflater.from(ParkingActivity.this)
							.inflate(R.layout.layout_balloon_parking, null);

					TextView parkingName = (TextView) markerView
							.findViewById(R.id.parking_name);

					TextView parkingSpace = (TextView) markerView
							.findViewById(R.id.parking_space);

					TextView parkingPrice = (TextView) markerView
							.findViewById(R.id.parking_price);

					LatLng point = new LatLng(parkings.get(i).latitude,
							parkings.get(i).longitude);

					Parking parking = parkings.get(i);

					parkingSpace.setText("车位:" + parking.parkingSpace + "/"
							+ parking.parkingCount);
					parkingName.setText(parking.alias);
					parkingPrice.setText("￥" + parking.fee);
					if (parking.ruleType == 1) {
						parkingPrice.setTextColor(Color.RED);
					} else {
						parkingPrice.setTextColor(Color.BLUE);
					}

					// fromView snapshots the inflated view, so the marker image is fixed once this
					// returns, and a null bitmap leaves that car park without a marker.
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromView(markerView);
					if (bitmap != null) {
						// The z-index leads a click on the marker back to position i; addToMap
						// puts the marker on the map.
						OverlayOptions parkingOverlay = new MarkerOptions()
								.position(point).icon(bitmap).zIndex(i);
						overlayOptions.add(parkingOverlay);
					}

				}
				return overlayOptions;
			}
			return null;
		}
	}
}
