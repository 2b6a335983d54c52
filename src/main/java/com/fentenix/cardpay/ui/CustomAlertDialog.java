/*
 * Builds and shows a styled alert dialog from a layout resource looked up by name. Callers set
 * title, message, buttons and content on a Builder and then call show(), which runs createDialog
 * to inflate the layout, fill or hide each part and attach click handlers, then applies
 * cancelability and displays the dialog. The builder keeps references to the buttons it wired, so
 * setPositiveButtonBackground only works after show() has built the dialog.
 */
package com.fentenix.cardpay.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.cardpay.ui.res.ResourceUtil;

public class CustomAlertDialog extends Dialog {

	/**
	 * Resolves the theme named "dialog" at run time through ResourceUtil rather than from a
	 * compiled resource constant.
	 */
	public CustomAlertDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context, "dialog"));
	}

	public static class Builder {

		private Context context;

		private CharSequence title;
		private CharSequence message;
		private CharSequence negativeText;
		private CharSequence positiveText;
		private CharSequence neutralText;
		private CharSequence checkBoxText;

		/**
		 * Receives the tapped list position as its which argument, not a button constant.
		 */
		private OnClickListener itemClickListener;
		private OnClickListener negativeListener;
		private OnClickListener positiveListener;
		private OnClickListener neutralListener;

		private View customView;
		private ListAdapter adapter;

		private Button neutralButton;
		private Button positiveButton;
		private Button negativeButton;
		
		private View neutralSplitter;
		private View negativeSplitter;
		private CheckedTextView checkBox;

		/**
		 * Starts true, but the constructor sets it to false at once, so a dialog cannot be
		 * cancelled unless setCancelable(true) is called before show().
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
			this.setCancelable(false);
		}

		/**
		 * A part is filled only when its value is set. A null button text hides that button, and
		 * its splitter where it has one. Message, adapter and custom view are used in that order
		 * of priority and only one of them, so once a message is set any list or custom view is
		 * ignored. The returned dialog is not yet shown.
		 */
		private CustomAlertDialog createDialog() {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Declared final so the click handlers below can pass this same instance to the
			// listeners.
			final CustomAlertDialog dialog = new CustomAlertDialog(context);
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context,
					"fentenix_oneclick_aipay_alert_dialog"), null);
			TextView tv_title = (TextView) layout.findViewById(ResourceUtil.getId(context, "tv_title"));

			// 设置标题
			tv_title.setText(title);

			// 设置确认按钮

			if (positiveText != null) {
				positiveButton = (Button) layout.findViewById(ResourceUtil.getId(context,
						"b_positive_button"));
				positiveButton.setText(positiveText);

				// The button never dismisses the dialog itself; the listener must call dismiss on
				// the DialogInterface it receives if the dialog should close.
				positiveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (positiveListener != null) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
			} else {
				layout.findViewById(ResourceUtil.getId(context, "b_positive_button")).setVisibility(
						View.GONE);
			}
			// 设置取消按钮
			if (negativeText != null) {
				negativeButton = (Button) layout.findViewById(ResourceUtil.getId(context,
						"b_negative_button"));
				negativeButton.setText(negativeText);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeListener != null) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
				// The splitter between the negative and neutral buttons follows the negative
				// button's visibility, so no divider is left beside a hidden button.
				negativeSplitter = layout.findViewById(ResourceUtil.getId(context, "btn_splitor_between_neg_and_neu"));
                negativeSplitter.setVisibility(View.VISIBLE);
				
			} else {
				layout.findViewById(ResourceUtil.getId(context, "b_negative_button")).setVisibility(
						View.GONE);
				negativeSplitter = layout.findViewById(ResourceUtil.getId(context, "btn_splitor_between_neg_and_neu"));
                negativeSplitter.setVisibility(View.GONE);
			}

			// 设置中立按钮
			if (neutralText != null) {
				neutralButton = (Button) layout.findViewById(ResourceUtil.getId(context, "b_neutral_button"));
				neutralButton.setText(neutralText);
				neutralButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (neutralListener != null) {
							neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
					}
				});
				// Likewise, the splitter between the neutral and positive buttons follows the
				// neutral button.
				neutralSplitter = layout.findViewById(ResourceUtil.getId(context, "btn_splitor_between_neu_and_pos"));
                neutralSplitter.setVisibility(View.VISIBLE);
			} else {
				layout.findViewById(ResourceUtil.getId(context, "b_neutral_button")).setVisibility(
						View.GONE);
				neutralSplitter = layout.findViewById(ResourceUtil.getId(context, "btn_splitor_between_neu_and_pos"));
				neutralSplitter.setVisibility(View.GONE);
			}

			// 设置提示信息
			if (message != null) {
				TextView tv_mgs = (TextView) layout.findViewById(ResourceUtil.getId(context, "tv_message"));
				tv_mgs.setText(message);
				// Lets a long message scroll inside the TextView instead of being cut off.
				tv_mgs.setMovementMethod(ScrollingMovementMethod.getInstance());
			} else if (adapter != null) {
				// The message area is hidden only in this branch; with a custom view it stays
				// visible.
				layout.findViewById(ResourceUtil.getId(context, "ll_message")).setVisibility(View.GONE);
				ListView lv_list = (ListView) layout.findViewById(ResourceUtil.getId(context, "lv_list"));
				lv_list.setAdapter(adapter);
				lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						if (itemClickListener != null) {
							itemClickListener.onClick(dialog, position);
						}
						// Unlike the buttons, tapping an item always dismisses the dialog, after
						// the listener has run.
						dialog.dismiss();
					}
				});
			} else if (customView != null) {
				FrameLayout fl_content=((FrameLayout) layout.findViewById(ResourceUtil.getId(context, "fl_content")));
				// Clears whatever the layout placed in the container so that only the caller's
				// view is shown.
				fl_content.removeAllViews();
				fl_content.addView(customView);
						
			}

			// Uses isEmpty rather than a null check, so an empty string keeps the checkbox hidden,
			// while an empty button text still shows a blank button.
			if (!TextUtils.isEmpty(checkBoxText)) {// 设置选择框
				checkBox = (CheckedTextView) layout.findViewById(ResourceUtil.getId(context, "ctv_checkbox"));
				checkBox.setText(checkBoxText);
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// CheckedTextView does not change its checked state on a plain click, so
						// the handler toggles it.
						checkBox.toggle();
					}
				});
			}

			dialog.setContentView(layout);
			return dialog;
		}

		public Builder setTitle(CharSequence str) {
			this.title = str;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}

		public Builder setNeutralButton(String neutralText,
				OnClickListener listener) {
			this.neutralText = neutralText;
			this.neutralListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveText,
				OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public CustomAlertDialog show() {
			// The dialog is rebuilt on every call, so two calls make two separate dialogs, and the
			// button fields then refer to the later one.
			CustomAlertDialog dialog = createDialog();
			dialog.setCancelable(cancelable);
			dialog.show();

			return dialog;
		}

		/**
		 * Has an effect only after show() has built a dialog with a positive text; before that, or
		 * without one, positiveButton is null and nothing happens. An empty name is ignored as
		 * well.
		 */
		public void setPositiveButtonBackground(Context ctx, String backName) {
			if (positiveButton != null && !TextUtils.isEmpty(backName)) {
				positiveButton.setBackgroundResource(ResourceUtil
						.getDrawableId(ctx, backName));
			}

		}

	}
}
