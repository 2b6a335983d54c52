/*
 * Drives a card payment flow through static state that every step shares. startFastPay stores the
 * TokenID taken from the page JSON and the caller's FastPayCallback. It then opens the card
 * number, card details or verification code screen named by the page's PageID. Those steps later
 * call submitBankCardInfo, queryCardBinding or requestSmsCode, which attach tokenId to a request,
 * show the one shared progress dialog, and report back by posting a Message to the caller's
 * Handler with a numeric result code in arg1. startFastPay has to run first, otherwise every
 * request carries a null tokenId.
 */
package com.fentenix.cardpay.flow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.cardpay.PayContext;
import com.fentenix.cardpay.network.RequestManager;
import com.fentenix.cardpay.network.ResponseListener;
import com.fentenix.cardpay.net.model.JsonUtils;
import com.fentenix.cardpay.net.model.PageElement;
import com.fentenix.cardpay.net.model.request.QueryCardBindingRequest;
import com.fentenix.cardpay.net.model.request.SubmitBankCardRequest;
import com.fentenix.cardpay.net.model.response.BaseResponse;
import com.fentenix.cardpay.net.model.response.PageInfo;
import com.fentenix.cardpay.ui.res.ResourceUtil;
import com.fentenix.cardpay.util.LogUtil;
import com.fentenix.cardpay.fastpay.callback.FastPayCallback;
import com.fentenix.cardpay.fastpay.ui.InputBankCarMoreInfoActivity;
import com.fentenix.cardpay.fastpay.ui.InputBankCarNoActivity;
import com.fentenix.cardpay.fastpay.ui.VerificationCodeActivity;
import com.fentenix.cardpay.ui.CustomAlertDialog;
import com.fentenix.cardpay.ui.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CardPayFlow {
    /**
     * Overwritten by every startFastPay call, even with null; while it is null, startFastPay
     * validates nothing and opens no screen.
     */
    public static FastPayCallback listener = null;

    /**
     * 当前支付的TokenID，由startFastPay从页面JSON中解析得到
     */
    public static String tokenId;

    /**
     * The single progress dialog used by all requests: showProgress replaces it and
     * dismissProgress clears it, so a second showProgress closes the first dialog before showing
     * its own.
     */
    private static ProgressDialog progressDialog;


    /**
     * Builds a PageInfo from the page JSON. A missing PageID or malformed JSON makes getString or
     * getJSONArray throw, and the method then returns null, which startFastPay reports as
     * CODE_PARAM_ERROR. ElementList and ElementNameList are optional, and their fields are left
     * untouched when absent.
     */
    private static PageInfo parsePage(String page) {
        PageInfo info = new PageInfo();
        try {
            JSONObject jsonObject = new JSONObject(page);
            info.pageId = jsonObject.getString("PageID");
            if (jsonObject.has("ElementList")) {
                info.elements = JsonUtils.parseList(PageElement.class, "ElementList", jsonObject);
            }
            if (jsonObject.has("ElementNameList")) {
                JSONArray names = jsonObject.getJSONArray("ElementNameList");
                info.elementNames = new ArrayList<>();
                for (int i = 0; i < names.length(); i++) {
                    // Each entry is stored through toString, so a numeric entry such as 5 becomes
                    // the string "5".
                    info.elementNames.add(names.get(i).toString());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return info;
    }

    /**
     * Does nothing unless a dialog is showing; clearing the field lets the next showProgress start
     * from nothing.
     */
    public static void dismissProgress() {
        LogUtil.d("", "---this is dismiss prograss---");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Dismisses any previous dialog first, so only one LoadingDialog is referenced at a time.
     */
    public static void showProgress(Activity context) {
        LogUtil.d("", "---this is show prograss---");
        dismissProgress();
        progressDialog = new LoadingDialog(context);
        progressDialog.show();
    }

    /**
     * Sends the card binding query with the current tokenId and posts the outcome to handler.
     * Header code 0 posts arg1 20510 with the parsed BaseResponse in obj; every other outcome
     * posts arg1 20511 with a display string in obj.
     */
    public static void queryCardBinding(final Activity activity, final Handler handler) {
        final QueryCardBindingRequest request = new QueryCardBindingRequest();
        request.setTokenId(tokenId);
        showProgress(activity);
        RequestManager.getInstance().requestOneClickPay(request, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                dismissProgress();
                BaseResponse baseResponse = BaseResponse.parse(BaseResponse.class, response);
                if (baseResponse.getHeader().code == 0) {
                    Message message = Message.obtain();
                    message.arg1 = 20510;
                    message.obj = baseResponse;
                    handler.sendMessage(message);
                } else {
                    String fail = ResourceUtil.getString(PayContext.getInstance().getContext(), "fentenix_network_error");
                    String showMsg = "";
                    // Prefers the server's header message and falls back to the
                    // fentenix_network_error resource string when that message is empty.
                    if (baseResponse == null || TextUtils.isEmpty(baseResponse.getHeader().message)) {
                        showMsg = fail;
                    } else {
                        showMsg = baseResponse.getHeader().message;
                    }
                    Message message = Message.obtain();
                    message.arg1 = 20511;
                    // arg2 carries the server's header code; the onFailure path below leaves arg2
                    // at the obtained Message's default.
                    message.arg2 = baseResponse == null ? -1 : baseResponse.getHeader().code;
                    message.obj = showMsg;
                    handler.sendMessage(message);

                }
            }

            @Override
            public void onFailure(JSONObject backError) {
                dismissProgress();
                String errMsg = "";
                try {
                    // A missing ErrorMsg key throws here, which leaves errMsg empty so that the
                    // network error string is shown instead.
                    errMsg = backError.getString("ErrorMsg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String showMsg = "";
                if (TextUtils.isEmpty(errMsg)) {
                    showMsg = ResourceUtil.getString(PayContext.getInstance().getContext(), "fentenix_network_error");
                } else {
                    showMsg = errMsg;
                }
                Message message = Message.obtain();
                message.arg1 = 20511;
                message.obj = showMsg;
                handler.sendMessage(message);
            }

        });
    }

    /**
     * Shows msg in a CustomAlertDialog with an empty title and one neutral button that only
     * dismisses it; the positive button background is applied after show().
     */
    public static void showErrorDialog(Activity activity, String msg) {
        String title = "";
        String buttonText = "";
        CustomAlertDialog.Builder b = new CustomAlertDialog.Builder(activity);
        b.setTitle(title);
        b.setMessage(msg);
        b.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.show();
        b.setPositiveButtonBackground(activity, "fentenix_ui_confirm_disable");
    }

    /**
     * Polls the payment result through PayResultQuery and maps each listener callback to a handler
     * message or a screen change: 20410 on success, 20411 with a display string on error, 20412 on
     * cancel, and 20413 with the server message on an exit action.
     */
    public static void requestSmsCode(final Activity activity, String date, final Handler handler) {
        showProgress(activity);
        new PayResultQuery(activity).startQuery(new PayResultListener() {
            @Override
            public void onSuccess() {
                dismissProgress();
                Message message = Message.obtain();
                message.arg1 = 20410;
                handler.sendMessage(message);
            }

            @Override
            public void onError(int errorCode, String msg) {
                dismissProgress();
                String showMsg = "";
                if (TextUtils.isEmpty(msg)) {
                    showMsg = ResourceUtil.getString(PayContext.getInstance().getContext(), "fentenix_network_error");
                } else {
                    showMsg = msg;
                }
                Message message = Message.obtain();
                message.arg1 = 20411;
                message.obj = showMsg;
                handler.sendMessage(message);
            }


            @Override
            public void onPageAction(String msg, String pageId) {
                dismissProgress();
                // Page actions reopen the matching input screen. FLAG_ACTIVITY_CLEAR_TOP returns
                // to an existing instance in the task and finishes the activities above it, and
                // the toast shows the server message. Matching ignores case, and an action
                // matching none of the four values only dismisses the progress dialog.
                if (pageId.equalsIgnoreCase("cardno")) {
                    Intent intent = new Intent(activity, InputBankCarNoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                } else if (pageId.equalsIgnoreCase("cardinfo")) {
                    Intent intent = new Intent(activity, InputBankCarMoreInfoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                } else if (pageId.equalsIgnoreCase("verifycode")) {
                    Intent intent = new Intent(activity, VerificationCodeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                } else if (pageId.equalsIgnoreCase("exit")) {
                    Message message = Message.obtain();
                    message.arg1 = 20413;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onCancel() {
                dismissProgress();
                Message message = Message.obtain();
                message.arg1 = 20412;
                message.obj = "";
                handler.sendMessage(message);
            }
        });
    }


    /**
     * Entry point of the flow: stores tokenId and the callback, initialises PayContext with the
     * activity, validates the inputs and launches the screen chosen by the PageID inside page. The
     * pageId argument is only checked for emptiness. The screen is chosen from the parsed PageID
     * with case-sensitive equals, and a PageID matching none of the three values launches nothing
     * and reports nothing.
     */
    public static void startFastPay(Activity activity, String pageId, String page,
                                    FastPayCallback payCallback) {
        try {
            // Any failure here, including an empty page or a missing TokenID, sets tokenId to null
            // rather than keeping the value from an earlier payment.
            tokenId = ((JSONObject) new JSONTokener(page).nextValue()).getString("TokenID");
        } catch (Exception e) {
            tokenId = null;
        }
        listener = payCallback;

        PayContext.getInstance().init(activity);


        if (listener != null) {
            //参数判断
            if (TextUtils.isEmpty(page)) {
                listener.onPayFail(CODE_PARAM_ERROR, "");
                return;
            }
            if (TextUtils.isEmpty(pageId)) {
                listener.onPayFail(CODE_PARAM_ERROR, "");
                return;
            }
            PageInfo info = parsePage(page);
            if (info == null) {
                listener.onPayFail(CODE_PARAM_ERROR, "");
                return;
            } else if (info.pageId.equals("cardno")) {
                // Each screen receives the PageInfo under its own key (cardno, cardinfo or
                // verify), plus rootActivity set to true.
                Intent intent = new Intent(activity, InputBankCarNoActivity.class);
                intent.putExtra("cardno", info);
                intent.putExtra("rootActivity", true);
                activity.startActivity(intent);
            } else if (info.pageId.equals("cardinfo")) {
                Intent intent = new Intent(activity, InputBankCarMoreInfoActivity.class);
                intent.putExtra("cardinfo", info);
                intent.putExtra("rootActivity", true);
                activity.startActivity(intent);
            } else if (info.pageId.equals("verifycode")) {
                Intent intent = new Intent(activity, VerificationCodeActivity.class);
                intent.putExtra("verify", info);
                intent.putExtra("rootActivity", true);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Submits the elements for the step named by type and posts a step-specific code. For cardno:
     * 20110 on header code 0, 20113 on any other header code, 20111 on transport failure. For
     * cardinfo: 20210, 20212 and 20211. For verifycode: 20310, 20312 and 20311. Any other type
     * posts 0.
     */
    public static void submitBankCardInfo(final Activity activity, final String type, PageElement[] elements, final Handler handler) {
        final SubmitBankCardRequest request = new SubmitBankCardRequest(type, elements);
        request.setTokenId(tokenId);
        showProgress(activity);
        RequestManager.getInstance().requestOneClickPay(request, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                dismissProgress();
                PageInfo pageInfo = PageInfo.parse(PageInfo.class, response);
                if (pageInfo.getHeader().code == 0) {
                    int code = 0;
                    if (type.equals("cardno"))
                        code = 20110;
                    else if (type.equals("cardinfo"))
                        code = 20210;
                    else if (type.equals("verifycode"))
                        code = 20310;
                    Message message = Message.obtain();
                    message.arg1 = code;
                    message.obj = pageInfo;
                    handler.sendMessage(message);
                } else {
                    int code = 0;
                    if (type.equals("cardno"))
                        code = 20113;
                    else if (type.equals("cardinfo"))
                        code = 20212;
                    else if (type.equals("verifycode"))
                        code = 20312;
                    // Both server outcomes put the PageInfo itself in obj, while the transport
                    // failure below puts a String there, so the handler has to cast according to
                    // the code.
                    Message message = Message.obtain();
                    message.arg1 = code;
                    message.obj = pageInfo;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(JSONObject backError) {
                dismissProgress();
                int code = 0;
                if (type.equals("cardno"))
                    code = 20111;
                else if (type.equals("cardinfo"))
                    code = 20211;
                else if (type.equals("verifycode"))
                    code = 20311;
                String errMsg = "";
                try {
                    errMsg = backError.getString("ErrorMsg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String showMsg = "";
                if (TextUtils.isEmpty(errMsg)) {
                    // This path falls back to the pay_network_unconnent string, unlike the
                    // fentenix_network_error string used by the other requests.
                    showMsg = ResourceUtil.getString(PayContext.getInstance().getContext(), "pay_network_unconnent");
                } else {
                    showMsg = errMsg;
                }
                Message message = Message.obtain();
                message.arg1 = code;
                message.obj = showMsg;
                handler.sendMessage(message);
            }

        });
    }


    /**
     * Result codes for FastPayCallback.onPayFail; startFastPay reports CODE_PARAM_ERROR for an
     * empty page or pageId, or for page JSON that fails to parse.
     */
    public static int CODE_NONE = 0x0000;
    /**
     * 参数错误
     */
    public static int CODE_PARAM_ERROR = 0x0001;
    public static int CODE_NETWORK_ERROR = 0x0002;
    public static int CODE_CANCEL = 0x0003;

    public static int CODE_EXIT = 0x0004;

    public static int CODE_TIMEOUT = 0x0005;

}
