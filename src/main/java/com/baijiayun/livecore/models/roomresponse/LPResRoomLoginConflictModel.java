package com.baijiayun.livecore.models.roomresponse;

/**
 * The same user logged in elsewhere; this connection is closed.
 */
public class LPResRoomLoginConflictModel extends LPResRoomModel {
}
