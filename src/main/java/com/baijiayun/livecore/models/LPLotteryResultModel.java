package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

/**
 * Result of a standard or command lottery.
 */
public class LPLotteryResultModel extends LPResRoomModel {
}
