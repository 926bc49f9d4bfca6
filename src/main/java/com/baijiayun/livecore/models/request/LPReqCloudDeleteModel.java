/*
 * Carries a fid, token, user number and room id under the JSON keys fid, token, user_number and
 * room_id; the constructor fills all four in argument order.
 */
package com.baijiayun.livecore.models.request;

import com.google.gson.annotations.SerializedName;

public class LPReqCloudDeleteModel extends LPRequestModel {
    @SerializedName("fid")
    public String fid;
    @SerializedName("token")
    public String token;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("room_id")
    public String roomId;

    public LPReqCloudDeleteModel(String fid, String token, String userNumber, String roomId) {
        this.fid = fid;
        this.token = token;
        this.userNumber = userNumber;
        this.roomId = roomId;
    }
}
