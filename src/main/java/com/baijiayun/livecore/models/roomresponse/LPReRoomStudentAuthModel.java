package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

/**
 * The numbers of the students allowed to draw. Always the whole set, never a change.
 */
public class LPReRoomStudentAuthModel extends LPResRoomModel {
    @SerializedName("students_paint_auth")
    public Set<String> studentsPaintAuth;
}
