/*
 * Request with command ID OneClickPayQuery and an empty body.
 */
package com.fentenix.cardpay.network.protocol.request;

public class OneClickPayQueryRequest extends BaseRequest {

    public OneClickPayQueryRequest() {
        super("OneClickPayQuery");
    }
}
