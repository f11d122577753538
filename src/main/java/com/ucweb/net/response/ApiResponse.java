/*
 * Generic API envelope with an error code, a message and a typed data payload. Gson needs the full
 * parameterized type, for example from a TypeToken, to build T.
 */
package com.ucweb.net.response;

import com.google.gson.annotations.SerializedName;

public final class ApiResponse<T> {
    @SerializedName("error")
    private int error;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private T data;

    public ApiResponse() {
    }

    public final T getData() {
        return data;
    }

    public final int getError() {
        return error;
    }

    public final String getMsg() {
        return msg;
    }
}
