/*
 * Shows a list of promotional activities as banner images and opens a detail screen for the one
 * tapped. onCreate starts the list request, then binds an empty adapter and builds the action bar.
 * The response callback loads each image into an ActBitmap and keeps only those that loaded. It
 * posts that list through the Handler, which swaps it into the adapter and refreshes the ListView,
 * so item positions index the filtered list.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.analytics.EventTracker;
import com.fentenix.pas.R;
import com.fentenix.pas.api.ActivityApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.Act;
import com.fentenix.pas.api.model.ActBitmap;
import com.fentenix.pas.api.model.ActList;
import com.fentenix.pas.utils.BitmapLoader;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private ActListAdapter adapter;
	private ActivityApi actApi = new ActivityApi();
	private String listType = "1";

	/**
	 * Starts the list request with "1" as the first argument and the given type as the second; the
	 * reply arrives in listCallback rather than as a return value.
	 */
	private void loadActs(String activityType) {
		actApi.getActivityList("1", activityType, listCallback);
	}

	private void initPlaceholder() {
	}

	/**
	 * The adapter starts with a null list, so getCount reports 0 until the Handler supplies data.
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.act_list_mode);
		adapter = new ActListAdapter(this, null);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	private void closeActivity() {
		finish();

	}

	/**
	 * Reads the car, bank and activity-time flags from preferences, inflates the custom action
	 * bar, hides the parking-mode checkbox and routes the close icon to onClick.
	 */
	public void setupActionBar(ActionBar actionBar, Context ctx) {
		PrefUtils.getInt(ctx, "ISNEWUSER");
		int isCarExist = PrefUtils.getInt(ctx, "ISCAR");
		int isBankCarExist = PrefUtils.getInt(ctx, "ISBANK");
		int isActivity = PrefUtils.getInt(ctx, "ISACTTIME");
		actionBar.setCustomView(R.layout.parking_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		View customNav = actionBar.getCustomView();

		ImageView tips = (ImageView) customNav
				.findViewById(R.id.iv_act_tips);
		ImageView close = (ImageView) customNav.findViewById(R.id.iv_menu);
		TextView title = (TextView) customNav.findViewById(R.id.tv_title);
		CheckBox parkingMode = (CheckBox) customNav
				.findViewById(R.id.cb_parking_mode);
		title.setText("优惠专区");
		close.setOnClickListener(this);
		parkingMode.setVisibility(View.GONE);
		// Tips stay visible only during an activity period while car or bank card is missing
		if (isActivity == 1) {
			// Example: ISACTTIME 1, ISCAR 1 and ISBANK 0 skips this branch, so the tip icon stays
			// visible.
			if (isCarExist == 1 && isBankCarExist == 1) {
				tips.setVisibility(View.GONE);
			}
		} else {
			tips.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// The same close event goes to both analytics services after the default back handling has
		// run.
		MobclickAgent.onEvent(ActListActivity.this,
				"event_activity_key_close");
		EventTracker.onEvent(ActListActivity.this, "event_activity_key_close");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the action bar's close icon is handled here, and it logs an event name distinct
			// from the back key's before finishing.
			case R.id.iv_menu:
				MobclickAgent.onEvent(ActListActivity.this,
						"event_activity_ab_close");
				EventTracker.onEvent(ActListActivity.this, "event_activity_ab_close");
				closeActivity();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act);

		// The request starts before the adapter exists, which works because the result reaches the
		// adapter through the Handler on the main thread, and that can only run after onCreate
		// returns.
		loadActs(listType);
		initListView();
		ActionBar actionBar = getActionBar();
		setupActionBar(actionBar, ActListActivity.this);
		initPlaceholder();

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// position indexes the adapter's filtered list, so the id belongs to the tapped banner;
		// ActDetailActivity receives it as actId together with a BACKTYPE of 2.
		String actId = adapter.items.get(position).id;

		Intent intent = new Intent();
		intent.setClass(this, ActDetailActivity.class);
		intent.putExtra("actId", actId);
		intent.putExtra("BACKTYPE", 2);
		startActivity(intent);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages there;
	 * message 0 carries a List<ActBitmap> that replaces the adapter's whole list.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.setItems((List<ActBitmap>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private ResponseCallback<ActList> listCallback = new ResponseCallback<ActList>() {

		private BitmapLoader bitmapLoader = new BitmapLoader();

		@Override
		public void onSuccess(ActList response) {
			// Any result code other than "000000" shows the server's message; a success with a
			// null or empty list posts nothing and leaves the current list on screen.
			if (("000000").equals(response.resultCode)) {
				if (response.actList != null && response.actList.size() > 0) {
					List<ActBitmap> list = new ArrayList<ActBitmap>();
					List<Act> listAct = response.actList;
					for (int i = 0; i < listAct.size(); i++) {
						ActBitmap actBitmap = new ActBitmap();
						// Images are loaded one after another inside the callback, and an entry
						// whose bitmap comes back null is dropped along with its id.
						actBitmap.bitmap = bitmapLoader.loadBitmap(listAct.get(i).img);
						if (actBitmap.bitmap != null) {
							actBitmap.id = listAct.get(i).id;
							list.add(actBitmap);
						}
					}
					// Sends message 0 with the list; the handler hands it to the adapter and
					// notifies on the UI thread.
					handler.obtainMessage(0, list).sendToTarget();
				}

			} else {
				ToastUtils.show(ActListActivity.this, response.message);
			}
		}

		@Override
		public void onFailure(Request request, IOException e) {
			// The failure toast is posted with runOnUiThread instead of going through the Handler.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.show(ActListActivity.this,
							"网络连接失败，请稍后再试");
				}
			});
		}
	};




	/**
	 * The list reference is replaced as a whole by setItems and never modified inside the adapter.
	 */
	private static class ActListAdapter extends BaseAdapter {
		private List<ActBitmap> items;
		private Context context;

		private ActListAdapter(Context context, List<ActBitmap> items) {
			this.context = context;
			this.items = items;
		}

		public void setItems(List<ActBitmap> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return (items == null) ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return (items == null) ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id refers to a different banner once the list is
			// replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final ActItemHolder holder;

			// Rows are recycled: a row is inflated and tagged with a new holder only when
			// convertView is null, otherwise the holder stored on the reused row is taken back.
			if (row == null) {
				final LayoutInflater inflater = LayoutInflater.from(context);
				row = inflater
						.inflate(R.layout.adapter_act_list_item, parent, false);
				holder = new ActItemHolder(row);

				row.setTag(holder);
			} else {
				holder = (ActItemHolder) row.getTag();
			}
			// A fresh BitmapDrawable wraps the item's bitmap on every bind and is set as the
			// ImageView's background rather than its image.
			holder.banner.setBackgroundDrawable(new BitmapDrawable(
					items.get(position).bitmap));
			return row;
		}

		static class ActItemHolder {
			ImageView banner;

			public ActItemHolder(View view) {
				banner = (ImageView) view.findViewById(R.id.iv_act_banner);
			}
		}
	}
}
