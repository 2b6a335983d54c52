// Stand-in for the Umeng update SDK's UpdateResponse: the facts of a newer version, handed to
// UmengUpdateListener with status 0.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
    /** Download address of the new package. */
    public String path;

    public UpdateResponse(String version, String updateLog, String path) {
        this.version = version;
        this.updateLog = updateLog;
        this.path = path;
    }
}
