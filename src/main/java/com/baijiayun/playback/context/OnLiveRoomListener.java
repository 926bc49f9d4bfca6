package com.baijiayun.playback.context;

/**
 * Room-level switches read from the partner config of the playback.
 */
public interface OnLiveRoomListener {

    boolean enablePlaybackQuestionAnswer();

    boolean enablePlaybackQuizAndAnswer();

    boolean enablePreventScreenCapture();
}
