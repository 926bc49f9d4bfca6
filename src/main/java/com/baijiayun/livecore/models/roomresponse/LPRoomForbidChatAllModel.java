package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to "message_send_forbid_all_req": seconds left of the room-wide mute (superDuration) and
 * of the group mute (duration).
 */
public class LPRoomForbidChatAllModel extends LPResRoomModel {
    @SerializedName("super_duration")
    public long superDuration;
    @SerializedName("duration")
    public long duration;
}
