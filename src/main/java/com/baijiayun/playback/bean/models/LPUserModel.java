package com.baijiayun.playback.bean.models;

import com.baijiayun.playback.bean.models.imodels.IUserModel;
import com.baijiayun.playback.context.PBConstants;
import com.google.gson.annotations.SerializedName;

/**
 * A user of the recorded class, as the signals carry it. Two models are equal when their user ids
 * are.
 */
public class LPUserModel implements IUserModel {
    @SerializedName("id")
    public String userId;
    public String number;
    public String name;
    public String avatar;
    public PBConstants.LPUserType type;
    @SerializedName("end_type")
    public PBConstants.LPEndType endType;
    public PBConstants.LPUserState status;

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public PBConstants.LPUserType getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LPUserModel && userId != null && userId.equals(((LPUserModel) obj).userId);
    }

    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }
}
