/*
 * One activity entry with an id and an image string.
 */
package com.fentenix.pas.api.model;

/**
 *活动类
 */
public class Act {

    public String id;

    public String img;

}
