/*
 * One monthly parking entry; every field, price included, is a string.
 */
package com.fentenix.pas.api.model;

/**
 * 月租信息类
 */
public class MonthlyInfo{


    public String address;

    public String alias;

    public String billDay;

    public String status;

    public String price;

    public String monthlyId;

}
