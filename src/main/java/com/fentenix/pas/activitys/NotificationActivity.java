/*
 * Shows the notification layout and adds nothing else to what BaseActivity does.
 */
package com.fentenix.pas.activitys;

import android.os.Bundle;

import com.fentenix.pas.R;

public class NotificationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
	}
}
