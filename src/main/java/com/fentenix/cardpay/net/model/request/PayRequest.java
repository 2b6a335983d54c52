package com.fentenix.cardpay.net.model.request;

import com.fentenix.cardpay.network.protocol.request.OneClickPayConfirmRequest;

/**
 * 支付并查询结果
 */
public class PayRequest extends OneClickPayConfirmRequest {
}
