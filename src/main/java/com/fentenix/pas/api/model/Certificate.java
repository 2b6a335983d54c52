/*
 * Certificate type with a name, code and id, plus minimum and maximum page counts.
 */
package com.fentenix.pas.api.model;

/**
 * 证件类
 */
public class Certificate {

    public String type;

    public String name;

    public int maxPages;

    public int minPages;

    public String code;

    public int id;

}
