package com.baijiayun.livecore.models.roomresponse;

/**
 * Reply to "doc_detach_req".
 */
public class LPResRoomDocDetachModel extends LPResRoomModel {
}
