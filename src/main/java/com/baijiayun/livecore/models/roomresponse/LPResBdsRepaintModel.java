/*
 * Room message whose only own field is isSuccess, for a .bds repaint.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPResBdsRepaintModel extends LPResRoomModel {
    @SerializedName("is_success")
    public boolean isSuccess;
}
