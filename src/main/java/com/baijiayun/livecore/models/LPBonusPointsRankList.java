package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

/**
 * Bonus points ranking.
 */
public class LPBonusPointsRankList extends LPResRoomModel {
}
