package com.fentenix.pas.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

/** The dialog offering a newer version that the update check found. */
public class UpdateUtils {

	/** Shows the new version and its notes; confirming asks the update agent to download it. */
	public static void showUpdateDialog(final Activity activity, final UpdateResponse updateInfo) {
		new AlertDialog.Builder(activity)
				.setTitle("发现新版本 " + updateInfo.version)
				.setMessage(updateInfo.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UmengUpdateAgent.startDownload(activity, updateInfo);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
