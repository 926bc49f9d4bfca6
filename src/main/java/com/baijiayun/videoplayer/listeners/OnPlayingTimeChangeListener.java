package com.baijiayun.videoplayer.listeners;

/**
 * Told the playing position as playback runs, in whole seconds.
 */
public interface OnPlayingTimeChangeListener {
    void onPlayingTimeChange(int currentTime, int duration);
}
