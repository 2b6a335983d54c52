/*
 * Page reply: parseBody reads PageID (empty when absent), the elements through JsonUtils, and the
 * display names as strings. elements and elementNames stay null when their keys are missing.
 */
package com.fentenix.cardpay.net.model.response;

import com.fentenix.cardpay.net.model.JsonUtils;
import com.fentenix.cardpay.net.model.PageElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面：页面ID(cardno, cardinfo, verifycode)、输入项及其显示名
 */
public class PageInfo extends BaseResponse {
    public String pageId;
    public List<PageElement> elements;
    public List<String> elementNames;

    @Override
    protected void parseBody(JSONObject body) throws JSONException {
        pageId = body.optString("PageID");
        if (body.has("ElementList")) {
            elements = JsonUtils.parseList(PageElement.class, "ElementList", body);
        }
        if (body.has("ElementNameList")) {
            JSONArray names = body.getJSONArray("ElementNameList");
            elementNames = new ArrayList<>();
            for (int i = 0; i < names.length(); i++) {
                // Each entry is kept as its toString, so non-string names become text.
                elementNames.add(names.get(i).toString());
            }
        }
    }
}
