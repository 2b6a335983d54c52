/*
 * Gson maps the JSON fields Name and Value; being Serializable lets the element travel inside
 * PageInfo extras.
 */
package com.fentenix.cardpay.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 页面上的一个输入项：字段名与用户填入的值
 */
public class PageElement implements Serializable {
    @SerializedName("Name")
    public String name;
    @SerializedName("Value")
    public String value;
}
