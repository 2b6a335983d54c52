/*
 * Response whose parkingList key fills a list of Parking entries.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 停车场信息列表
 */
public class ParkingList extends BaseResponse {

    @SerializedName("parkingList")
    public List<Parking> parkingList;

}
