/*
 * Forwards the RTC facade's calls to one engine adapter, chosen by engine type in initEngine,
 * using the inherited mEngineAdapter and mObserver. initEngine must come first: before it, after
 * dispose, or after a failed init, each call finds no adapter and returns -1, false, null or a
 * fixed default. The observer may be set before or after initEngine, because it is stored and
 * handed to whatever adapter initEngine makes later. A disposed engine can be initialised again,
 * and initEngine itself disposes any adapter it replaces.
 */
package com.baijiayun.bjyrtcengine;

import android.content.Context;
import android.view.View;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.blive.context.BLiveDef;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.brtc.sdk.BRTCListener;

/**
 * The engine behind BJYRtcEngine.getInstance(): initEngine picks the adapter for the engine type
 * and every call is handed on to it. Without an adapter (before initEngine, after dispose, or for
 * an engine type that has none) calls do nothing and report "not done".
 */
public class BJYRtcEngineImpl extends BJYRtcEngine {
    /**
     * Log tag for the warnings and errors this class writes through LogUtil.
     */
    private static final String TAG = "bjyrtc-BJYRtcEngineImpl";

    /**
     * Context from the last initEngine that passed the superclass check; dispose keeps it, and it
     * is used only to build the fallback canvas in createVideoCanvas.
     */
    private Context mContext;

    /**
     * Returns true only when the superclass accepts the config and an adapter for the engine type
     * is created and initialises. In every other case it returns false, and once past the
     * superclass check it leaves no adapter in place.
     */
    @Override
    public boolean initEngine(Context context, Map<String, Object> config) {
        // A rejection here returns before anything changes, so an adapter from an earlier
        // successful init stays in use.
        if (!super.initEngine(context, config)) {
            return false;
        }
        // Stored before the adapter is chosen, so for an engine type with no adapter, such as
        // BJY_ENGINE_TYPE_BJY, createVideoCanvas can still build a canvas even though this method
        // returns false.
        mContext = context;
        // The previous adapter is disposed here because the assignment below drops the only
        // reference this class holds to it.
        if (mEngineAdapter != null) {
            mEngineAdapter.dispose();
        }
        // For example, BJY_ENGINE_TYPE_BRTC_VLOUD and BJY_ENGINE_TYPE_BRTC_TRTC both give a
        // BRTCAdapter, BJY_ENGINE_TYPE_TENCENT gives a TcAdapter, and BJY_ENGINE_TYPE_BJY gives
        // null, which ends in the warning below.
        mEngineAdapter = createAdapter(getEngineType(), context);
        if (mEngineAdapter == null) {
            LogUtil.w(TAG, "no adapter for engine type " + getEngineType());
            return false;
        }
        if (!mEngineAdapter.initEngine(config)) {
            LogUtil.e(TAG, mEngineAdapter.getName() + " failed to init");
            // The failed adapter is dropped so every later call takes the no-adapter path instead
            // of reaching an engine that did not start.
            mEngineAdapter = null;
            return false;
        }
        // An observer registered before initEngine, or kept from an earlier initEngine with no
        // dispose since, is passed to the new adapter here.
        if (mObserver != null) {
            mEngineAdapter.setRtcEngineObserver(mObserver);
        }
        return true;
    }

    /** The BJY engine has no adapter in this code. */
    private static BaseAdapter createAdapter(BJYRtcCommon.BJYEngineType engineType, Context context) {
        // A null type gives no adapter, which makes initEngine return false rather than throw from
        // the switch on a null enum.
        if (engineType == null) {
            return null;
        }
        switch (engineType) {
            case BJY_ENGINE_TYPE_TENCENT:
                return new TcAdapter(context);
            case BJY_ENGINE_TYPE_BRTC_TRTC:
            case BJY_ENGINE_TYPE_BRTC_VLOUD:
                return new BRTCAdapter(context);
            default:
                return null;
        }
    }

    @Override
    public void setRtcEngineObserver(BJYRtcEventObserver eventObserver) {
        // The observer is stored even with no adapter, so initEngine can hand it to an adapter
        // created later; null is stored and forwarded the same way.
        mObserver = eventObserver;
        if (mEngineAdapter != null) {
            mEngineAdapter.setRtcEngineObserver(eventObserver);
        }
    }

    @Override
    public void dispose() {
        // After this, every call takes the no-adapter path until the next initEngine; mContext is
        // kept, so createVideoCanvas still builds its fallback canvas.
        if (mEngineAdapter != null) {
            mEngineAdapter.dispose();
            mEngineAdapter = null;
        }
        // The instance lives on for the next room, which sets its own observer.
        mObserver = null;
    }

    /**
     * Without an adapter the canvas shows its own player's view, so it still has a render view to
     * place.
     */
    @Override
    public BJYVideoCanvas createVideoCanvas(String userId, boolean setupExternalGLCtx) {
        if (mEngineAdapter != null) {
            return mEngineAdapter.createVideoCanvas(userId, setupExternalGLCtx);
        }
        // Null only when no initEngine has got past the superclass check, since that is the one
        // place mContext is set.
        if (mContext == null) {
            return null;
        }
        BJYVideoCanvas canvas = new BJYVideoCanvas(mContext, userId, setupExternalGLCtx, getEngineType());
        // With no player in the canvas, mCanvas keeps whatever the constructor gave it.
        if (canvas.mVideoPlayer != null) {
            canvas.mCanvas = canvas.mVideoPlayer.getRenderView();
        }
        return canvas;
    }

    @Override
    public void stopPreview() {
        // Like every void call here, a call made with no adapter is dropped, not queued; only the
        // observer is carried over to an adapter made later.
        if (mEngineAdapter != null) {
            mEngineAdapter.stopPreview();
        }
    }

    @Override
    public void unpublish() {
        if (mEngineAdapter != null) {
            mEngineAdapter.unpublish();
        }
    }

    @Override
    public int enableSpeakerphone(boolean useSpeaker) {
        // Int-returning calls give -1 without an adapter and otherwise pass on the adapter's value
        // unchanged.
        return mEngineAdapter != null ? mEngineAdapter.enableSpeakerphone(useSpeaker) : -1;
    }

    @Override
    public int switchCamera() {
        return mEngineAdapter != null ? mEngineAdapter.switchCamera() : -1;
    }

    // videoResolution is a resolution level, see Utility.getVideoResolutionByLevel
    @Override
    public void setVideoResolution(int videoResolution) {
        if (mEngineAdapter != null) {
            // The level is passed on as given; this class does not check its range.
            mEngineAdapter.changeVideoResolutionByLevel(videoResolution);
        }
    }

    @Override
    public void setVideoResolution(int width, int height) {
        if (mEngineAdapter != null) {
            // Width and height go to the adapter's two-argument overload of the same method the
            // level form uses.
            mEngineAdapter.changeVideoResolutionByLevel(width, height);
        }
    }

    @Override
    public void changeMusicMode(boolean useMusicMode) {
        if (mEngineAdapter != null) {
            mEngineAdapter.changeMusicMode(useMusicMode);
        }
    }

    @Override
    public boolean isMusicModeOn() {
        // Boolean queries answer false without an adapter, so "no engine" and "off" look the same
        // to the caller.
        return mEngineAdapter != null && mEngineAdapter.isMusicModeOn();
    }

    @Override
    public void muteRemoteAudio(String playerUserId, boolean muted, int streamType) {
        if (mEngineAdapter != null) {
            mEngineAdapter.muteRemoteAudio(playerUserId, muted, streamType);
        }
    }

    @Override
    public void enableLogReport(boolean enabled) {
        if (mEngineAdapter != null) {
            mEngineAdapter.enableLogReport(enabled);
        }
    }

    @Override
    public void setDefaultStreamRecvMode(boolean recvAudio, boolean recvVideo) {
        if (mEngineAdapter != null) {
            mEngineAdapter.setDefaultStreamRecvMode(recvAudio, recvVideo);
        }
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        if (mEngineAdapter != null) {
            mEngineAdapter.muteAllRemoteAudio(mute);
        }
    }

    @Override
    public void muteAllRemoteVideo(boolean mute) {
        if (mEngineAdapter != null) {
            mEngineAdapter.muteAllRemoteVideo(mute);
        }
    }

    @Override
    public int setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType streamType) {
        return mEngineAdapter != null ? mEngineAdapter.setRemoteDefaultVideoStreamType(streamType) : -1;
    }

    @Override
    public int setRemoteVideoStreamType(String streamId, int sessionType, BJYRtcCommon.DualStreamType streamType) {
        return mEngineAdapter != null ? mEngineAdapter.setRemoteVideoStreamType(streamId, sessionType, streamType) : -1;
    }

    @Override
    public void switchRole(BLiveDef.BLiveRoleType role) {
        if (mEngineAdapter != null) {
            mEngineAdapter.switchRole(role);
        }
    }

    // The adapters start on the front camera
    @Override
    public boolean isFrontCamera() {
        // True with no adapter as well, so the answer does not change when an adapter is first
        // created.
        return mEngineAdapter == null || mEngineAdapter.isFrontCamera();
    }

    @Override
    public void pauseScreenCapture() {
        if (mEngineAdapter != null) {
            mEngineAdapter.pauseScreenCapture();
        }
    }

    @Override
    public void resumeScreenCapture() {
        if (mEngineAdapter != null) {
            mEngineAdapter.resumeScreenCapture();
        }
    }

    @Override
    public String getSdkVersion() {
        // Null before initEngine or after dispose, as is getMediaServers below.
        return mEngineAdapter != null ? mEngineAdapter.getSdkVersion() : null;
    }

    @Override
    public String getMediaServers() {
        return mEngineAdapter != null ? mEngineAdapter.getMediaServers() : null;
    }

    @Override
    public void switchMediaServer(String serverAddressList) {
        if (mEngineAdapter != null) {
            mEngineAdapter.switchMediaServer(serverAddressList);
        }
    }

    @Override
    public boolean setBlockConfig(List<Map<String, Object>> configList) {
        // False both when there is no adapter and when the adapter rejects the list.
        return mEngineAdapter != null && mEngineAdapter.setBlockConfig(configList);
    }

    @Override
    public void setRtcLagConfigs(int lowRttThreshold, int highRttThreshold, int highLossPercent, int singleStrike) {
        if (mEngineAdapter != null) {
            mEngineAdapter.setRtcLagConfigs(lowRttThreshold, highRttThreshold, highLossPercent, singleStrike);
        }
    }

    @Override
    public void saveScreenshot(String savePath, int width) {
        if (mEngineAdapter == null) {
            return;
        }
        // An IOException from the adapter is logged and swallowed, so the caller returns normally
        // and gets no result either way.
        try {
            mEngineAdapter.saveScreenshot(savePath, width);
        } catch (IOException e) {
            LogUtil.e(TAG, "saveScreenshot failed: " + e);
        }
    }

    @Override
    public void setAudioFrameListener(BRTCListener.BRTCAudioFrameListener listener) {
        if (mEngineAdapter != null) {
            mEngineAdapter.setAudioFrameListener(listener);
        }
    }

    @Override
    public void play(String key, BJYVideoCanvas canvas, int streamType) {
        if (mEngineAdapter != null) {
            mEngineAdapter.play(key, canvas, streamType);
        }
    }

    @Override
    public void subscribe(String streamId, boolean sub_video, boolean sub_audio, int streamType) {
        if (mEngineAdapter != null) {
            mEngineAdapter.subscribe(streamId, sub_video, sub_audio, streamType);
        }
    }

    @Override
    public void unsubscribe(String streamId, int streamType) {
        if (mEngineAdapter != null) {
            mEngineAdapter.unsubscribe(streamId, streamType);
        }
    }

    @Override
    public void startPreview(BJYVideoCanvas canvas) {
        if (mEngineAdapter != null) {
            mEngineAdapter.startPreview(canvas);
        }
    }

    @Override
    public void startPreview(boolean localView, BJYVideoCanvas canvas) {
        if (mEngineAdapter != null) {
            mEngineAdapter.startPreview(localView, canvas);
        }
    }

    @Override
    public int muteLocalMic(boolean muted) {
        return mEngineAdapter != null ? mEngineAdapter.muteLocalMic(muted) : -1;
    }

    @Override
    public int muteLocalCamera(boolean muted) {
        return mEngineAdapter != null ? mEngineAdapter.muteLocalCamera(muted) : -1;
    }

    @Override
    public boolean checkH264VideoCodecSupported() {
        // Reports false until an adapter exists, whatever the device supports.
        return mEngineAdapter != null && mEngineAdapter.isH264VideoCodecSupported();
    }

    @Override
    public void setBeautyLevel(float level) {
        if (mEngineAdapter != null) {
            mEngineAdapter.setBeautyLevel(level);
        }
    }

    @Override
    public void setWhitenessLevel(float level) {
        if (mEngineAdapter != null) {
            mEngineAdapter.setWhitenessLevel(level);
        }
    }

    @Override
    public void setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode mirrorMode) {
        if (mEngineAdapter != null) {
            mEngineAdapter.setEncVideoMirrorMode(mirrorMode);
        }
    }

    @Override
    public void setLocalViewRotation(BJYRtcCommon.VideoRotation rotationAngle) {
        if (mEngineAdapter != null) {
            mEngineAdapter.setLocalViewRotation(rotationAngle);
        }
    }

    @Override
    public void setVideoEncoderRotation(BJYRtcCommon.VideoRotation rotationAngle) {
        if (mEngineAdapter != null) {
            mEngineAdapter.setVideoEncoderRotation(rotationAngle);
        }
    }

    @Override
    public void setVideoResolutionMode(BJYRtcCommon.VideoResolutionMode mode) {
        if (mEngineAdapter != null) {
            mEngineAdapter.setVideoResolutionMode(mode);
        }
    }

    @Override
    public void rePubVideo() {
        if (mEngineAdapter != null) {
            mEngineAdapter.rePubVideo();
        }
    }

    @Override
    public void setLocalVideoMirror(BJYRtcCommon.VideoMirrorMode mirrorMode) {
        if (mEngineAdapter != null) {
            mEngineAdapter.setLocalVideoMirror(mirrorMode);
        }
    }

    @Override
    public void setEncVideoMirrorModeLandScape(boolean portrait) {
        if (mEngineAdapter != null) {
            mEngineAdapter.setEncVideoMirrorModeLandScape(portrait);
        }
    }

    @Override
    public void muteRemoteVideo(String uid, boolean stop, int streamType) {
        if (mEngineAdapter != null) {
            mEngineAdapter.muteRemoteVideo(uid, stop, streamType);
        }
    }

    @Override
    public void unmuteRemoteVideo(String uid, BJYVideoCanvas canvas, int streamType) {
        if (mEngineAdapter != null) {
            mEngineAdapter.unmuteRemoteVideo(uid, canvas, streamType);
        }
    }

    @Override
    public void publish(boolean isJoinSlideStream, boolean isJoinAVMode) {
        if (mEngineAdapter != null) {
            mEngineAdapter.publish(isJoinSlideStream, isJoinAVMode);
        }
    }

    @Override
    public boolean isPublished() {
        // False with no adapter, including right after dispose, even if the dropped adapter had
        // published.
        return mEngineAdapter != null && mEngineAdapter.isPublished();
    }

    /** Null until the adapter has an encoder config. */
    @Override
    public BJYVideoResolution getVideoResolution() {
        return mEngineAdapter != null ? mEngineAdapter.getVideoResolution() : null;
    }

    // AUTO_MIRROR is also where an adapter starts
    @Override
    public BJYRtcCommon.VideoMirrorMode getEncVideoMirrorMode() {
        // Callers thus read AUTO_MIRROR before initEngine, after dispose and right after a new
        // adapter starts.
        return mEngineAdapter != null ? mEngineAdapter.getEncVideoMirrorMode() : BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR;
    }

    @Override
    public boolean isVideoAttached() {
        return mEngineAdapter != null && mEngineAdapter.isVideoAttached();
    }

    @Override
    public boolean isAudioAttached() {
        return mEngineAdapter != null && mEngineAdapter.isAudioAttached();
    }

    @Override
    public boolean getRemoteStreamStatus(String uid, int type) {
        return mEngineAdapter != null && mEngineAdapter.getRemoteStreamStatus(uid, type);
    }

    @Override
    public int enableDualStreamMode(boolean enable) {
        return mEngineAdapter != null ? mEngineAdapter.enableDualStreamMode(enable) : -1;
    }

    // The adapters read the second argument as a resolution level; the recorder passes 0 first.
    @Override
    public void startScreenCapture(int encResolution, int encFps, View SDKCanvas) {
        if (mEngineAdapter != null) {
            mEngineAdapter.startScreenCapture(encResolution, encFps, SDKCanvas);
        }
    }

    @Override
    public void stopScreenCapture() {
        if (mEngineAdapter != null) {
            mEngineAdapter.stopScreenCapture();
        }
    }

    @Override
    public int joinRoom(Map<String, Object> config) {
        // joinRoom creates no adapter itself, so it returns -1 unless initEngine succeeded first;
        // the config map goes to the adapter as given.
        return mEngineAdapter != null ? mEngineAdapter.joinRoom(config) : -1;
    }
}
