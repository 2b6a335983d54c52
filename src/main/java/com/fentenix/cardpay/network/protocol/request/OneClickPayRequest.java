/*
 * Request with command ID OneClickPay; SubmitBankCardRequest adds a body to it.
 */
package com.fentenix.cardpay.network.protocol.request;

public class OneClickPayRequest extends BaseRequest {

    public OneClickPayRequest() {
        super("OneClickPay");
    }
}
