/*
 * Bill detail response whose bill object becomes a Detail. Its thirdPartyOrderCode key maps to
 * thirdOrderCode, and the other keys map to fields of the same name.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * 账单详情
 */
public class BillingDetail extends BaseResponse {

    @SerializedName("bill")
    public Detail detail;

    public class Detail {

        public String feeTime;
        public double price;
        public String feeMethods;
        public String startTime;
        public String endTime;
        public String parkingName;
        public String pay_status;
        public String payOrderId;

        @SerializedName("thirdPartyOrderCode")
        public String thirdOrderCode;
    }

}
