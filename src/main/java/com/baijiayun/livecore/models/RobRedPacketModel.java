package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * Result of grabbing a red packet: the amount the user got, 0 when none was left.
 */
public class RobRedPacketModel extends LPDataModel {
    @SerializedName("amount")
    public int amount;
}
