/*
 * Callbacks PayResultQuery uses to report how polling for a payment result ended.
 */
package com.fentenix.cardpay.flow;

public interface PayResultListener {
    public void onSuccess();

    public void onPageAction(String message, String action);

    public void onError(int errorCode, String errorMsg);

    public void onCancel();
}
