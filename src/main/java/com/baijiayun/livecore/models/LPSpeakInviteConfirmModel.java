package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

/**
 * The invited user's answer to an invitation to speak.
 */
public class LPSpeakInviteConfirmModel extends LPResRoomModel {
}
