package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

/**
 * Request to publish a question, sent to the room server.
 */
public class LPQuestionPubTriggerModel extends LPResRoomModel {
}
