package com.baijiayun.livecore.listener;

/**
 * Receives the collected WebRTC stream statistics as one printable text block.
 */
public interface OnWebrtcStreamStatsListener {
    void onWebrtcStreamStats(String stats);
}
