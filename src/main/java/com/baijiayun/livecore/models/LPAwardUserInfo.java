package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Awards of one user: the total count and the count per award type (e.g. "praise").
 */
public class LPAwardUserInfo {
    @SerializedName("count")
    public int count;
    @SerializedName("type_count")
    public Map<String, Integer> typeCount;

    public LPAwardUserInfo(int count) {
        this.count = count;
    }

    public LPAwardUserInfo(int count, Map<String, Integer> typeCount) {
        this.count = count;
        this.typeCount = typeCount;
    }
}
