package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A tutor group of a study room: the tutoring that requestTutorStart began between from and to,
 * ended by requestTutorEnd with its tutor_id.
 */
public class LPStudyRoomTutorModel {
    @SerializedName("tutor_id")
    public String tutorId;
    @SerializedName("from")
    public String from;
    @SerializedName("to")
    public String to;
}
