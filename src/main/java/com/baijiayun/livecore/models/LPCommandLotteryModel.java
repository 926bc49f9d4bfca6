package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * A command (password) lottery: users who send command in chat within duration take part.
 */
public class LPCommandLotteryModel extends LPResRoomModel {
    @SerializedName("command")
    public String command;
    @SerializedName("begin_time")
    public long beginTime;
    @SerializedName("duration")
    public long duration;
}
