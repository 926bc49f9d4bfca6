/*
 * Class-start room message; only the inherited common fields are read.
 */
package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomClassStartModel extends LPResRoomModel {
}
