package com.baijiayun.livecore.wrapper.listener;

import com.baijiayun.livecore.context.LPConstants;

/**
 * Events of the audio/video layer: stream failures, lag, link switches, device failures and the
 * local microphone data and level.
 */
public interface LPAVListener {
    void onAVDownDisconnect(String streamId);

    void onAVConnectFailed(String streamId);

    void onAVPlayFailed(String streamId);

    void onAVPublishFailed(String streamId);

    void onAVAudioData(byte[] data);

    void onAVSpeechLevelReport(int level);

    void onPlayLag(String streamId, int level);

    void onPlayLagV1(String streamId, int level);

    void onPlaySwitch(String streamId, LPConstants.LPLinkType linkType, LPConstants.LPMediaType mediaType, int level);

    void onRtmpLag(int delay);

    void onOpenAudioRecordFailed(boolean isOperateFailed);

    void onOpenCameraFailed(boolean isOperateFailed);
}
