package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

/**
 * Study room mode and real start time (in seconds).
 */
public class LPStudyRoomStatusModel {
    @SerializedName("status")
    public LPConstants.StudyRoomMode status;
    @SerializedName("start_time")
    public long startTime;
}
