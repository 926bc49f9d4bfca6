/*
 * Gson fills these fields from a gift's JSON, reading gid into giftId and user_id into userId.
 */
package com.baijiayun.playback.bean.models;

import com.google.gson.annotations.SerializedName;

/**
 * A gift sent in class.
 */
public class LPLiveGiftModel {
    public String name;
    @SerializedName("user_id")
    public String userId;
    public String url;
    @SerializedName("gid")
    public int giftId;
    public int count;
}
