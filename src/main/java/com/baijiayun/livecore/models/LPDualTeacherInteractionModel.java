/*
 * Holds the fields of one broadcast, which Gson fills from the JSON keys named in each
 * SerializedName; value is read as an LPDualTeacherInteractionEffect constant.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

/**
 * Value of an interaction_effect broadcast in dual-teacher rooms.
 */
public class LPDualTeacherInteractionModel extends LPDataModel {
    @SerializedName("value")
    public LPConstants.LPDualTeacherInteractionEffect value;
    @SerializedName("name")
    public String name;
    @SerializedName("device_id")
    public String deviceId;
}
