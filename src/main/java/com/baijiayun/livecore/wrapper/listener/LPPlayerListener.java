package com.baijiayun.livecore.wrapper.listener;

/**
 * Follows the remote streams of a player, each named by its media id.
 */
public interface LPPlayerListener {
    void onReadyToPlay(String mediaId);

    void onStreamConnectionChange(String mediaId, boolean isConnect);

    void onPlayVideoSuccess(String mediaId);

    void onPlayAudioSuccess(String mediaId);

    void onPlayClose(String mediaId);
}
