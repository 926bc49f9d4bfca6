package com.baijiayun.livecore.models.request;

/**
 * Request that creates a red packet.
 */
public class LPReqRedPacketModel extends LPRequestModel {
}
