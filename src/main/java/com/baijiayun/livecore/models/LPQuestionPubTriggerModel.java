package com.baijiayun.livecore.models;

/**
 * Request to publish a question, sent to the room server, which tells the room as question_pub
 * (LPQuestionPubModel) with the same fields.
 */
public class LPQuestionPubTriggerModel extends LPQuestionPubModel {
}
