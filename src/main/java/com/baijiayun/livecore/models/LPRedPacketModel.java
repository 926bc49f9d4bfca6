package com.baijiayun.livecore.models;

/**
 * A red packet, broadcast as "interaction_red_packet".
 */
public class LPRedPacketModel extends LPDataModel {
}
