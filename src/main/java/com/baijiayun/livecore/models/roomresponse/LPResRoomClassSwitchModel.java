package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Switch between a parent class and its sub class. classId is the class to go to. For the main
 * room's staff classType -1 toggles the switching state, 0 sets it and other values clear it.
 */
public class LPResRoomClassSwitchModel extends LPResRoomModel {
    @SerializedName("class_type")
    public int classType;
}
