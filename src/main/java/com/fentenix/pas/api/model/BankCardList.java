/*
 * Response whose bankCardList key binds to a list of BankCard entries.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *银行卡列表
 */
public class BankCardList extends BaseResponse {

    @SerializedName("bankCardList")
    public List<BankCard> bankCardList;

}
