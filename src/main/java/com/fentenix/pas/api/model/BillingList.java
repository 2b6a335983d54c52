/*
 * Response whose billList key fills billingList with Billing entries.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 账单列表信息
 */
public class BillingList extends BaseResponse {

    @SerializedName("billList")
    public List<Billing> billingList;

}
