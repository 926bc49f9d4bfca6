package com.baijiayun.videoplayer.listeners;

/**
 * Told when the server refuses the video token, so a new one can be fetched.
 */
public interface OnTokenInvalidListener {
    void onTokenInvalid(int code, String message);
}
