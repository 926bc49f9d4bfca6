package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * All award records of the room, keyed by user number.
 */
public class LPAwardAllRecord {
    @SerializedName("record")
    public HashMap<String, LPAwardUserInfo> recordAward;
}
