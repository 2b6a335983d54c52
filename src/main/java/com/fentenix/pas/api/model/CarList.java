/*
 * Response whose carList key fills a list of Car entries.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 车辆信息列表
 */
public class CarList extends BaseResponse {

    @SerializedName("carList")
    public List<Car> carList;

}
