package com.baijiayun.livecore.models.roomresponse;

/**
 * The server accepted the command to process the cloud recording.
 */
public class LPResRoomCloudRecordStartProcessingModel extends LPResRoomModel {
}
