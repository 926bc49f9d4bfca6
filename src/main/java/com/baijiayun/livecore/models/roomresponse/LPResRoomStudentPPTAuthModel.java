package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Student permissions as a whole, sent and received by "student_auth_switch".
 */
public class LPResRoomStudentPPTAuthModel extends LPResRoomModel {
    @SerializedName("auth")
    public LPResRoomAuthModel lpResRoomAuthModel = new LPResRoomAuthModel();
}
