/*
 * Request with command ID OneClickPayConfirm and an empty body.
 */
package com.fentenix.cardpay.network.protocol.request;

public class OneClickPayConfirmRequest extends BaseRequest {

    public OneClickPayConfirmRequest() {
        super("OneClickPayConfirm");
    }
}
