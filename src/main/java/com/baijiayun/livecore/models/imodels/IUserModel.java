package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;

/**
 * A user of the room as the view models and screens see it.
 */
public interface IUserModel {
    String getUserId();

    String getNumber();

    String getName();

    String getAvatar();

    LPConstants.LPUserType getType();

    LPConstants.LPEndType getEndType();

    int getGroup();

    /**
     * The number of the user whose camera this user (a phone used as a camera) replaces, if any.
     */
    String getReplaceNumber();

    /**
     * True when this user is a camera device standing in for the given user.
     */
    boolean canReplaceOtherUser(IUserModel user);
}
