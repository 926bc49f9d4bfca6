/*
 * Declares the playback side of a live room. It covers remote media models and streams keyed by
 * string ids, CDN selection for the mixed stream, and playing a media id into an LPVideoView at a
 * chosen definition. It also covers muting, per-media volume and network-quality streams, a
 * downlink loss stream, and RTMP streams addressed by stream id (play, seek, pause, resume, rate,
 * stop). LPPlayerBase implements the shared parts: listener registration, the model map, the
 * per-media subjects, and the RTMP calls passed to BLiveRtmpEngine. The link-type and TCP methods
 * are marked deprecated.
 */
package com.baijiayun.livecore.wrapper;

import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPVideoSizeModel;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface LPPlayer {
    /**
     * LPPlayerBase returns its own mediaModels field here, not a copy, so callers see later puts
     * and removes, and release empties it.
     */
    ConcurrentHashMap<String, LPMediaModel> getChmUserMediaModel();

    ConcurrentHashMap<String, LPAVMediaModel> getChmUserStream();

    @Deprecated
    Map<Object, Object> getStreamInfo(int index);

    // 设置播放模式
    @Deprecated
    boolean setLinkType(LPConstants.LPLinkType type);

    @Deprecated
    LPConstants.LPLinkType getLinkType();

    // 切换远端下行为TCP
    @Deprecated
    boolean setLinkTypeTcpWithCdn(String token);

    void setWebrtcEngine(BJYRtcEngine webrtcEngine);

    @Deprecated
    Flowable<LPConstants.LPLinkType> getObservableOfLinkType();

    // 获取当前播放CDN列表
    List<LPLoginModel.LPNetworkCDN> getCDNListOfMixStream();

    int getCDNIndexOfMixStream();

    int getCDNCountOfMixStream();

    // 根据index切换CDN
    boolean switchCDNOfMixStream(int cdnIndex);

    Observable<Integer> getObservableOfCDNCountOfMixStream();

    // 设置播放分辨率
    void setCDNResolution(LPConstants.LPCDNResolution resolution);

    /**
     * In LPPlayerBase a listener that is already registered is not added again, so it is never
     * notified twice for one event.
     */
    void addPlayerListener(LPPlayerListener listener);

    void removePlayerListener(LPPlayerListener listener);

    void playVideo(String mediaId, LPVideoView videoView);

    void playVideo(String mediaId, LPVideoView videoView, LPConstants.VideoDefinition definition);

    void playVideoOfRtmpStream(String streamId, LPVideoView videoView);

    Observable<LPVideoSizeModel> getObservableOfVideoSizeChange();

    void muteAllRemoteAudio(boolean isMuted);

    void muteAllRemoteVideo(boolean isMuted);

    // 暂停/播放视频/音频
    void muteRemoteVideo(String mediaId, boolean isMuted);

    void muteRemoteAudio(String mediaId, boolean isMuted);

    boolean isRemoteAudioAvailable(String mediaId);

    boolean isRemoteVideoAvailable(String mediaId);

    // 获取当前网络状况
    Flowable<LPConstants.MediaNetworkQuality> getObservableOfNetworkQuality(String mediaId);

    /**
     * In LPPlayerBase this and getObservableOfNetworkQuality create the subject for a media id on
     * first request, and setVolumeLevel drops levels for ids that were never requested.
     */
    Flowable<LPConstants.VolumeLevel> getObservableOfVolume(String mediaId);

    Flowable<BJYRtcEventObserver.RemoteStreamStats> getObservableOfDownLinkLossRate();

    boolean isVideoPlaying(String mediaId);

    boolean isAudioPlaying(String mediaId);

    void leaveRoom();

    /**
     * LPPlayerBase disposes its subscriptions, clears views, listeners and models, and then nulls
     * its SDK context.
     */
    void release();

    // 是否使用扬声器播放
    @Deprecated
    void enableSpeakerPhone(boolean enabled);

    @Deprecated
    void replay(String mediaId);

    @Deprecated
    boolean switchUdpDownLinkServer();

    void setRemoteVideoStreamType(String mediaId, BJYRtcCommon.DualStreamType streamType);

    /**
     * LPPlayerBase passes the rate unchanged to the engine's setSpeed.
     */
    void setRateOfRtmpStream(String streamId, float rate);

    @Deprecated
    Flowable<LPConstants.LPLinkType> getObservableOfPresenterUpStreamLinkType();

    @Deprecated
    void setPlayTcpWitIjk(boolean playTcpWitIjk);

    void playAudio(String model);

    void playAVClose(String mediaId);

    void playAudioOfRtmpStream(String streamId);

    void changeVideoDefinition(String mediaId, LPConstants.VideoDefinition definition);

    LPConstants.VideoDefinition getVideoDefinition(String mediaId);

    /**
     * LPPlayerBase divides the engine duration by 1000 and truncates, so an engine value of 125400
     * yields 125.
     */
    int getDurationOfRtmpStream(String streamId);

    /**
     * LPPlayerBase multiplies seekTime by 1000 before seekTo, matching the division used for
     * duration and position, so 90 becomes 90000 in engine units.
     */
    void seekRtmpStream(String streamId, int seekTime);

    int getCurrentPositionOfRtmpStream(String streamId);

    void pauseRtmpStream(String streamId);

    void resumeRtmpStream(String streamId);

    /**
     * LPPlayerBase closes the stream through the engine's playAVClose with a second argument of 0.
     */
    void stopRtmpStream(String streamId);
}
