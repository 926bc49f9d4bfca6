package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;

import java.util.List;

/**
 * One audio/video stream of a user: the main camera or an extra stream (second camera, screen
 * share, media file).
 */
public interface IMediaModel {
    IUserModel getUser();

    /**
     * "userId" for the main camera, "userId_index" for the other sources.
     */
    String getMediaId();

    /**
     * The stream's id on the wire.
     */
    String getRealMediaId();

    LPConstants.MediaSourceType getMediaSourceType();

    boolean isAudioOn();

    void setAudioOn(boolean audioOn);

    boolean isVideoOn();

    void setVideoOn(boolean videoOn);

    boolean isKeepAlive();

    boolean hasExtraStreams();

    List<? extends IMediaModel> getExtraStreams();

    List<LPConstants.VideoDefinition> getVideoDefinitions();

    boolean isScreenShare();

    void setScreenShareFlag(boolean isScreenShare);

    boolean isHandUp();

    int skipRelease();

    boolean isMixedStream();

    boolean isWarmingUpVideo();

    int getOriginalVideoWidth();

    int getOriginalVideoHeight();
}
