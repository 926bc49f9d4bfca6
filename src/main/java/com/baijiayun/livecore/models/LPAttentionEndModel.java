package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

/**
 * End of an attention detection.
 */
public class LPAttentionEndModel extends LPResRoomModel {
}
