/*
 * Receives how a one-click card payment ends: success, failure with a code and message, or cancel.
 */
package com.fentenix.cardpay.fastpay.callback;

public interface FastPayCallback {
    public void onPaySuccess();

    public void onPayFail(int code, String msg);

    public void onPayCancel();
}
