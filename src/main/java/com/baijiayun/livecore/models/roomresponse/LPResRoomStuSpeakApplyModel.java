package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * A student raises or withdraws a hand. from is that student, also as the stream they would
 * publish, so it can be queued as a user and offered as a media model.
 */
public class LPResRoomStuSpeakApplyModel extends LPResRoomModel {
    @SerializedName("from")
    public LPResRoomActiveUserModel from;
}
