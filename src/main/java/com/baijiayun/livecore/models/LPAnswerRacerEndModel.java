package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * End of an answer racer. winner is null when nobody won or the racer was revoked.
 */
public class LPAnswerRacerEndModel extends LPResRoomModel {
    @SerializedName("is_revoke")
    public boolean isRevoke;
    @SerializedName("winner")
    public LPUserModel winner;
}
