/*
 * Holds the short signal form of a user. newLPUserModel copies the seven fields from any
 * IUserModel through its getters, and Gson writes them under the keys given in SerializedName.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.google.gson.annotations.SerializedName;

/**
 * The short form of a user that chat signals carry as "from" and "to_user".
 */
public class LPSignalUserModel {
    @SerializedName("id")
    public String userId;
    @SerializedName("number")
    public String number;
    @SerializedName("name")
    public String name;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("type")
    public LPConstants.LPUserType type;
    @SerializedName("end_type")
    public LPConstants.LPEndType endType;
    @SerializedName("group")
    public int group;

    /**
     * user must not be null, because the first getter call would throw NullPointerException. Each
     * field takes whatever its getter returns, with no checks or defaults.
     */
    public static LPSignalUserModel newLPUserModel(IUserModel user) {
        LPSignalUserModel model = new LPSignalUserModel();
        model.userId = user.getUserId();
        model.number = user.getNumber();
        model.name = user.getName();
        model.avatar = user.getAvatar();
        model.type = user.getType();
        model.endType = user.getEndType();
        model.group = user.getGroup();
        return model;
    }
}
