/*
 * Response whose billInfo object binds to a LastedBilling.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * 返回的最新的账单信息
 */
public class BillingInfo extends BaseResponse {

    @SerializedName("billInfo")
    public LastedBilling billing;

}
