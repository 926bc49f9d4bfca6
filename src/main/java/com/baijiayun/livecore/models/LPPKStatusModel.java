package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * State of a PK vote, with the users taking part.
 */
public class LPPKStatusModel extends LPResRoomModel {
    @SerializedName("status")
    public LPConstants.LPPKStatus status;
    @SerializedName("user_list")
    public List<LPVoteUserModel> userList;
}
