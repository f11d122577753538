/*
 * Gson-mapped response holding one user token read from the user_token key; it is null when the
 * key is missing.
 */
package com.ucweb.net.device;

import com.google.gson.annotations.SerializedName;

public final class UserTokenResponse {
    @SerializedName("user_token")
    private String user_token;

    public UserTokenResponse() {
    }

    public final String getUserToken() {
        return user_token;
    }
}
