/*
 * One parking lot. Several JSON keys differ from the field names: IndoorOrOutdoorSign binds to
 * parkingType, surplusParkingPalce to parkingSpace and parkingPlaceCount to parkingCount.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * 停车场信息
 */
public class Parking {

    public int ruleType;

    @SerializedName("parkingPlaceCount")
    public int parkingCount;

    @SerializedName("surplusParkingPalce")
    public int parkingSpace;

    /**
     * The coordinates are doubles bound directly from JSON numbers.
     */
    public double longitude;

    public double latitude;

    public String parkingName;

    @SerializedName("IndoorOrOutdoorSign")
    public int parkingType;

    @SerializedName("parkingDetailAddress")
    public String address;

    /**
     * 简称
     */
    public String alias;


    public String parkingCode;

    public String fee;

}
