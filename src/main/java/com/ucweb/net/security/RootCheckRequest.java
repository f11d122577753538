/*
 * Gson request body reporting whether the device is rooted, together with a message id and a user
 * token. The primitive rooted flag is always serialized, as false if setRooted is never called.
 */
package com.ucweb.net.security;

import com.google.gson.annotations.SerializedName;

public final class RootCheckRequest {
    @SerializedName("message_id")
    private String messageId;

    @SerializedName("user_token")
    private String userToken;

    @SerializedName("rooted")
    private boolean rooted;

    public RootCheckRequest() {
    }

    public final void setMessageId(String s) {
        messageId = s;
    }

    public final void setUserToken(String s) {
        userToken = s;
    }

    public final void setRooted(boolean flag) {
        rooted = flag;
    }

}
