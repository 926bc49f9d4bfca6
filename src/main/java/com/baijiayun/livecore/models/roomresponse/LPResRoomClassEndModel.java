/*
 * Class-end room message with no fields beyond the common ones.
 */
package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomClassEndModel extends LPResRoomModel {
}
