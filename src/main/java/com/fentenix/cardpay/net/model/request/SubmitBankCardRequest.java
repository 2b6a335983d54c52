/*
 * One-click pay request that carries a page type and its elements. getBody writes PageID and an
 * ElementList of Name/Value objects, which BaseRequest places under Body next to its header.
 */
package com.fentenix.cardpay.net.model.request;

import com.fentenix.cardpay.net.model.PageElement;
import com.fentenix.cardpay.network.protocol.request.OneClickPayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交一页银行卡信息：页面ID与各输入项
 */
public class SubmitBankCardRequest extends OneClickPayRequest {
    private String type;
    private PageElement[] elements;

    public SubmitBankCardRequest(String type, PageElement[] elements) {
        this.type = type;
        this.elements = elements;
    }

    @Override
    protected JSONObject getBody() throws JSONException {
        JSONArray list = new JSONArray();
        for (PageElement element : elements) {
            // JSONObject.put drops a key whose value is null, so a missing name or value leaves
            // that field out.
            list.put(new JSONObject().put("Name", element.name).put("Value", element.value));
        }
        return new JSONObject().put("PageID", type).put("ElementList", list);
    }
}
