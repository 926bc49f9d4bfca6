package com.baijiayun.videoplayer.listeners;

/**
 * Follows a switch between the playbacks of a mixed playback: ready when it begins, success once
 * the next video is set up.
 */
public interface OnSwitchPlaybackListener {
    void onSwitchPlaybackReady();

    void onSwitchPlaybackSuccess();
}
