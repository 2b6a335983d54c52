/*
 * Query reply whose only body field, Action, is read as a string: empty when the field is absent,
 * null when the reply has no Body.
 */
package com.fentenix.cardpay.net.model.response;

import org.json.JSONObject;

/**
 * 支付结果查询：未完成时Action给出下一页面(cardno, cardinfo, verifycode, exit)
 */
public class PayQueryResponse extends BaseResponse {
    private String action;

    public String getAction() {
        return action;
    }

    @Override
    protected void parseBody(JSONObject body) {
        action = body.optString("Action");
    }
}
