/*
 * Response whose certificateInfo key binds to certificateList, a list of Certificate entries.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 证件列表
 */
public class CertificateList extends BaseResponse {

    @SerializedName("certificateInfo")
    public List<Certificate> certificateList;

}
