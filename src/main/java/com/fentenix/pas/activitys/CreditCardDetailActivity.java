/*
 * Shows one bound bank card from the intent extras and lets the user unbind it. The action bar's
 * right button opens a confirmation dialog, and its positive button calls removeCard. removeCard
 * sends the stored LOGIN_NAME and the bindId read in onCreate to BankCardApi while a loading
 * dialog shows. Either callback dismisses that dialog and shows a toast, and only a result code of
 * 000000 closes the screen.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentenix.pas.R;
import com.fentenix.pas.api.BankCardApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.BaseResponse;
import com.fentenix.pas.utils.LoadingUtils;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.ToastUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * One bound bank card as BackbagsActivity hands it on (BANK, LAST_NO, PRIOR, MARKID, BINDID). The
 * action bar button unbinds it through BankCardApi.removeBankCard and closes the screen.
 */
public class CreditCardDetailActivity extends BaseActivity implements View.OnClickListener {

	private BankCardApi bankCardApi = new BankCardApi();
	/**
	 * Read once in onCreate and passed unchanged to removeBankCard; it is null when the BINDID
	 * extra is absent.
	 */
	private String bindId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card_detail);
		Intent intent = getIntent();
		bindId = intent.getStringExtra("BINDID");
		((TextView) findViewById(R.id.bank_name)).setText(intent.getStringExtra("BANK"));
		((TextView) findViewById(R.id.card_num)).setText(intent.getStringExtra("LAST_NO"));
		((TextView) findViewById(R.id.current_state)).setText("默认");
		// PRIOR defaults to 0, so the priority row is shown only when the extra is exactly 1.
		findViewById(R.id.ll_priority).setVisibility(
				intent.getIntExtra("PRIOR", 0) == 1 ? View.VISIBLE : View.GONE);
		initActionBar();
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.car_detail_actionbar);
		// With DISPLAY_SHOW_CUSTOM as the only option, the standard title and home icon are hidden
		// and only the custom layout remains.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		View v = actionBar.getCustomView();
		((TextView) v.findViewById(R.id.tv_title)).setText("银行卡详情");
		Button unbindButton = (Button) v.findViewById(R.id.over_flow_menu);
		unbindButton.setText("解除绑定");
		unbindButton.setOnClickListener(this);
		v.findViewById(R.id.bt_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both action bar buttons share this listener and are told apart by view id.
		switch (v.getId()) {
		case R.id.over_flow_menu:
			new AlertDialog.Builder(this)
					.setMessage("确定解除绑定该银行卡？")
					.setPositiveButton("解除绑定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeCard();
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.bt_back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		default:
			break;
		}
	}

	private void removeCard() {
		LoadingUtils.show(this);
		bankCardApi.removeBankCard(PrefUtils.getString(this, "LOGIN_NAME"), bindId,
				new ResponseCallback<BaseResponse>() {
					@Override
					public void onSuccess(BaseResponse response) {
						LoadingUtils.dismiss();
						ToastUtils.show(CreditCardDetailActivity.this, response.message);
						// Any other code leaves the screen open, with the server's message already
						// shown.
						if ("000000".equals(response.resultCode)) {
							// finish goes through runOnUiThread so it runs on the UI thread
							// whichever thread delivers the callback.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});
						}
					}

					@Override
					public void onFailure(Request request, IOException e) {
						LoadingUtils.dismiss();
						ToastUtils.show(CreditCardDetailActivity.this, "网络连接失败，请稍后再试");
					}
				});
	}
}
