/*
 * Previous-survey room message, holding only the inherited common fields.
 */
package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomPreviousSurveyModel extends LPResRoomModel {
}
