package com.baijiayun.livecore.context;

/**
 * Receives the errors a live room reports outside of a direct call.
 */
public interface OnLiveRoomListener {

    void onError(LPError error);
}
