// Stand-in for the vendor BLive RTC engine (com.baijiayun.blive.context.BLive); its rooms live in this JVM (standin.RtcRoomEngine).
package com.baijiayun.blive.context;

import android.content.Context;
import android.content.Intent;

import com.baijiayun.blive.listener.BLiveListener;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;

import org.brtc.sdk.BRTCDef;
import org.brtc.sdk.BRTCListener;
import org.brtc.sdk.BRTCVideoView;

import standin.RtcRoomEngine;

/**
 * Enters a room and reports it, the other users in it and their video and audio to its listener:
 * a user sends video while its preview runs unmuted and audio while its local audio runs
 * unmuted. No media is captured or drawn; settings that would only change the picture or sound
 * are accepted and have no effect.
 */
public class BLive extends RtcRoomEngine {
    private static BLive sharedInstance;

    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private BLiveListener listener;
    private boolean pureWebrtc = true;
    private boolean sentVideo;
    private boolean sentAudio;

    public static synchronized BLive sharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new BLive();
        }
        return sharedInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sharedInstance != null) {
            sharedInstance.exitRoom();
            sharedInstance = null;
        }
    }

    /**
     * Gives a fixed string, where the real SDK reports its own version.
     */
    public static String getSDKVersion() {
        return "standin";
    }

    public void setListener(BLiveListener listener) {
        this.listener = listener;
    }

    /** Pure WebRTC: no CDN side to the room. */
    public void setPureWebrtc(boolean pureWebrtc) {
        this.pureWebrtc = pureWebrtc;
    }

    public boolean isPureWebrtc() {
        return pureWebrtc;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public void enterRoom(BLiveDef.BLiveParams params) {
        enter(params.roomId, params.userId);
    }

    public void exitRoom() {
        exit();
    }

    public void switchRole(BLiveDef.BLiveRoleType role) {
        post(() -> listener.onSwitchRole(role));
    }

    /**
     * frontCamera and view are ignored, so no camera opens and the view stays blank, unlike the
     * real engine, which previews into it.
     */
    public void startLocalPreview(boolean frontCamera, BRTCVideoView view) {
        startPreview();
    }

    public void stopLocalPreview() {
        previewing = false;
        update();
    }

    public void muteLocalVideo(boolean mute) {
        videoMuted = mute;
        update();
    }

    public void startLocalAudio(BRTCDef.BRTCAudioQuality quality) {
        localAudio = true;
        update();
    }

    public void stopLocalAudio() {
        localAudio = false;
        update();
    }

    public void muteLocalAudio(boolean mute) {
        audioMuted = mute;
        update();
    }

    public void startRemoteView(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCVideoView view) {
        startRendering(userId);
    }

    public void stopRemoteView(String userId, BRTCDef.BRTCVideoStreamType streamType) {
        stopRendering(userId);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
    }

    public void muteAllRemoteAudio(boolean mute) {
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
    }

    public void setRemoteVideoStreamType(String userId, BRTCDef.BRTCVideoStreamType streamType) {
    }

    public void setRemoteRenderParams(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCDef.BRTCRenderParams params) {
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
    }

    public void setVideoEncoderParam(BRTCDef.BRTCVideoEncParam param) {
    }

    /**
     * Always returns 0 and encodes no small stream, whatever enable asks for.
     */
    public int enableEncSmallVideoStream(boolean enable, BRTCDef.BRTCVideoEncParam smallVideoEncParam) {
        return 0;
    }

    public void setLocalRenderParams(BRTCDef.BRTCRenderParams params) {
    }

    public void setVideoEncoderRotation(BRTCDef.BRTCVideoRotation rotation) {
    }

    public void setAudioFrameListener(BRTCListener.BRTCAudioFrameListener listener) {
    }

    public void callExperimentalAPI(String json) {
    }

    public void setConsoleEnabled(boolean enabled) {
    }

    public void setLogLevel(BRTCDef.BRTCLogLevel level) {
    }

    public void setLogDirPath(String path) {
    }

    public void setSystemVolumeType(BRTCDef.BRTCSystemVolumeType type) {
    }

    /**
     * resultCode, data and both params are ignored, and capture is reported started on every call,
     * where the real engine captures the screen with them.
     */
    public void startScreenCapture(int resultCode, Intent data, BRTCDef.BRTCVideoEncParam encParam, BRTCDef.BRTCScreenShareParams shareParams) {
        post(() -> listener.onScreenCaptureStarted());
    }

    public void pauseScreenCapture() {
        post(() -> listener.onScreenCapturePaused());
    }

    public void resumeScreenCapture() {
        post(() -> listener.onScreenCaptureResumed());
    }

    /**
     * Reports stop reason 0 on every call, even when no capture was started.
     */
    public void stopScreenCapture() {
        post(() -> listener.onScreenCaptureStoped(0));
    }

    @Override
    protected void update() {
        super.update();
        boolean video = roomId != null && isSendingVideo();
        boolean audio = roomId != null && isSendingAudio();
        if (video && !sentVideo) {
            post(() -> listener.onSendFirstLocalVideoFrame(0));
        }
        if (audio && !sentAudio) {
            post(() -> listener.onSendFirstLocalAudioFrame());
        }
        sentVideo = video;
        sentAudio = audio;
    }

    @Override
    protected void onEntered() {
        listener.onEnterRoom(1);
    }

    @Override
    protected void onExited() {
        listener.onExitRoom(0);
    }

    @Override
    protected void onRemoteEnter(String uid) {
        listener.onRemoteUserEnterRoom(uid);
    }

    @Override
    protected void onRemoteLeave(String uid) {
        listener.onRemoteUserLeaveRoom(uid, 0);
    }

    @Override
    protected void onRemoteVideo(String uid, boolean available) {
        listener.onUserVideoAvailable(uid, available);
    }

    @Override
    protected void onRemoteAudio(String uid, boolean available) {
        listener.onUserAudioAvailable(uid, available);
    }

    @Override
    protected void onFirstFrame(String uid, boolean local) {
        // Reports stream type 0 and a fixed 640x480 size, not the size of a real decoded frame.
        listener.onFirstVideoFrame(uid, 0, 640, 480);
    }
}
