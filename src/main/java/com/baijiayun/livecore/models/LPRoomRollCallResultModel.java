package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result of a roll call; hasHistory is false when no roll call has been held. The students who
 * answered and those present who did not.
 */
public class LPRoomRollCallResultModel extends LPResRoomModel {
    @SerializedName("has_history")
    public boolean hasHistory;
    @SerializedName("answered_list")
    public List<LPUserModel> answeredList;
    @SerializedName("absent_list")
    public List<LPUserModel> absentList;
}
