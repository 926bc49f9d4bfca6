package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A turntable (lucky wheel) spin, broadcast as "turntable_publish".
 */
public class LPTurntableModel extends LPDataModel {
    /**
     * The drawn sector's label ("1" to "6").
     */
    @SerializedName("select")
    public String select;
}
