/*
 * Response carrying a payParam string, plus resultCode and message.
 */
package com.fentenix.pas.api.model;

public class PayOrder extends BaseResponse {

    public String payParam;
}
