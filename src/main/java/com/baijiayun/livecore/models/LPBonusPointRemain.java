package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

/**
 * Update of the remaining bonus points.
 */
public class LPBonusPointRemain extends LPResRoomModel {
}
