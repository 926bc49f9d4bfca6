package com.baijiayun.livecore.models.imodels;

/**
 * A chat mute given to or lifted from a user.
 */
public interface IForbidChatModel {
}
