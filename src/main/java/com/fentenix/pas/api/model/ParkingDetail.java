/*
 * Parking fee rule response; the parkFeeRule object becomes a Detail whose fields bind by their
 * own names.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * 停车场详情信息
 */
public class ParkingDetail extends BaseResponse {

    @SerializedName("parkFeeRule")
    public Detail detail;

    /**
     * Most values, prices and counts included, are strings. Only packageStatus, longitude and
     * latitude are numeric, so the string amounts need parsing before any arithmetic.
     */
    public class Detail {

        public String alias;
        public String parkingName;
        public String workingFirstTime;
        public String workingFirstPrice;
        public String parkingPlaceCount;
        public int packageStatus;
        public String workingTime;
        public String workingUnitPrice;
        public String workingOtherTime;
        public String workingOtherPrice;
        public String dayMaxMoney;
        public String weekendTime;
        public String weekendFirstTime;
        public String weekendFirstPrice;
        public String parkingDayPrice;
        /**
         * The field name is also the JSON key, so its spelling must stay exactly as it is.
         */
        public String surplusParkingPalce;
        public String price;
        public String weekendUnitPrice;
        public String parkingDetailAddress;
        public double longitude;
        public double latitude;
        public String feeType;
        public String type;
        public String parkingFeeTime;
        public String billingDate;
    }

}
