package com.baijiayun.livecore.models.launch;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * Custom colours of the room. blackboardColor is a colour string such as "#1F3A2E".
 */
public class CustomColor extends LPDataModel {
    @SerializedName("blackboard_color")
    public String blackboardColor;
}
