/*
 * Version check response; appVersion holds the update text, the minimum and maximum version
 * strings and a download link.
 */
package com.fentenix.pas.api.model;

import com.google.gson.annotations.SerializedName;

public class Version extends BaseResponse {

    @SerializedName("appVersion")
    public AppVersion appVersion;

    public class AppVersion {

        @SerializedName("updateMsg")
        public String updateMsg;

        public String minAppVersion;
        public String maxAppVersion;

        @SerializedName("downloadUrl")
        public String downloadUrl;

    }
}
