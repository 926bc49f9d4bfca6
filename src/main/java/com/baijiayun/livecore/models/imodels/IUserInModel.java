package com.baijiayun.livecore.models.imodels;

/**
 * A user entering the room.
 */
public interface IUserInModel {
    IUserModel getUser();
}
