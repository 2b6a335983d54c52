/*
 * Field names shared by request and reply JSON: BaseRequest writes Header, Body, CommandID and
 * TokenID, and BaseResponse reads Header, Body, Code and Message.
 */
package com.fentenix.cardpay.network.protocol;

/**
 * 协议字段名
 */
public class ProtocolKeys {
    public static final String HEADER = "Header";
    public static final String BODY = "Body";
    public static final String COMMAND_ID = "CommandID";
    public static final String TOKEN_ID = "TokenID";
    public static final String CODE = "Code";
    public static final String MESSAGE = "Message";
    public static final String RET = "Ret";
    public static final String LOGIN_STATUS = "LoginStatus";
}
