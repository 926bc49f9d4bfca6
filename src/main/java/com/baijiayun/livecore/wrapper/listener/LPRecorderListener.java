package com.baijiayun.livecore.wrapper.listener;

/**
 * Told when the local recorder is ready to publish.
 */
public interface LPRecorderListener {
    void onReadyToPlay();
}
