package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserInModel;
import com.google.gson.annotations.SerializedName;

/**
 * A user who entered the room, or who was added to or removed from the stage.
 */
public class LPResRoomUserInModel extends LPResRoomModel implements IUserInModel {
    @SerializedName("user")
    public LPUserModel user;

    @Override
    public LPUserModel getUser() {
        return user;
    }
}
