/*
 * Response whose JSON key activityInfoList binds to actInfoList.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActInfoList extends BaseResponse{

    @SerializedName("activityInfoList")
    public List<ActInfo> actInfoList;
}
