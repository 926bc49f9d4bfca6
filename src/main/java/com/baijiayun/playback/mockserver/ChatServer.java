package com.baijiayun.playback.mockserver;

/**
 * The chat server of a playback room, played from the recorded signals. The room server
 * implementation serves as both.
 */
public interface ChatServer {
}
