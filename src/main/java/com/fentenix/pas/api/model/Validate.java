/*
 * Response carrying a validationCode string, plus resultCode and message.
 */
package com.fentenix.pas.api.model;

public class Validate extends BaseResponse {

    public String validationCode;
}
