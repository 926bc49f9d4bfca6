package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * End of an answer. A revoked answer is withdrawn rather than closed with results.
 */
public class LPAnswerEndModel extends LPResRoomModel {
    @SerializedName("is_revoke")
    public boolean isRevoke;
    /**
     * End time in seconds.
     */
    @SerializedName("time_end")
    public long timeEnd;
}
