package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A red packet, broadcast as "interaction_red_packet": id is the one its grabs and its finish
 * broadcast name; amount is shared out in count parts.
 */
public class LPRedPacketModel extends LPDataModel {
    @SerializedName("id")
    public int id;
    @SerializedName("amount")
    public int amount;
    @SerializedName("count")
    public int count;
}
