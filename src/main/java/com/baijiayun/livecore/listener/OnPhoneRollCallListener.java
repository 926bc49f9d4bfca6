package com.baijiayun.livecore.listener;

/**
 * Shows a roll call to the user. The user answers through the given callback within duration
 * seconds; otherwise onRollCallTimeOut follows.
 */
public interface OnPhoneRollCallListener {
    void onRollCall(int duration, RollCall rollCall);

    void onRollCallTimeOut();

    /**
     * Answers the roll call.
     */
    interface RollCall {
        void call();
    }
}
