/*
 * Receives a player failure as a numeric code and a readable message.
 */
package com.baijiayun.videoplayer.listeners;

public interface OnPlayerErrorListener {
    void onError(int code, String message);
}
