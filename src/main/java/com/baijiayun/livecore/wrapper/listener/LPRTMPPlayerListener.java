package com.baijiayun.livecore.wrapper.listener;

/**
 * A player listener that also hears the RTMP engine's completion and buffering events.
 */
public interface LPRTMPPlayerListener extends LPPlayerListener {
    void onPlayComplete(String streamId);

    void onBufferingUpdate(String streamId, int percent);
}
