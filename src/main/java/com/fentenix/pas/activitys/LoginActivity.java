/*
 * Runs a login screen that signs in with a phone number and an SMS code. Typing an 11-character
 * number enables the code button. requestCode validates the number and asks UserApi to send a
 * code, and validateCallback then starts a 60-second CodeCountdown that relabels the button each
 * second. Typing 6 code characters enables login, which validates both fields, shows a loading
 * indicator and calls loginByValidCode with terminal info and the push client id. On success,
 * loginCallback stores the token and account flags in preferences, binds push tags from the stored
 * login name, and opens MainActivity.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.pas.R;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.UserApi;
import com.fentenix.pas.api.model.Authorization;
import com.fentenix.pas.api.model.Validate;
import com.fentenix.pas.device.TerminalInfo;
import com.fentenix.pas.utils.PhoneUtil;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.ToastUtils;
import com.fentenix.pas.utils.LoadingUtils;
import com.fentenix.analytics.EventTracker;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String logTag = LoginActivity.class.getSimpleName();

	private Context context;
	private EditText phoneInput;
	private EditText codeInput;
	private Button loginButton;
	private UserApi authApi = new UserApi();
	private Button getCodeButton;
	/**
	 * Runs 60 seconds with one tick per second. The same instance is started on a successful code
	 * request and cancelled by phone edits, by result code 400002 and by onDestroy.
	 */
	private CodeCountdown codeCountdown = new CodeCountdown(60000L, 1000L);
	private ImageView clearPhoneView;// 清除手机号图标

	/**
	 * Handles the send-code reply. A null reply is treated like a network failure. Every path
	 * except 000000 leaves the code button enabled, so the user can ask again.
	 */
	private ResponseCallback<Validate> validateCallback = new ResponseCallback<Validate>() {

		@Override
		public void onFailure(Request request, IOException e) {
			ToastUtils.show(LoginActivity.this, "网络连接失败，请稍后再试");
			enableCodeButton();
		}

		@Override
		public void onSuccess(final Validate validate) {
			if (validate != null) {
				// Concatenating with an empty string turns a null resultCode into "null", so it
				// falls to the else branch instead of throwing.
				String resultCode = validate.resultCode + "";// 获取验证码返回结果校验
				if ("000000".equals(resultCode)) {

					if (codeCountdown != null) {
						codeCountdown.start();// 调用验证码倒计时
						// The number is saved here, and again after login, because bindPushTags
						// reads LOGIN_NAME from preferences.
						PrefUtils.save(context, "LOGIN_NAME", phoneInput.getText().toString().trim());
					}
				} else if ("400002".equals(resultCode)) {
					// Unlike the generic error branch, this resets the label too, since a
					// countdown may already be relabelling the button.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (codeCountdown != null) {
								codeCountdown.cancel();
								getCodeButton.setEnabled(true);
								getCodeButton.setText("获取验证码");
							}
						}
					});

					ToastUtils.show(LoginActivity.this, validate.message);
				} else {
					ToastUtils.show(LoginActivity.this, validate.message);
					enableCodeButton();
				}

			} else {
				ToastUtils.show(LoginActivity.this, "网络连接失败，请稍后再试");
				enableCodeButton();
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = LoginActivity.this;
		setContentView(R.layout.activity_login);

		setupActionBar();
		// Views must be bound before setListeners, which attaches listeners to these fields.
		bindViews();
		setListeners();
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.common_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		View customView = actionBar.getCustomView();
		Button backButton = (Button) customView.findViewById(R.id.bt_back);
		TextView titleText = (TextView) customView.findViewById(R.id.tv_title);
		titleText.setText("登录PAS宝");
		backButton.setOnClickListener(this);
	}

	private void bindViews() {
		phoneInput = (EditText) findViewById(R.id.et_telephone);
		codeInput = (EditText) findViewById(R.id.et_code);
		loginButton = (Button) findViewById(R.id.login);
		getCodeButton = (Button) findViewById(R.id.bt_get_code);
		clearPhoneView = (ImageView) findViewById(R.id.iv_clear_all_phone);

		// Both buttons start disabled. The text watchers in setListeners enable them once the
		// inputs reach their required lengths.
		loginButton.setEnabled(false);// 设置登陆按钮为灰
		getCodeButton.setEnabled(false);// 设置获取验证码按钮为灰
		clearPhoneView.setVisibility(View.INVISIBLE); // 默认隐藏清除手机号图标
	}

	private void setListeners() {
		loginButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		clearPhoneView.setOnClickListener(this);
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 获取验证码按钮倒计时取消，显示获取验证码
				if (codeCountdown != null) {
					// Any edit to the number stops a running countdown, so a code requested for an
					// earlier number doesn't keep the button locked.
					codeCountdown.cancel();
					getCodeButton.setText("立即获取");
					// Only an exact length of 11 enables the button. Other lengths leave its
					// current enabled state unchanged.
					if (s.toString().length() == 11)
						getCodeButton.setEnabled(true);

				}
				// 设置输入框有内容则出现清除按钮
				if (TextUtils.isEmpty(s.toString())) {
					clearPhoneView.setVisibility(View.INVISIBLE);
				} else {
					clearPhoneView.setVisibility(View.VISIBLE);
				}
			}
		});

		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enables login once the code reaches exactly 6 characters. The button is not
				// disabled again if the code is later shortened.
				if (s.toString().length() == 6)
					loginButton.setEnabled(true);
			}
		});
		// 获取手机号编辑框失去焦点，则隐藏清除手机号图标
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear icon shows only while the field is focused and not empty. Otherwise it
				// is hidden.
				if (hasFocus == true && !TextUtils.isEmpty(phoneInput.getText().toString())) {
					clearPhoneView.setVisibility(View.VISIBLE);
				} else {
					clearPhoneView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching the button after the screen is gone.
		if (codeCountdown != null) {
			codeCountdown.cancel();
		}
	}

	class CodeCountdown extends CountDownTimer {

		public CodeCountdown(long millisInFuture, long countDownInterval) // 构造函数，设置倒计时时间
		{
			super(millisInFuture, countDownInterval);
			System.out.println("你好");
		}

		@Override
		public void onFinish() {
			getCodeButton.setEnabled(true);
			getCodeButton.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Date date = new Date(millisUntilFinished);

			SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss");
			String dateString = formatter.format(date);
			System.out.println(dateString);
			// Shows whole seconds left, rounded down. For example, 42300 ms remaining is shown as
			// 42.
			getCodeButton.setText("重新获取(" + (millisUntilFinished / 1000) + ")");
		}

	}

	/**
	 * Checks run in order: empty, pattern, then length. The first failure shows a toast and
	 * returns before any request is sent.
	 */
	private void requestCode() {
		if (TextUtils.isEmpty(phoneInput.getText().toString())) {
			Toast.makeText(context, "手机号不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		boolean validNumber = PhoneUtil.isPhoneNumber(phoneInput.getText().toString().trim());
		if (!validNumber) {
			Toast.makeText(context, "非手机号", Toast.LENGTH_LONG).show();
			return;
		}
		int length = phoneInput.getText().toString().trim().length();
		if (length != 11) {
			Toast.makeText(context, "手机号长度不对", Toast.LENGTH_LONG).show();
			return;
		}
		authApi.sendValidCode(phoneInput.getText().toString(), validateCallback);// 发送验证码
		codeInput.requestFocus();
		// Disabling here prevents duplicate requests while the reply is pending. The callback or
		// CodeCountdown.onFinish re-enables the button.
		getCodeButton.setEnabled(false);
	}

	private void login() {
		// The client id is read and saved before any field validation, so it is stored even when
		// validation then rejects the input.
		String cid = PushManager.getInstance().getClientid(context);// 获取clientid，并保存到shareprefence
		PushManager.getInstance().initialize(this.getApplicationContext());

		PrefUtils.save(context, "GETUICID", cid);
		String phone = phoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(context, "手机号不能为空", Toast.LENGTH_LONG).show();
			return;
		}

		int length = phone.length();
		if (length != 11) {
			Toast.makeText(context, "手机号长度不对", Toast.LENGTH_LONG).show();
			return;

		}
		String code = codeInput.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(context, "验证码不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		boolean validNumber = PhoneUtil.isPhoneNumber(phoneInput.getText().toString().trim());
		if (!validNumber) {
			Toast.makeText(context, "非手机号", Toast.LENGTH_LONG).show();
			return;
		}
		// The code is checked by the server at login.
		hideKeyboard();
		// Any exception thrown while building or sending the request is only printed. In that case
		// the loading indicator shown just before stays up.
		try {
			LoadingUtils.show(context);
			authApi.loginByValidCode(phone, codeInput.getText().toString(), TerminalInfo.getTerminalInfo(context), cid, loginCallback);// 登录接口
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Posts to the UI thread so the callbacks can call it whatever thread they run on.
	 */
	private void enableCodeButton() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getCodeButton.setEnabled(true);
			}
		});
	}

	private void clearPhone() {
		phoneInput.setText("");
	}

	/**
	 * Skips binding unless both a login name and a token are stored. The login name is split on
	 * commas into one tag per piece, so "a,b" yields two tags.
	 */
	private void bindPushTags() {
		final String mLoginName = PrefUtils.get(getApplicationContext(), "LOGIN_NAME");
		final String mToken = PrefUtils.get(getApplicationContext(), "TOKEN");
		PushManager.getInstance().getClientid(context);

		// 没有登录不绑定
		if (TextUtils.isEmpty(mLoginName) || TextUtils.isEmpty(mToken)) {

			return;
		}

		String subLoginName[] = mLoginName.toString().split(",");
		Tag[] myTagItems = new Tag[subLoginName.length];
		for (int i = 0; i < subLoginName.length; i++) {
			Tag mTag = new Tag();
			mTag.setName(subLoginName[i]);
			myTagItems[i] = mTag;
		}
		PushManager.getInstance().initialize(this.getApplicationContext());
		// 设置标签
		String msg = "";
		// setTag's return value selects the log message: 0 for success, 20001 for too many tags,
		// and anything else for a generic failure.
		switch (PushManager.getInstance().setTag(context, myTagItems)) {
		case 0:
			msg = "设置标签成功";
			break;
		case 20001:
			msg = "设置标签失败，tag数量过大";
			break;
		default:
			msg = "设置标签失败，setTag异常";
			break;
		}
		Log.d("GetuiSdkDemo", msg);
	}

	/****
	 * 处理登录接口返回的数据，并调用绑定标签方法
	 ***/
	private ResponseCallback<Authorization> loginCallback = new ResponseCallback<Authorization>() {

		@Override
		public void onFailure(Request request, IOException e) {
			// The loading indicator is dismissed first on both the failure and success paths, so
			// it never stays up after a reply.
			LoadingUtils.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		public void onSuccess(final Authorization authorization) {

			LoadingUtils.dismiss();
			// As in validateCallback, a null resultCode becomes "null" and goes to the else
			// branch, which toasts the server message.
			if ("000000".trim().equals((authorization.resultCode + "").trim())) {
				// 保存授权码，手机号码
				PrefUtils.save(context, "LOGIN_NAME", phoneInput.getText().toString().trim());
				// The token must be saved before bindPushTags runs, because that method returns
				// early when TOKEN is empty.
				PrefUtils.save(context, "TOKEN", authorization.token);

				PrefUtils.save(context, "ACCOUNT_ID", authorization.accountId);
				PrefUtils.save(context, "ISNEWUSER", authorization.isNewUser);
				PrefUtils.save(context, "ISCAR", authorization.isCar);
				PrefUtils.save(context, "ISBANK", authorization.isBank);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
						EventTracker.trackLogin(context, phoneInput.getText().toString().trim());

					}
				});
				bindPushTags();// 绑定推送标签
				Intent intent = new Intent(context, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes activities
				// above it. finish then closes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, authorization.message, Toast.LENGTH_LONG).show();

					}
				});

			}

		}
	};
	/**
	 * Logs message 1001 at debug level. Any other message code is logged at info level with its
	 * value.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1001:
				Log.d(logTag, "Set alias in handler.");
				break;

			default:
				Log.i(logTag, "Unhandled msg - " + msg.what);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {

		// Dispatches by view id. The action bar back button only hides the keyboard and closes
		// this screen.
		switch (v.getId()) {
		case R.id.bt_get_code:
			requestCode();// 点击获取验证码，开始倒计时
			break;
		case R.id.login:
			login();// 点击登陆按钮并提交登录接口
			break;
		case R.id.iv_clear_all_phone:
			clearPhone();// 清空输入框手机号
			break;
		case R.id.bt_back:
			hideKeyboard();
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back get default handling. Back instead returns to MainActivity with the
		// same flags used after a successful login, then finishes this screen.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		return true;
	}

}
