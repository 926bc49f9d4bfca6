/*
 * Gift-receive room message with only the inherited common fields.
 */
package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomGiftReceiveModel extends LPResRoomModel {
}
