/*
 * Maps a bonus points ranking from a room message: the ranking type and a list of items, each with
 * a place, user number and name, group id and point total.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Bonus points ranking: the top users (or groups) of the requested type, best first.
 */
public class LPBonusPointsRankList extends LPResRoomModel {
    @SerializedName("type")
    public int type;
    @SerializedName("rank_list")
    public List<Item> rankList;

    public static class Item {
        @SerializedName("rank")
        public int rank;
        @SerializedName("user_number")
        public String userNumber;
        @SerializedName("user_name")
        public String userName;
        @SerializedName("group_id")
        public int groupId;
        /**
         * Whole points as an int; an item without points reads as 0.
         */
        @SerializedName("points")
        public int points;
    }
}
