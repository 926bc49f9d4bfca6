package com.baijiayun.livecore.models.roomresponse;

/**
 * The server asks the client to reload the room ("room_reload", "webrtc_type_change").
 */
public class LPResRoomReloadModel extends LPResRoomModel {
}
