package com.baijiayun.livecore.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * Enter-room request signed by the integrator. Null fields are left out of the request.
 */
public class LPReqEnterRoomModel extends LPRequestModel {
    @SerializedName("room_id")
    public long roomId;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("user_role")
    public int userRole;
    @SerializedName("user_avatar")
    public String userAvatar;
    @SerializedName("sign")
    public String sign;
    @SerializedName("group_id")
    public String groupId;
    @SerializedName("dual_teacher")
    public int dualTeacher;
    @SerializedName("customstr")
    public String customString;
    /**
     * 1 for an invisible user, 0 otherwise.
     */
    @SerializedName("user_status")
    public int userStatus;
    @SerializedName("replace_user_role")
    public String replaceUserRole;
}
