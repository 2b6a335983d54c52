/*
 * Latest bill summary. Unlike in Billing, isMonthlyPay and createTime are strings here, and
 * parkingId is an int.
 */
package com.fentenix.pas.api.model;

/**
 * 最新账单信息
 */
public class LastedBilling {

    public String id;
    public String payOrderId;
    /**
     * 是否月租0非月租1:月租
     */
    public String isMonthlyPay;

    public double price;

    public String startTime;

    public String endTime;

    public String parkingName;

    public int parkingId;

    public String parkingImg;
    public String createTime;

}
