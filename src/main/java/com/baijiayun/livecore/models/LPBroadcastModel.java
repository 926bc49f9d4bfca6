package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * Class transfer (broadcast to other rooms) begin, end and status. status is true while the
 * transfer runs.
 */
public class LPBroadcastModel extends LPResRoomModel {
    @SerializedName("status")
    public boolean status;
}
