package com.baijiayun.livecore.models.roomresponse;

/**
 * Tells that a user was blocked from the room; receivers refetch the blocked list.
 */
public class LPResRoomBlockedUserModel extends LPResRoomModel {
}
