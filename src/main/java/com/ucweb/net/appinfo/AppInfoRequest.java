/*
 * Gson request body that sends token, version name, version code and package name under the JSON
 * keys named in each SerializedName annotation.
 */
package com.ucweb.net.appinfo;

import com.google.gson.annotations.SerializedName;

public final class AppInfoRequest {
    @SerializedName("token")
    private String token;

    @SerializedName("version")
    private String version;

    /**
     * An unset versionCode is sent as 0, while unset string fields stay null and are left out
     * under Gson's default settings.
     */
    @SerializedName("version_code")
    private int versionCode;

    @SerializedName("pkg")
    private String pkg;

    public AppInfoRequest() {
    }

    public final void setToken(String s) {
        token = s;
    }

    public final void setVersion(String s) {
        version = s;
    }

    public final void setVersionCode(int i) {
        versionCode = i;
    }

    public final void setPkg(String s) {
        pkg = s;
    }

}
