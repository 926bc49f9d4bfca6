/*
 * Adds nothing to LPResRoomModel; survey statistics parse into its fields alone.
 */
package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomSurveyStatisticWrapModel extends LPResRoomModel {
}
