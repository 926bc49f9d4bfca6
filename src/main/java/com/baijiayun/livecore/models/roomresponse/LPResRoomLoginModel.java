package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to "login_req". code 0 is success; 2 room full, 3 kicked out, 4 teacher only, 5
 * audition expired, 6 class expired. switchClass 1 asks to move into the parent room.
 */
public class LPResRoomLoginModel extends LPResRoomModel {
    @SerializedName("code")
    public int code;
    @SerializedName("started")
    public boolean started;
    @SerializedName("group")
    public int groupId;
    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;
    @SerializedName("teacher_switchable")
    public int teacherSwitchable;
    @SerializedName("switch_class")
    public int switchClass;
}
