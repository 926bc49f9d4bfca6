package com.baijiayun.videoplayer.listeners;

/**
 * Told when a seek has landed: the second it left and the second it reached.
 */
public interface OnSeekCompleteListener {
    void onSeekComplete(int fromTime, int toTime);
}
