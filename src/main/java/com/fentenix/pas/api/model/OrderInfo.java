/*
 * Response carrying a payParam string, plus resultCode and message.
 */
package com.fentenix.pas.api.model;

/**
 * 生成订单号返回的信息
 */
public class OrderInfo extends BaseResponse {

    public String payParam;

}
