package com.baijiayun.livecore.listener;

/**
 * Follows the countdown of a raise-hand request: elapsed and total time in milliseconds, then the
 * time-out when nobody answered.
 */
public interface OnSpeakApplyCountDownListener {
    void onTimeCountDown(int counter, int timeOut);

    void onTimeOut();
}
