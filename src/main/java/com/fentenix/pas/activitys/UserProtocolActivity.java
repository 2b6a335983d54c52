/*
 * Shows the user agreement layout under a custom action bar with a title and a back button.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentenix.pas.R;

/**
 * 用户协议
 */
public class UserProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.common_actionbar);
		// Showing only the custom view hides the standard title and home icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		View customView = actionBar.getCustomView();
		((TextView) customView.findViewById(R.id.tv_title)).setText("用户协议");
		Button btnBack = (Button) customView.findViewById(R.id.bt_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				// The slide animation replaces the default close transition and must follow finish
				// to take effect.
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}
}
