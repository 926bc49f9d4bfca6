package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A user's state in a study room, as the study time ranking and the active user status carry it.
 * The flags are 1 for yes; duration is the study time in seconds.
 */
public class LPStudyUserStatus {
    @SerializedName("user_name")
    public String userName;
    @SerializedName("duration")
    public long duration;
    @SerializedName("rank")
    public int rank;
    @SerializedName("is_leave")
    public int isLeave;
    @SerializedName("is_hang_up")
    public int isHangUp;
    @SerializedName("is_active")
    public int isActive;
    @SerializedName("is_tutor")
    public int isTutor;
}
