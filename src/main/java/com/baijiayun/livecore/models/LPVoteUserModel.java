package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A user in a PK vote, with the votes the user has.
 */
public class LPVoteUserModel extends LPDataModel {
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("vote_count")
    public int voteCount;
}
