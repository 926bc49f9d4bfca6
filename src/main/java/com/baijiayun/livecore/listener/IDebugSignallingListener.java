package com.baijiayun.livecore.listener;

/**
 * Told the message type of every room-server signal that reaches a listener, for the debug panel.
 */
public interface IDebugSignallingListener {
    void onDebugSignalling(String messageType);
}
