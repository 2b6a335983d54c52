/*
 * Response carrying an amount as a string, plus resultCode and message.
 */
package com.fentenix.pas.api.model;

/**
 * 返回的余额信息
 */
public class Balance extends BaseResponse {

    public String amount;

}
