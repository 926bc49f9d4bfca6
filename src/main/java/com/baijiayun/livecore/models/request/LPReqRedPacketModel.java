package com.baijiayun.livecore.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request that creates a red packet of amount, shared out in count parts.
 */
public class LPReqRedPacketModel extends LPRequestModel {
    @SerializedName("room_id")
    public long roomId;
    @SerializedName("token")
    public String token;
    @SerializedName("amount")
    public int amount;
    @SerializedName("count")
    public int count;
}
