/*
 * Common resultCode and message fields, bound from JSON, that response classes extend.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("resultCode")
    public String resultCode;


    @SerializedName("message")
    public String message;

}
