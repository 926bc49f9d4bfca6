package com.baijiayun.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every API reply: {"code": 0, "msg": "", "data": ...}. A code other than 0 is
 * the server's error, and msg says why; LPGsonConverterFactory fails the call with both.
 */
public class LPShortResult<T> {
    @SerializedName("code")
    public int errNo;
    @SerializedName("msg")
    public String message;
    @SerializedName("data")
    public T data;
}
