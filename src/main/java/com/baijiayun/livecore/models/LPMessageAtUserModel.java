package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A user mentioned ("@") in a chat message; sent as an element of the message's "at" list.
 */
public class LPMessageAtUserModel extends LPDataModel {
    @SerializedName("id")
    public String userId;
    @SerializedName("number")
    public String number;
    @SerializedName("name")
    public String name;
}
