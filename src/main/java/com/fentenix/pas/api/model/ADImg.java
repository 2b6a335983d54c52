/*
 * Holds one advertisement image value as a plain string.
 */
package com.fentenix.pas.api.model;

/**
 * 广告图片
 */
public class ADImg {

    public String img;

}
