/*
 * Gson-mapped response holding a description and a download URL; each getter returns null when the
 * JSON lacks its key.
 */
package com.ucweb.net.appinfo;

import com.google.gson.annotations.SerializedName;

public final class DownloadInfo {
    @SerializedName("desc")
    private String desc;

    @SerializedName("url")
    private String url;

    public DownloadInfo() {
    }

    public final String getDesc() {
        return desc;
    }

    public final String getUrl() {
        return url;
    }

}
