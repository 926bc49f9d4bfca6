package com.baijiayun.videoplayer.listeners;

/**
 * Told of a seek that leaves the current video of a mixed playback, so another video can be
 * switched in. Both times are seconds on the mixed timeline.
 */
public interface OnSeekSwitchVideoListener {
    void seekSwitchVideo(int currentTime, int seekTime);
}
