package com.baijiayun.playback.bean.models.imodels;

/**
 * The audio/video state of one user's stream.
 */
public interface IMediaModel {
    IUserModel getUser();

    boolean isVideoOn();
}
