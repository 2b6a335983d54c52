/*
 * One image reference with a numeric id and an imgName, each bound by its key.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

public class ImageData {

    @SerializedName("id")
    public int id;

    @SerializedName("imgName")
    public String imgName;
}
