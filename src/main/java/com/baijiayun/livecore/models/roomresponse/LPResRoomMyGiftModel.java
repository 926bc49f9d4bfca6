/*
 * Room message with no data of its own beyond the inherited fields.
 */
package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomMyGiftModel extends LPResRoomModel {
}
