package com.baijiayun.videoplayer.event;

/**
 * Called on every tick of a CounterTicker while it counts.
 */
public interface OnCounterListener {
    void onCounterUpdated();
}
