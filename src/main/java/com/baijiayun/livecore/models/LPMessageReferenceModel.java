package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * The message a chat message quotes; sent as the message's "reference".
 */
public class LPMessageReferenceModel extends LPDataModel {
    @SerializedName("id")
    public String id;
    @SerializedName("content")
    public String content;
    @SerializedName("from")
    public LPMessageUserModel from;
}
