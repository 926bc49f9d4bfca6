package com.baijiayun.livecore.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * One page of the cloud file listing, optionally inside a folder and filtered by a search key.
 */
public class LPReqCloudFileAllModel extends LPRequestModel {
    @SerializedName("token")
    public String token;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("user_number")
    public String userNumber;
    /**
     * Empty for the root folder.
     */
    @SerializedName("parent_finder_id")
    public String parentFinderId;
    @SerializedName("search_key")
    public String searchKey;
    @SerializedName("now_page")
    public int nowPage;
    @SerializedName("page_size")
    public int pageSize;

    public LPReqCloudFileAllModel(String token, String roomId, String userNumber) {
        this.token = token;
        this.roomId = roomId;
        this.userNumber = userNumber;
    }
}
