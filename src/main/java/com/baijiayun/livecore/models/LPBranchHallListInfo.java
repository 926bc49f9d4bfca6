package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * One branch hall of a room, from the branch hall list request: the room it is and its name.
 */
public class LPBranchHallListInfo extends LPDataModel {
    @SerializedName("room_id")
    public long roomId;
    @SerializedName("name")
    public String name;
}
