package com.fentenix.pas.api.model;

/**
 * 定义银行卡的优先级
 */
public class CardPriority extends BaseResponse {

}
