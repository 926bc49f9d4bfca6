/*
 * Maps an answer ranking from a room message: rank_list becomes a list of entries, each pairing a
 * place with a user's number, name and group id.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ranking of an answer, as requested with answer rank list requests.
 */
public class LPAnswerRankModel extends LPResRoomModel {
    @SerializedName("rank_list")
    public List<AnswerRankContent> rankList;

    public static class AnswerRankContent {
        @SerializedName("rank")
        public int rank;
        @SerializedName("user_number")
        public String userNumber;
        @SerializedName("user_name")
        public String userName;
        /**
         * Parsed as an int, so an entry without group_id reads as 0.
         */
        @SerializedName("group_id")
        public int groupId;
    }
}
