package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;

/**
 * A user as the room server lists it; base of the on-stage user that also describes its streams.
 */
public class LPResRoomUserModel extends LPUserModel {
}
