/*
 * Polls the server for the result of the payment identified by CardPayFlow.tokenId. startQuery
 * sends the first request. Each reply with header code 106 schedules another request through
 * pollHandler after delayMillis until retryCount runs out. At that point a non-cancelable dialog
 * lets the user restart the countdown or give up. A success, a failure without an action, a
 * transport error or giving up sets isFinish, which stops sendRequest from issuing any later
 * request, and notifies the PayResultListener.
 */
package com.fentenix.cardpay.flow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.cardpay.PayContext;
import com.fentenix.cardpay.config.PayConfig;
import com.fentenix.cardpay.network.RequestManager;
import com.fentenix.cardpay.network.ResponseListener;
import com.fentenix.cardpay.net.model.request.PayRequest;
import com.fentenix.cardpay.net.model.response.PayQueryResponse;
import com.fentenix.cardpay.ui.res.ResourceUtil;
import com.fentenix.cardpay.util.LogUtil;
import com.fentenix.cardpay.ui.CustomAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultQuery {


    private PayResultListener resultListener;
    /**
     * Wait between polls: the configured send interval in seconds times 1000, or 3000 ms when
     * reading the config throws.
     */
    private int delayMillis;
    private Activity activity;
    /**
     * Polls left before the user is asked; 12 retries at a 3 s interval give about 36 s of waiting
     * after the first reply.
     */
    private volatile int retryCount;
    private ResponseListener queryCallback;
    private PayRequest payRequest;
    /**
     * Once true, sendRequest drops further requests, including a delayed poll that is already
     * queued.
     */
    private boolean isFinish = false;

    public PayResultQuery(Activity activity) {
        this.activity = activity;
        payRequest = new PayRequest();
        // The static token is read once at construction, so a later startFastPay does not change
        // the token this query uses.
        payRequest.setTokenId(CardPayFlow.tokenId);
        int interval = 3;
        try {
            interval = PayConfig.getInstance().getSendTimes();
        } catch (Exception e) {
            LogUtil.e("QueryPayResult", "get param's delayMillions,  cause error=" + e.toString());
        }
        delayMillis = 1000 * interval;
        retryCount = 12;
    }

    private void sendRequest(PayRequest payRequest,
                             ResponseListener callback) {
        if (!isFinish) {
            RequestManager.getInstance().requestOneClickPay(payRequest, callback);
        }

    }

    public void startQuery(PayResultListener listener) {
        LogUtil.i("QueryPayResult", "start query payResult");
        resultListener = listener;
        queryCallback = new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                PayQueryResponse queryResponse = PayQueryResponse.parse(PayQueryResponse.class, response);
                //未得到支付结果
                if (106 == queryResponse.getHeader().code) {
                    // A 106 reply with retries left decrements the counter and reposts message 2
                    // after the delay; for example, with an interval of 3 the first 106 leaves 11
                    // retries and asks again 3000 ms later.
                    if (retryCount > 0) {
                        retryCount--;
                        LogUtil.i("QueryPayResult", "requestCount ======= " + retryCount);
                        pollHandler.sendEmptyMessageDelayed(2, delayMillis);
                    } else {
                        // Retries are used up: the progress indicator is hidden and the user
                        // chooses whether to keep waiting or stop.
                        CardPayFlow.dismissProgress();
                        CustomAlertDialog.Builder b = new CustomAlertDialog.Builder(activity);
                        b.setTitle("")
                                .setMessage("您的交易正在进行中，点击确定继续等待交易结果，如有疑问请联系客服4000-000-000。")
                                .setCancelable(false)
                                .setPositiveButton("", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Continuing restores the full 12 retries and polls again
                                        // immediately, with the indicator shown once more.
                                        retryCount = 12;
                                        CardPayFlow.showProgress(activity);
                                        pollHandler.sendEmptyMessage(2);
                                    }
                                });
                        b.setNeutralButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //将用户结果置为已处理
                                pollHandler.removeMessages(2);
                                isFinish = true;
                                resultListener.onCancel();
                            }
                        });
                        b.show();
                    }
                } else {
                    if (queryResponse.getHeader().code == 0) {//交易成功
                        pollHandler.removeMessages(2);
                        isFinish = true;
                        resultListener.onSuccess();
                    } else {
                        // A nonzero code that comes with an action hands control to onPageAction
                        // without setting isFinish and without scheduling another poll.
                        if (!TextUtils.isEmpty(queryResponse.getAction())) {
                            resultListener.onPageAction(queryResponse.getHeader().message, queryResponse.getAction());
                        } else {//交易失败
                            pollHandler.removeMessages(2);
                            isFinish = true;
                            String errMsg = queryResponse.getHeader().message;
                            if (TextUtils.isEmpty(errMsg)) {
                                errMsg = "";
                            }
                            resultListener.onError(-1, errMsg);
                        }
                    }
                }

            }

            @Override
            public void onFailure(JSONObject backError) {
                pollHandler.removeMessages(2);
                isFinish = true;
                String error = ResourceUtil.getString(PayContext.getInstance().getContext(), "aipay_pay_fail");
                // isNull is true for a missing key as well as for a JSON null, so the
                // aipay_pay_fail string stays as the message in both cases.
                if (!backError.isNull("ErrorMsg")) {
                    try {
                        error = backError.getString("ErrorMsg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                int errorCode = -1;
                try {
                    errorCode = backError.getInt("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resultListener.onError(errorCode, error);
            }
        };
        sendRequest(payRequest, queryCallback);
    }

    /**
     * Created during construction with the default Handler constructor, so it runs on the Looper
     * of the thread that builds PayResultQuery; message what 2 is the only trigger for a poll.
     */
    @SuppressLint("HandlerLeak")
    private Handler pollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    sendRequest(payRequest, queryCallback);
                    break;
                }

            }
        }

    };

}
