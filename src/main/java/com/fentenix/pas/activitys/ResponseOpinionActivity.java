/*
 * Collects the user's feedback text together with device details and sends them to the server
 * through CommentApi. onCreate builds the custom action bar and finds the input field, and the
 * action bar's two views route taps to onClick. Tapping the submit button hides the keyboard and
 * calls submitOpinion. That method reads memory, CPU and screen data, checks the text and, if it
 * is not empty, shows a loading dialog before the request. The shared callback then dismisses the
 * dialog and either closes the screen or reports the error.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.pas.R;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.CommentApi;
import com.fentenix.pas.api.model.BaseResponse;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.ToastUtils;
import com.fentenix.pas.utils.LoadingUtils;
import com.squareup.okhttp.Request;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 
 * @description 提供建议或者吐槽
 * 
 */
public class ResponseOpinionActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Set in onCreate, and used by submitOpinion for preferences, toasts and the loading dialog,
	 * so it must be set before any submit.
	 */
	private Context context;
	
	/** 用户输入的意见 */
	private EditText opinionInput;
	
	/** 吐槽api */
	private CommentApi feedbackApi = new CommentApi();
	/** 手机型号 */
	private String phoneModel = Build.MODEL;

	
	/** 平台类型 */
	private String platform = "1";
	
	/** 系统版本号 */
	private String osVersion = Build.VERSION.RELEASE;
	
	/** 内存大小 */
	private String memorySize;
	
	/** 处理器型号 */
	private String cpuModel;
	
	/** 屏幕分辨率 */
	private String screenSize;
	
	/** 输入的建议 */
	private String opinionText;
	
	/** 提交意见的回调 */
	private ResponseCallback<BaseResponse> submitCallback = new ResponseCallback<BaseResponse>() {

		@Override
		public void onSuccess(BaseResponse response) {
			// 关闭等待框
			LoadingUtils.dismiss();
			
			Log.d("response", "提交建议response.resultCode: " + response.resultCode);
			// The code is trimmed before comparing. Only "000000" finishes the screen with a slide
			// animation; any other code shows the server message and keeps the screen open so the
			// text can be sent again.
			if("000000".equals(response.resultCode.trim())) {
				ToastUtils.show(ResponseOpinionActivity.this, "添加成功");
				ResponseOpinionActivity.this.finish();
				ResponseOpinionActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}else {
				// 提交失败
				ToastUtils.show(ResponseOpinionActivity.this, response.message);
			}
		}

		// Dismissing here as well as in onSuccess makes sure the dialog shown in submitOpinion
		// closes on either outcome.
		@Override
		public void onFailure(Request request, IOException e) {
			// 关闭等待框
			LoadingUtils.dismiss();
			
			ToastUtils.show(ResponseOpinionActivity.this, "网络连接失败，请稍后再试");
		}
	};
	
	
	/**
	 * 获取当前手机cpu的信息
	 */
	private String[] getCpuInfo() {
		// Reads only the first two lines of the file. Both results stay empty strings if an
		// IOException occurs.
		String cpuInfoPath = "/proc/cpuinfo";
		String line = "";
		String[] cpuInfo = { "", "" };
		String[] processroName;
		String[] frequency;
		try {
			FileReader fr = new FileReader(cpuInfoPath);
			BufferedReader reader = new BufferedReader(fr, 8192);
			line = reader.readLine();
			// For a line such as "Processor : ARMv7 rev 2", the tokens from index 2 on are joined,
			// giving "ARMv7 rev 2 " with a trailing space.
			processroName = line.split("\\s+");
			for (int i = 2; i < processroName.length; i++) {
				cpuInfo[0] = cpuInfo[0] + processroName[i] + " ";
			}
			line = reader.readLine();
			// Keeps the third whitespace-separated token of the second line.
			frequency = line.split("\\s+");
			cpuInfo[1] += frequency[2];
			reader.close();
		} catch (IOException e) {
			
		}
		Log.i("text", "cpuinfo:" + cpuInfo[0] + " " + cpuInfo[1]);
		return cpuInfo;
	}
	
	/**
	 * 读取手机的物理内存（/proc/meminfo 第一行中的数值，单位 kB）
	 */
	public static long getTotalMemory() {
		// Parses the first line of /proc/meminfo. For "MemTotal: 2048000 kB", the text between ':'
		// and the first 'k' is trimmed to "2048000" and returned.
		BufferedReader br = null;
		String memInfo = null;
		long count = 0;

		try {
			br = new BufferedReader(new FileReader("/proc/meminfo"), 8);
			memInfo = br.readLine();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// If either character is missing or the read failed, count stays 0.
		if (memInfo != null && -1 != memInfo.indexOf(':') && 
				-1 != memInfo.indexOf('k')){
			count = Integer.parseInt(memInfo.substring(
					memInfo.indexOf(':') + 1, memInfo.indexOf('k')).trim());
		}

		return count;
	}
	
	private void initViews() {
		opinionInput = (EditText)findViewById(R.id.et_response_opinion);
	}

	/**
	 * 提交意见到服务器
	 */
	private void submitOpinion() {
		String accountId = PrefUtils.getString(context, "ACCOUNT_ID");
		
		// Integer division turns kB into MB: 2048000 / 1024 gives "2000". A failed read sends "0".
		memorySize = (getTotalMemory() / 1024) + "";
		
		cpuModel = getCpuInfo()[0].toString();
		
		screenSize = getScreenSize();
		
		
		opinionText = opinionInput.getText().toString().trim();
		
		// Trimming first means whitespace-only input counts as empty. In that case no loading
		// dialog is shown and no request is made.
		if(TextUtils.isEmpty(opinionText)) {
			Toast.makeText(context, "您提交的意见不能为空", Toast.LENGTH_LONG).show();
		}else {
			//显示等待框
			LoadingUtils.show(context);
			
			// The field values are gathered fresh on each submit, and the account id is read from
			// preferences.
			feedbackApi.collectComment(phoneModel, platform, osVersion, memorySize, 
					cpuModel, screenSize, accountId, opinionText, submitCallback);
		}
	}
	
	/**
	 * 隐藏输入框
	 */
	private void hideKeyboard(){
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		// Without focus or a window token there is no keyboard to hide, so nothing is done.
		if(imm != null && v != null) {
			if(v.getWindowToken() != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}
	
	/**
	 * 
	 *关闭意见反馈界面
	 */
	private void closeActivity() {
		
		ResponseOpinionActivity.this.finish();
	}
	
	/**
	 * Removes four preference keys before inflating the custom bar. It also wires the menu icon
	 * and the submit button to this activity's onClick.
	 */
	public void initActionBar(ActionBar actionBar, Context context) {
		
		// 初始化
		PrefUtils.remove(context, "ISNEWUSER");
		PrefUtils.remove(context, "ISCAR");
		PrefUtils.remove(context, "ISBANK");
		PrefUtils.remove(context, "ISACTTIME");
		
		ImageView menuImage;
		TextView titleText;
		Button responseButton;
		actionBar.setCustomView(R.layout.response_opinion_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		View v = actionBar.getCustomView();
		
		menuImage = (ImageView)v.findViewById(R.id.iv_menu);
		titleText = (TextView)v.findViewById(R.id.tv_title);
		responseButton = (Button)v.findViewById(R.id.bt_response);
		
		titleText.setText("吐槽产品");
		
		menuImage.setOnClickListener(this);
		responseButton.setOnClickListener(this);
	}
	
	/**
	 * 获取屏幕分辨率，格式为 宽*高
	 */
	public String getScreenSize() {
		int width, height;
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		// Gives, for example, "1080*1920".
		return width + "*" + height;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			closeActivity();
			break;
			
		case R.id.bt_response:
			// The keyboard is hidden before submitting so the toast or loading dialog is not
			// covered.
			hideKeyboard();
			submitOpinion();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initViews, because findViewById needs the inflated
		// layout.
		super.onCreate(savedInstanceState);
		
		context = this;
		
		setContentView(R.layout.activity_response_opinion);
		
		initActionBar(getActionBar(), this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
}
