/*
 * One bank card entry; prior is an integer and every other field is a string.
 */
package com.fentenix.pas.api.model;

/**
 *银行卡类
 */
public class BankCard {

    public String bindId;

    public String bank;

    public String lastNo;

    public int prior;

    public String markId;

}
