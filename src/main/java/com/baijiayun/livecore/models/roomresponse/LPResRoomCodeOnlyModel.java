package com.baijiayun.livecore.models.roomresponse;

/**
 * A reply that carries no data of its own beyond the common message fields.
 */
public class LPResRoomCodeOnlyModel extends LPResRoomModel {
}
