package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result of a standard or command lottery: its winners, and the lottery's id that a winner's
 * contact is saved under (sendLotteryResult).
 */
public class LPLotteryResultModel extends LPResRoomModel {
    @SerializedName("command_id")
    public long commandId;
    @SerializedName("winners")
    public List<LPUserModel> winners;
}
