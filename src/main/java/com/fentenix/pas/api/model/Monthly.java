/*
 * Monthly application data that ties a parking id, an account id and a car number to a list of
 * ImageData entries under imgData.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *月租证件照类
 */
public class Monthly {

    @SerializedName("parkingId")
    public String parkingId;

    @SerializedName("accountId")
    public String accountId;

    @SerializedName("carNum")
    public String carNum;

    @SerializedName("imgData")
    public List<ImageData> imgData;

}
