package com.baijiayun.livecore.listener;

/**
 * A launch listener that is also told when the room is left.
 */
public interface LPRoomStatusListener extends LPLaunchListener {
    void onQuitRoom();
}
