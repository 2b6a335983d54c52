/*
 * Response whose JSON key adveList binds to the adImgList field.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 广告图片列表
 */
public class ADimgList extends BaseResponse {

    @SerializedName("adveList")
    public List<ADImg> adImgList;

}
