package com.baijiayun.playback.bean.models;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * End of an answer. A revoked answer is withdrawn rather than closed with results.
 */
public class LPAnswerEndModel extends LPResRoomModel {
    @SerializedName("is_revoke")
    public boolean isRevoke;
    /**
     * End time in milliseconds.
     */
    @SerializedName("time_end")
    public long timeEnd;
}
