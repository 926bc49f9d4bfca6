/*
 * Declares the publishing side of a live room. It covers attaching and detaching microphone and
 * camera capture, previewing through an LPCameraView, choosing a capture and a maximum resolution,
 * and setting separate mirror modes for the encoded stream and the local rendering. It also covers
 * beauty and whiteness levels, screen capture with pause and resume, screenshots, and state
 * streams for microphone, camera, screen share, volume and upstream loss. The older link-type,
 * flash-light, beauty-filter and stream-id methods are marked deprecated.
 */
package com.baijiayun.livecore.wrapper;

import android.view.View;

import com.baijia.baijiashilian.liveplayer.LivePlayerInfo;
import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMediaResolutionModel;
import com.baijiayun.livecore.models.LPVideoScreenshot;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;
import com.baijiayun.livecore.wrapper.listener.LPRecorderListener;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import org.brtc.sdk.BRTCListener;

public interface LPRecorder {

    @Deprecated
    String getPublishSession();

    @Deprecated
    int getPublishIndex();

    @Deprecated
    LPIpAddress getUpLinkServer();

    @Deprecated
    boolean setLinkType(LPConstants.LPLinkType linkType);

    @Deprecated
    boolean setTcpWithCdn(String token);

    @Deprecated
    void switchUDPLink(String ip, int port);

    @Deprecated
    LPConstants.LPLinkType getLinkType();

    @Deprecated
    Observable<byte[]> getObservableOfAudioData();

    @Deprecated
    void setAudioPcmEnable(boolean enable);

    @Deprecated
    LivePlayerInfo getUpStreamInfo(int index);

    @Deprecated
    Flowable<LPConstants.LPLinkType> getObservableOfLinkType();

    void setWebrtcEngine(BJYRtcEngine rtcEngine);

    void addRecorderListener(LPRecorderListener listener);

    void removeRecorderListener(LPRecorderListener listener);

    /**
     * The maximum definition is set and read separately from the capture definition.
     * setCaptureVideoDefinition reports its outcome as an LPError rather than a boolean.
     */
    void setMaxVideoDefinition(LPConstants.LPResolutionType definition);

    LPConstants.LPResolutionType getMaxVideoDefinition();

    // 高中低分辨率采集推流
    LPError setCaptureVideoDefinition(LPConstants.LPResolutionType definition);

    LPConstants.LPResolutionType getVideoDefinition();

    /**
     * Pairs with getVideoDefinition: the getter returns a single current value, while this
     * Flowable lets callers follow later changes.
     */
    Flowable<LPConstants.LPResolutionType> getObservableOfVideoDefinition();

    LPMediaResolutionModel getResolution();

    // 开启双码流模式
    void enableDualStreamMode(boolean enable);

    // 发布画面镜像模式,发布的画面镜像
    void setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode mode);

    /**
     * The encode mirror mode affects the published picture, while the local mirror mode below
     * affects only what is rendered on this device.
     */
    BJYRtcCommon.VideoMirrorMode getEncodeVideoMirrorMode();

    // 渲染的流镜像模式
    void setLocalVideoMirrorMode(BJYRtcCommon.VideoMirrorMode mode);

    BJYRtcCommon.VideoMirrorMode getLocalVideoMirrorMode();

    // 开始结束发布
    void publish();

    void stopPublishing();

    // 开启手电筒
    @Deprecated
    void openFlashLight();

    @Deprecated
    void closeFlashLight();

    boolean isPublishing();

    void leaveRoom();

    void release();

    @Deprecated
    boolean isBeautyFilterOn();

    @Deprecated
    Flowable<Boolean> getObservableOfBeautyFilterChange();

    @Deprecated
    void openBeautyFilter();

    @Deprecated
    void closeBeautyFilter();

    float getBeautyLevel();

    void setBeautyLevel(float level);

    float getWhitenessLevel();

    void setWhitenessLevel(float level);

    // 设置当前采集视频的界面
    <T extends View> T getPreview();

    /**
     * Two overloads each of setPreview and startLocalPreview take an LPCameraView, one with an
     * extra inside flag. getPreview above is generic, so the caller's chosen View type is cast at
     * the call site, and a wrong type fails there with ClassCastException.
     */
    void setPreview(boolean inside, LPCameraView view);

    void setPreview(LPCameraView view);

    LPCameraView getCameraView();

    void switchCamera();

    int getCameraCount();

    boolean getCameraOrientation();

    // 打开麦克风
    void attachAudio();

    void changeMusicModeOn(boolean enable);

    boolean isMusicModeOn();

    void detachAudio();

    Flowable<Boolean> getObservableOfMicOn();

    Flowable<Boolean> getObservableOfCameraOn();

    void startLocalPreview(LPCameraView view);

    void startLocalPreview(boolean inside, LPCameraView view);

    void stopLocalPreview();

    @Deprecated
    void invalidVideo();

    /**
     * attachVideo and detachVideo pair with isVideoAttached, attachAudio and detachAudio with
     * isAudioAttached, and attachAVideo and detachAVideo take both together.
     */
    void attachVideo();

    void detachVideo();

    void attachAVideo();

    void detachAVideo();

    /**
     * Because this returns a PublishSubject, callers can both emit and subscribe, and a subscriber
     * only receives models emitted after it subscribes.
     */
    PublishSubject<LPResRoomMediaControlModel> getMediaControlModelPublishSubject();

    /**
     * The call returns nothing, so the LPVideoScreenshot it produces is only delivered through
     * getObservableOfVideoScreenshot.
     */
    void takeVideoScreenshot(String sessionId);

    Flowable<LPVideoScreenshot> getObservableOfVideoScreenshot();

    boolean isAudioAttached();

    boolean isVideoAttached();

    void setAudioFrameListener(BRTCListener.BRTCAudioFrameListener audioFrameListener);

    // 屏幕共享
    boolean startScreenCapture(View brtcScreenCaptureLayerView);

    /**
     * startScreenCapture returns a boolean for the immediate outcome. Pause, resume and stop
     * states can be followed through getObservableOfScreenShareState.
     */
    boolean isScreenSharing();

    void stopScreenCapture();

    void pauseScreenCapture();

    void resumeScreenCapture();

    Observable<LPConstants.LPScreenShareState> getObservableOfScreenShareState();

    /**
     * Local-side counterpart of LPPlayer's per-media volume stream: it takes no media id and
     * yields VolumeLevel values for this publisher.
     */
    Flowable<LPConstants.VolumeLevel> getObservableOfVolume();

    Flowable<BJYRtcEventObserver.LocalStreamStats> getObservableOfUpPacketLossRate();

    @Deprecated
    int getStreamId();

    @Deprecated
    String getStreamName();

}
