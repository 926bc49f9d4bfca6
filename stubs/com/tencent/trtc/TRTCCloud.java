// Stand-in for Tencent's TRTC engine (com.tencent.trtc.TRTCCloud), a native RTC SDK; its rooms live in this JVM (standin.RtcRoomEngine).
package com.tencent.trtc;

import android.content.Context;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONException;
import org.json.JSONObject;

import standin.RtcRoomEngine;

/**
 * Enters a room, and reports it, remote anchors and their video and audio to its listener as
 * TRTC does: in the live scene only anchors are seen, and an anchor sends video while its
 * preview runs unmuted and audio while its local audio runs unmuted. No media is captured or
 * drawn; settings that would only change the picture or sound are accepted and have no effect.
 */
public class TRTCCloud extends RtcRoomEngine {
    private static TRTCCloud sharedInstance;

    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private TRTCCloudListener listener;
    private int role = TRTCCloudDef.TRTCRoleAnchor;
    private boolean sentVideo;
    private boolean sentAudio;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new TRTCCloud();
        }
        return sharedInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sharedInstance != null) {
            sharedInstance.exitRoom();
            sharedInstance = null;
        }
    }

    /** Another engine, as for a second user of this app in a room. */
    public TRTCCloud createSubCloud() {
        return new TRTCCloud();
    }

    public static String getSDKVersion() {
        // A fixed string, where TRTC returns its own SDK version.
        return "standin";
    }

    public static void setLogDirPath(String path) {
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        role = scene == TRTCCloudDef.TRTC_APP_SCENE_LIVE ? params.role : TRTCCloudDef.TRTCRoleAnchor;
        String room = params.strRoomId;
        if (room == null || room.isEmpty()) {
            room = String.valueOf(params.roomId);
            try {
                JSONObject info = new JSONObject(params.businessInfo);
                room = info.optString("strGroupId", room);
            } catch (JSONException | NullPointerException ignored) {
            }
        }
        enter(room, params.userId);
    }

    public void exitRoom() {
        exit();
    }

    public void switchRole(int role) {
        this.role = role;
        update();
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        // frontCamera is ignored here, where TRTC opens the front or rear camera by it.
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

    public void startLocalAudio(int quality) {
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

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        startRendering(userId);
    }

    public void stopRemoteView(String userId, int streamType) {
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

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void setRemoteVideoStreamType(String userId, int streamType) {
    }

    public void setPriorRemoteVideoStreamType(int streamType) {
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam) {
        return 0;
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setLocalViewRotation(int rotation) {
    }

    public void setGSensorMode(int mode) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void setVideoEncoderRotation(int rotation) {
    }

    public void switchCamera() {
    }

    public void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam encParams, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        // Reports the start at once without asking the user for screen-capture permission, whereas
        // TRTC starts only after Android's capture permission is granted.
        post(() -> listener.onScreenCaptureStarted());
    }

    public void pauseScreenCapture() {
        post(() -> listener.onScreenCapturePaused());
    }

    public void resumeScreenCapture() {
        post(() -> listener.onScreenCaptureResumed());
    }

    public void stopScreenCapture() {
        post(() -> listener.onScreenCaptureStopped(0));
    }

    /** There are no frames, so the snapshot comes back empty. */
    public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener snapshotListener) {
        post(() -> snapshotListener.onSnapshotComplete(null));
    }

    @Override
    protected boolean isVisible() {
        return role == TRTCCloudDef.TRTCRoleAnchor;
    }

    @Override
    protected void update() {
        super.update();
        boolean video = roomId != null && isVisible() && isSendingVideo();
        boolean audio = roomId != null && isVisible() && isSendingAudio();
        if (video && !sentVideo) {
            post(() -> listener.onSendFirstLocalVideoFrame(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG));
        }
        if (audio && !sentAudio) {
            post(() -> listener.onSendFirstLocalAudioFrame());
        }
        sentVideo = video;
        sentAudio = audio;
    }

    @Override
    protected void onEntered() {
        // A fixed 1, where TRTC passes the milliseconds that entering took. Any positive result
        // means success, so callers always see a successful entry.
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
        // The frame size is a fixed 640 by 480, where TRTC reports the size of the actual first
        // frame.
        listener.onFirstVideoFrame(local ? "" : uid, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, 640, 480);
    }
}
