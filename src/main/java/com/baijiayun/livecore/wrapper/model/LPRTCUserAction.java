package com.baijiayun.livecore.wrapper.model;

/**
 * A play request queued on a remote stream until its subscription settles.
 */
public enum LPRTCUserAction {
    PLAY_AUDIO, PLAY_VIDEO, PLAY_CLOSE
}
