package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

/**
 * Room server reply to a random select (点名抽取).
 */
public class LPRandomSelectValueModel extends LPResRoomModel {
}
