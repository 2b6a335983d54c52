/*
 * Shows the user's bound bank cards and cash balance, and starts binding a new card through a
 * fast-pay flow. Each onResume fetches the card list through BankCardApi, using the login name
 * from preferences, and the balance through CashAccountApi. Their callbacks post view updates with
 * runOnUiThread. The add button asks for a pay order; a successful order with a payParam launches
 * CardPayFlow. When that payment succeeds, ISBANK is set to 1 and the list reloads after 2
 * seconds. Tapping a card opens CreditCardDetailActivity, and tapping the balance row opens
 * BalanceActivity.
 */
package com.fentenix.pas.activitys;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.analytics.EventTracker;
import com.fentenix.cardpay.fastpay.callback.FastPayCallback;
import com.fentenix.cardpay.flow.CardPayFlow;
import com.fentenix.pas.R;
import com.fentenix.pas.adapter.CreditCardAdapter;
import com.fentenix.pas.api.BankCardApi;
import com.fentenix.pas.api.CashAccountApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.Balance;
import com.fentenix.pas.api.model.BankCard;
import com.fentenix.pas.api.model.BankCardList;
import com.fentenix.pas.api.model.PayOrder;
import com.fentenix.pas.utils.LoadingUtils;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackbagsActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView creditCardList;
	private TextView emptyTipsView;
	private RelativeLayout balanceLayout;
	private TextView balanceView;
	
	private List<BankCard> bankCards = new ArrayList<BankCard>();
	/**
	 * Holds the cards shown in the list; cardListCallback replaces its contents with setCards on
	 * every load.
	 */
	private CreditCardAdapter cardAdapter;
	private BankCardApi bankCardApi = new BankCardApi();
	private CashAccountApi balanceApi = new CashAccountApi();
	/**
	 * Created with no Looper argument while the activity is built, so it binds to the main thread
	 * and tasks posted to it run there.
	 */
	Handler handler = new Handler();
	/**
	 * Set by loadBankCards and later read by addBankCard, so a card list load (done in onResume)
	 * must happen before the add button builds its pay order.
	 */
	String loginName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backbags);
		initViews();
		setupCardList();
		initActionBar(getActionBar(), this);
	}

	private void initViews() {
		creditCardList = (ListView) findViewById(R.id.lv_credit_card);
		emptyTipsView = (TextView) findViewById(R.id.tv_null_tips);
		balanceLayout = (RelativeLayout) findViewById(R.id.ll_balance);
		balanceView = (TextView) findViewById(R.id.balance);
	}
	
	/**
	 * Wraps loadBankCards for the delayed reload after binding, catching any exception so it does
	 * not escape the handler's run loop.
	 */
	Runnable loadCardsTask = new Runnable() {
		
		@Override
		public void run() {
			try {
				loadBankCards();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};

	private void setupCardList() {
		cardAdapter = new CreditCardAdapter(BackbagsActivity.this);
		// The add button is inflated with no parent; its root must carry the id add_widget for
		// onClick to route its taps.
		View buttonView = getLayoutInflater().inflate(
				R.layout.common_add_button, null);
		buttonView.setOnClickListener(this);
		balanceLayout.setOnClickListener(this);
		
		ViewGroup parentView = (ViewGroup) creditCardList.getParent();
		// Adds the button to the list's parent at child index 2; it must be in the layout for
		// setEmptyView to show it.
		parentView.addView(buttonView, 2);
		// As the list's empty view, the add button is shown only while the adapter has no cards
		// and is hidden once cards arrive.
		creditCardList.setEmptyView(buttonView);
		creditCardList.setAdapter(cardAdapter);
		
		creditCardList.setDivider(null);
		
		creditCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Guards getItem against a tap that arrives while the adapter is empty.
				if(cardAdapter == null || cardAdapter.getCount() == 0) {
					return;
				}
				BankCard bc = (BankCard) cardAdapter.getItem(position);
				// Passes the card's bank, last digits, prior, markId and bindId as separate extras
				// under fixed keys that the detail screen must read back.
				Intent detailsIntent = new Intent(BackbagsActivity.this, CreditCardDetailActivity.class);
				detailsIntent.putExtra("BANK", bc.bank);
				detailsIntent.putExtra("LAST_NO", bc.lastNo);
				detailsIntent.putExtra("PRIOR", bc.prior);
				detailsIntent.putExtra("MARKID", bc.markId);
				detailsIntent.putExtra("BINDID", bc.bindId);
				startActivity(detailsIntent);
			}
		});
		
	}
	
	
	private void loadBankCards(){
		// Rereads the login name on every load, so the field always holds the current stored value
		// before the request goes out.
		loginName = PrefUtils.getString(this, "LOGIN_NAME");
		bankCardApi.getBankCards(loginName, cardListCallback);
	}
	
	private void openBalance() {
		startActivity(new Intent(this, BalanceActivity.class));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	private void closeActivity(){
		finish();
	}
	
	private void addBankCard(){
		LoadingUtils.show(BackbagsActivity.this);
		// Shows a loading indicator that stays up until payCallback or payListener dismisses it.
		bankCardApi.payOrder("0", loginName, "2", "", "1", payCallback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_widget:
			MobclickAgent.onEvent(this, "event_wallet_add_bankcard");
			EventTracker.onEvent(this, "event_wallet_add_bankcard");
			addBankCard();
			break;
		case R.id.ll_balance:
			MobclickAgent.onEvent(this, "event_wallet_balance");
			EventTracker.onEvent(this, "event_wallet_balance");
			openBalance();
			break;
		case R.id.iv_menu:
			MobclickAgent.onEvent(this, "event_wallet_ab_close");
			EventTracker.onEvent(this, "event_wallet_ab_close");
			closeActivity();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets up the shared custom action bar and routes the menu icon to onClick, which closes this
	 * screen. The tips icon stays visible only when ISACTTIME is 1 and ISCAR and ISBANK are not
	 * both 1. For example, with isActTime=1, isCar=1 and isBank=0 it keeps its layout visibility.
	 * With isActTime=0 it is always hidden.
	 */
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
        
        if(isActTime == 1){
        	if(isCar == 1 && isBank == 1){
        		actTipsView.setVisibility(View.GONE);
        	}
        }else{
        	actTipsView.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Receives the result of the fast-pay flow started by payCallback; on success, card binding is
	 * treated as done.
	 */
	FastPayCallback payListener = new FastPayCallback() {
        @Override
        public void onPaySuccess() {
        	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BackbagsActivity.this, "", Toast.LENGTH_SHORT).show();
					// Records that the user now has a bound card, which initActionBar reads to
					// decide whether to hide the tips icon.
					PrefUtils.putInt(BackbagsActivity.this, "ISBANK", 1);
					// reload the card list after the new card has been bound
					handler.postDelayed(loadCardsTask, 2000);
				}
        	});
        }

        @Override
        public void onPayFail(int code, String str) {
        	LoadingUtils.dismiss();
        }
        
		@Override
		public void onPayCancel() {
		}
    };
	
	private ResponseCallback<PayOrder> payCallback = new ResponseCallback<PayOrder>() {
		@Override
		public void onSuccess(PayOrder result) {
			// Copied into a final local so the inner Runnable can use the server message.
			final String message = result.message;
			// Appending the result code to an empty string makes the check work whatever type
			// resultCode has; a null result code becomes "null" and takes the error branch. Both a
			// success code and a nonempty payParam are needed to start the payment.
			if("000000".equals(result.resultCode + "") && !TextUtils.isEmpty(result.payParam)) {
				CardPayFlow.startFastPay(BackbagsActivity.this, "", result.payParam, payListener);
			}else {
				LoadingUtils.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BackbagsActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@Override
		public void onFailure(Request request, IOException io) {
			LoadingUtils.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BackbagsActivity.this, "", Toast.LENGTH_SHORT).show();
				}
			});
		}
	};
	
	private ResponseCallback<BankCardList> cardListCallback = new ResponseCallback<BankCardList>() {

		@Override
		public void onSuccess(final BankCardList cardList) {
			// Dismisses any indicator left by addBankCard, since the reload after binding ends
			// here.
			LoadingUtils.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null list shows a "no data fetched" toast and forces ISBANK to 1. An empty
					// list shows the empty tips, and a list with cards hides them. In every case
					// the adapter receives the new value and is refreshed.
					bankCards = cardList.bankCardList;
					if(null == bankCards) {
						Toast.makeText(BackbagsActivity.this, "未获取到数据", Toast.LENGTH_SHORT).show();
						if(PrefUtils.getInt(BackbagsActivity.this, "ISBANK") == 0) {
							PrefUtils.putInt(BackbagsActivity.this, "ISBANK", 1);
						}
					}else if(null != bankCards && bankCards.size() > 0) {
						emptyTipsView.setVisibility(View.GONE);
					}else {
						emptyTipsView.setVisibility(View.VISIBLE);
					}
					cardAdapter.setCards((ArrayList<BankCard>) bankCards);
					cardAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onFailure(Request request, IOException io) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					emptyTipsView.setVisibility(View.VISIBLE);
					Toast.makeText(BackbagsActivity.this, "", Toast.LENGTH_SHORT).show();
				}
			});
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the cards on every return to this screen, so a card added or removed on another
		// screen appears here.
		loadBankCards();
		LoadingUtils.dismiss();
    	// 余额
    	loadBalance(PrefUtils.getString(getApplicationContext(), "LOGIN_NAME"));
    	// Shows the cached balance at once; loadBalance overwrites it when the server answers.
    	String balance = PrefUtils.getString(this, "BALANCE");
    	if(balanceView != null) {
    		balanceView.setText("" + balance);
    	}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MobclickAgent.onEvent(this, "event_wallet_key_close");
		EventTracker.onEvent(this, "event_wallet_key_close");
	}
	
	/**
	 * On a success code, stores the amount under BALANCE and then reads it back on the UI thread
	 * into the balance view. Any other code toasts the server's message.
	 */
	public void loadBalance(String loginName) {
        if(balanceApi != null) {
            balanceApi.queryBalance(loginName, "101", new ResponseCallback<Balance>() {

                @Override
                public void onSuccess(Balance balance) {
                	if("000000".equals((balance.resultCode + "").trim())) {
                		PrefUtils.putString(BackbagsActivity.this, "BALANCE", balance.amount);
                		runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String balance = PrefUtils.getString(BackbagsActivity.this, "BALANCE");
								if(balanceView != null) {
									balanceView.setText("" + balance);
								}
							}
						});
                	}else {
                		ToastUtils.show(BackbagsActivity.this, balance.message);
                	}
                }

                @Override
                public void onFailure(Request request, IOException io) {
                	ToastUtils.show(BackbagsActivity.this, "");
                }
            });
        }
    }
}
