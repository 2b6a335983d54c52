/*
 * Response carrying an activity's image and status strings, plus resultCode and message.
 */
package com.fentenix.pas.api.model;

public class ActDetail extends BaseResponse {

    public String img;

    public String status;

}
