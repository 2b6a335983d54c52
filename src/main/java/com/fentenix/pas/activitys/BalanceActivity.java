/*
 * Shows the user's cash balance and leads to the recharge screen. Each onResume first shows the
 * balance cached under BALANCE, then queries CashAccountApi at once and again 3 seconds later. A
 * successful query stores the amount and sends message 1 to the main-thread handler, which writes
 * it into the balance view. The menu icon and the back key both close the screen, with analytics
 * events recorded on each.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.analytics.EventTracker;
import com.fentenix.pas.R;
import com.fentenix.pas.api.CashAccountApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.Balance;
import com.fentenix.pas.utils.LoadingUtils;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class BalanceActivity extends BaseActivity implements View.OnClickListener {
	
    private TextView balanceView;
    /**
     * Holds this activity so onActivityResult can pass it to LoadingUtils.
     */
    private Context activity;
    private LinearLayout rechargeLayout;
    
    private CashAccountApi balanceApi = new CashAccountApi();
    
    /**
     * Bound to the main thread, so balance updates sent from query callbacks touch views there.
     * Message 1 carries the amount string in obj; other codes are ignored.
     */
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String momey = (String)msg.obj;
			switch (msg.what) {
			case 1:
				// A null or empty amount is shown as blank text, while the raw obj is what gets
				// stored under BALANCE.
				if(!TextUtils.isEmpty(momey)){
					momey += "";
				}else{
					momey = "";
				}
				balanceView.setText(momey);
				PrefUtils.putString(BalanceActivity.this, "BALANCE", (String)msg.obj);
				break;
			default:
				break;
			}
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_balance);
		// Sets up the shared custom action bar, so its menu icon reaches this onClick as iv_menu.
		initActionBar(getActionBar(), this);
		initViews();
		bindListeners();
	}
	
	private void bindListeners(){
		rechargeLayout.setOnClickListener(this);
	}
	
	private void initViews(){
		balanceView = (TextView) findViewById(R.id.balance);
		rechargeLayout = (LinearLayout) findViewById(R.id.ll_go_recharge);
	}
	
	private void openRecharge(){
		startActivity(new Intent(this, MyRechargeActivity.class));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_go_recharge:
			MobclickAgent.onEvent(this, "event_wallet_recharge");
			EventTracker.onEvent(this, "event_wallet_recharge");
			openRecharge();
			break;
		case R.id.iv_menu:
			MobclickAgent.onEvent(this, "event_wallet_balance_ab_close");
			EventTracker.onEvent(this, "event_wallet_balance_ab_close");
			finish();
			// Plays the reverse of the slide used to open this screen.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		default:
			break;
		}
	}
	
	public void initActionBar(ActionBar actionBar, Context context) {
		PrefUtils.getInt(context, "ISNEWUSER");
		int isCar = PrefUtils.getInt(context, "ISCAR");
		int isBank = PrefUtils.getInt(context, "ISBANK");
		int isActTime = PrefUtils.getInt(context, "ISACTTIME");
		
        actionBar.setCustomView(R.layout.parking_actionbar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        
        View actionBarLayout = actionBar.getCustomView();
        
        ImageView actTipsView = (ImageView)actionBarLayout.findViewById(R.id.iv_act_tips);
		ImageView menuView = (ImageView) actionBarLayout.findViewById(R.id.iv_menu);
        TextView titleView = (TextView)actionBarLayout.findViewById(R.id.tv_title);
        CheckBox parkingModeCheck = (CheckBox)actionBarLayout.findViewById(R.id.cb_parking_mode);
        titleView.setText("");
        menuView.setOnClickListener(this);
        
        parkingModeCheck.setVisibility(View.GONE);
        
        // The tips icon stays visible only when ISACTTIME is 1 and ISCAR and ISBANK are not both
        // 1; otherwise it is hidden.
        if(isActTime == 1){
        	if(isCar == 1 && isBank == 1){
        		actTipsView.setVisibility(View.GONE);
        	}
        }else{
        	actTipsView.setVisibility(View.GONE);
        }
	}
	
	@Override
	protected void onPause() {
		// Dismisses any loading indicator shown from onActivityResult, so it does not outlive the
		// visible screen.
		LoadingUtils.dismiss();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadBalance(PrefUtils.getString(getApplicationContext(), "LOGIN_NAME"));
    	String balance = PrefUtils.getString(this, "BALANCE");;
    	if(!TextUtils.isEmpty(balance)){
    		balance += "";
    	}else{
    		balance = "";
    	}
    	balanceView.setText(balance);
    	
    	// Schedules a second query 3 seconds after each resume, reading the login name again when
    	// it runs, so a balance changed by a recent recharge is picked up.
    	handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String loginName = PrefUtils.getString(BalanceActivity.this, "LOGIN_NAME");
				loadBalance(loginName);
			}
		}, 3000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Shows a loading indicator only when request 1 returns RESULT_OK; onPause dismisses it.
		if(Activity.RESULT_OK == resultCode){
			if(requestCode == 1){
				LoadingUtils.show(activity, "");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MobclickAgent.onEvent(this, "event_wallet_balance_key_close");
		EventTracker.onEvent(this, "event_wallet_balance_key_close");
	}
	
	public void loadBalance(String loginName) {
        if(balanceApi != null) {
            balanceApi.queryBalance(loginName, "101", new ResponseCallback<Balance>() {

                @Override
                public void onSuccess(Balance balance) {
                	// The result code is turned into a string and trimmed before comparison, so
                	// surrounding whitespace does not make a success look like a failure. The
                	// amount is stored here and stored again by the handler.
                	if("000000".equals((balance.resultCode + "").trim())) {
                		PrefUtils.putString(BalanceActivity.this, "BALANCE", balance.amount);
                		handler.obtainMessage(1, balance.amount).sendToTarget();
                	}else {
                		ToastUtils.show(BalanceActivity.this, balance.message);
                	}
                }

                @Override
                public void onFailure(Request request, IOException io) {
                	ToastUtils.show(BalanceActivity.this, "");
                }
            });
        }
    }
}
