package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

/**
 * Chat server reply to a whisper list request.
 */
public class LPWhisperListModel extends LPResRoomModel {
}
