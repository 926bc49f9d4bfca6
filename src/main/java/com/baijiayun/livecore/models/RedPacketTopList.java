/*
 * Gson fills this ranking from the broadcast: id names the red packet and list holds one Item per
 * grabber.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ranking of a red packet's grabbers, broadcast as "interaction_red_packet_ranking_list".
 */
public class RedPacketTopList extends LPDataModel {
    @SerializedName("id")
    public int id;
    /**
     * Null when the broadcast carries no list; entries keep the order they were sent in.
     */
    @SerializedName("list")
    public List<Item> list;

    public static class Item {
        @SerializedName("user_number")
        public String userNumber;
        @SerializedName("user_name")
        public String userName;
        @SerializedName("amount")
        public int amount;
    }
}
