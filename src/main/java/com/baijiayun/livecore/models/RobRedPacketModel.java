package com.baijiayun.livecore.models;

/**
 * Result of grabbing a red packet.
 */
public class RobRedPacketModel extends LPDataModel {
}
