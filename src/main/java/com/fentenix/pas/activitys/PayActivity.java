/*
 * Shows a ripple animation that toggles when the center image is tapped, under a custom action
 * bar. setupActionBar installs the parking_actionbar layout, hides its tip icon and mode checkbox,
 * and makes the menu icon finish the activity.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentenix.pas.R;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.RippleLayout;

public class PayActivity extends BaseActivity {

	RippleLayout rippleLayout;
	ImageView centerImage;

	public void setupActionBar(ActionBar actionBar, Context mContext) {
		PrefUtils.getBoolean(mContext, "ISNEWUSER");
		PrefUtils.getBoolean(mContext, "ISCAR");
		PrefUtils.getBoolean(mContext, "ISBANK");
		PrefUtils.getBoolean(mContext, "ISACTTIME");
		actionBar.setCustomView(R.layout.parking_actionbar);
		// Passing only DISPLAY_SHOW_CUSTOM clears every other display flag, such as the title and
		// home, so only the custom view is shown.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		View customView = actionBar.getCustomView();
		ImageView act_tips = (ImageView) customView
				.findViewById(R.id.iv_act_tips);
		act_tips.setVisibility(View.GONE);
		ImageView menu_image = (ImageView) customView
				.findViewById(R.id.iv_menu);
		menu_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) customView.findViewById((R.id.tv_title));
		CheckBox cb_mode = (CheckBox) customView
				.findViewById((R.id.cb_parking_mode));
		tv_title.setText("");
		cb_mode.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		rippleLayout = (RippleLayout) findViewById(R.id.ripple_layout);
		centerImage = (ImageView) findViewById(R.id.centerImage);
		centerImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap flips the state: a running ripple stops, otherwise one starts.
				if (rippleLayout.isRippleRunning())
					rippleLayout.stopRipple();
				else {
					rippleLayout.startRipple();
				}
			}
		});
		ActionBar actionBar = getActionBar();
		setupActionBar(actionBar, this);
	}

}
