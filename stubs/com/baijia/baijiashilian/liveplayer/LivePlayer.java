// Stand-in for the vendor's native live player (com.baijia.baijiashilian.liveplayer.LivePlayer), a media engine this slice only calls.
package com.baijia.baijiashilian.liveplayer;

import android.view.View;

/**
 * Plays remote streams and captures and publishes the local one over the vendor's UDP/TCP media
 * servers. Stream ids come back from the play and publish calls.
 */
public interface LivePlayer {

    void setLivePlayerListener(LivePlayerListener listener);

    void setLocalUserId(int userId);

    void setAudioMode(int voiceType);

    void setVolumeLevel(float level);

    void setOutputMute(boolean mute);

    int playAV(String url, boolean audioOnly, int userId, String ip, int port);

    int playAV(String url, boolean audioOnly, int userId, String ip, int port, View holderView);

    int playAVStart(String url, boolean audioOnly, int userId, String ip, int port, View holderView, int offset);

    void playAVClose(int streamId);

    // 0 fits the picture in the view, 1 fills it
    void playDisplayFullRect(int mode, int userId);

    /** Null for a stream id that is neither playing nor published. */
    LivePlayerInfo getStreamInfo(int streamId);

    int publishAV(String url, int userId, String streamName);

    void publishAVClose();

    boolean isPublishing();

    void setLocalPreview(View preview);

    void setLocalDisplayMode(int mode);

    void attachVideo();

    void detachVideo();

    boolean isVideoAttached();

    void attachAudio();

    void detachAudio();

    boolean isAudioAttached();

    void muteAudio();

    void unmuteAudio();

    void setAudioPcmEnable(boolean enable);

    void switchCamera();

    void setCaptureVideoDefinition(int definition);

    void setBeautyLevel(int level);

    void setFlashLightStatus(boolean on);

    int getVideoWidth();

    int getVideoHeight();

    void release();
}
