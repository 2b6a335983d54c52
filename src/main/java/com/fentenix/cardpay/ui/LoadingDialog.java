/*
 * A progress dialog that cannot be cancelled and that replaces its content with its own layout on
 * each show. It fills in a title, and a message that falls back to the "loading" string.
 */
package com.fentenix.cardpay.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.fentenix.cardpay.ui.res.ResourceUtil;

/**
 * 加载窗
 * 
 */
public class LoadingDialog extends ProgressDialog {

	String message;

	public LoadingDialog(Context context) {
		super(context, ResourceUtil
				.getStyleId(context, "ebpay_prompt_dialog"));
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setMessage(CharSequence message) {
		// Only stores the text for show() to use; a null argument throws here.
		this.message = message.toString();
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The content is set after super.show(), and errors from that platform call are swallowed,
		// so the layout and texts are still applied afterwards.
		setContentView(ResourceUtil.getLayoutId(getContext(),
				"aipay_loading_dialog"));
		TextView tv_msg = (TextView) findViewById(ResourceUtil.getId(getContext(),
				"dialog_msg"));
		tv_msg.setText(TextUtils.isEmpty(message) ? ResourceUtil.getString(
				getContext(), "loading") : message);

		TextView tv_msg_title = (TextView) findViewById(ResourceUtil.getId(getContext(), "dialog_msg_title"));
		
		tv_msg_title.setText(ResourceUtil.getString(getContext(), "loading_title"));
		
	}
}
