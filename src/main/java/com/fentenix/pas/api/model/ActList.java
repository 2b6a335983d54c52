/*
 * Response whose JSON key activityList fills actList with Act entries.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *活动图片列表
 */
public class ActList extends BaseResponse {

    @SerializedName("activityList")
    public List<Act> actList;

}
