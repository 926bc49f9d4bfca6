package com.baijiayun.livecore.models;

/**
 * Ranking of a red packet's grabbers, broadcast as "interaction_red_packet_ranking_list".
 */
public class RedPacketTopList extends LPDataModel {
}
