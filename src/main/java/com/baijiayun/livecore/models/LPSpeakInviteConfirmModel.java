package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * The invited user's answer to an invitation to speak: confirm is 1 when accepted and 0 when
 * declined; userId (of the base) is the invited user.
 */
public class LPSpeakInviteConfirmModel extends LPResRoomModel {
    @SerializedName("confirm")
    public int confirm;
}
