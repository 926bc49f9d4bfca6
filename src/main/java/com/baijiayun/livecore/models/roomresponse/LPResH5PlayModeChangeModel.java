package com.baijiayun.livecore.models.roomresponse;

/**
 * The "h5_doc_play_mode" broadcast: how H5 documents are played.
 */
public class LPResH5PlayModeChangeModel extends LPResRoomModel {
}
