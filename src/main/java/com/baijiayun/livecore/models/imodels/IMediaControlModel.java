package com.baijiayun.livecore.models.imodels;

/**
 * A change of a user's audio and video ordered by the room: a speak-apply answer or a remote
 * control.
 */
public interface IMediaControlModel {
    IUserModel getUser();

    boolean isApplyAgreed();

    boolean isAudioOn();

    boolean isVideoOn();
}
