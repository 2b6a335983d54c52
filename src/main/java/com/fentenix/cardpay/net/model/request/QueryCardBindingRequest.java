package com.fentenix.cardpay.net.model.request;

import com.fentenix.cardpay.network.protocol.request.OneClickPayQueryRequest;

/**
 * 查询银行卡绑定
 */
public class QueryCardBindingRequest extends OneClickPayQueryRequest {
}
