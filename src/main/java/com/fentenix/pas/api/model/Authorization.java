/*
 * Authorization reply with a token, an account id and three integer flags: isCar, isBank and
 * isNewUser.
 */
package com.fentenix.pas.api.model;

/**
 * 返回的授权信息
 */
public class Authorization extends BaseResponse {

    public String token;

    public String accountId;

    /**
     * 车牌是否及完整
     */
    public int isCar;

    /*
     * 银行卡信息是否完整,int类型
     */
    public int isBank;

    public int isNewUser;
}
