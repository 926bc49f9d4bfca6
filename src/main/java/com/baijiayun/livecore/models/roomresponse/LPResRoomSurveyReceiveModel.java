/*
 * Adds nothing to LPResRoomModel; received surveys parse into its fields alone.
 */
package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomSurveyReceiveModel extends LPResRoomModel {
}
