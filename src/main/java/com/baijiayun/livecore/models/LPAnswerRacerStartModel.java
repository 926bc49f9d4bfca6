package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

/**
 * Start of an answer racer (first to answer wins).
 */
public class LPAnswerRacerStartModel extends LPResRoomModel {
}
