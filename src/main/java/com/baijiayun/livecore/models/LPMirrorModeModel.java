package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * Video mirror switch for one user (userNumber) or, with isToAll, for everyone. The mirror flags
 * are 1 for on and 0 for off.
 */
public class LPMirrorModeModel extends LPResRoomModel {
    @SerializedName("is_to_all")
    public boolean isToAll;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("to")
    public String to;
    @SerializedName("horizon_mirror_mode")
    public int horizonMirrorMode;
    @SerializedName("vertical_mirror_mode")
    public int verticalMirrorMode;
}
