package com.baijiayun.livecore.listener;

/**
 * Receives the ticks of a countdown and its end.
 */
public interface OnCountDownListener {
    void onTimeCountDown(int counter, int timeOut);

    void onTimeOut();
}
