/*
 * Holds the process-wide engine instance and the state shared by every engine variant, and
 * declares the full set of media operations that a concrete engine must supply: publish,
 * subscribe, preview, mute, screen capture, mixing and render settings. initEngine reads an engine
 * type and an optional pass-through string from a config map. The engine type passed to a
 * BJYVideoCanvas decides which view backend it builds and which of its getters return a view. A
 * canvas sends render-mode changes straight to its own player, or to a registered listener for the
 * other backends. BJYVideoResolution is a mutable width/height pair.
 */
package com.baijiayun.bjyrtcengine;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.baijiayun.RendererCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcsdk.VideoPlayer;
import com.baijiayun.blive.context.BLiveDef;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;
import java.util.Map;

import org.brtc.sdk.BRTCDef;
import org.brtc.sdk.BRTCListener;
import org.brtc.sdk.BRTCVideoView;
import org.brtc.sdk.adapter.BRTCAdaptCanvas;

/** 统一抽象工厂类*/
public abstract class BJYRtcEngine {

    /**
     * Volatile so that a thread taking the unlocked path in getInstance sees a fully constructed
     * object once another thread has stored it.
     */
    private static volatile BJYRtcEngineImpl mInstance;

    /**
     * Lazily creates the single instance with double-checked locking. The unlocked check avoids
     * synchronizing on every call, and the second check inside the lock stops two threads that
     * both saw null from each creating one. Nothing here clears the field, so every later call
     * returns the same object.
     */
    public static BJYRtcEngineImpl getInstance() {
        if (mInstance == null) {
            synchronized (BJYRtcEngineImpl.class) {
                if (mInstance == null) {
                    mInstance = new BJYRtcEngineImpl();
                }
            }
        }
        return mInstance;
    }

    // 外部设置的透传字段
    protected String mExternalExtraParams;

    protected BaseAdapter mEngineAdapter = null;       // 内部adapter
    protected BJYRtcEventObserver mObserver = null;    // 内部observer

    /**
     * Stays BJY until initEngine replaces it; getEngineType reports whatever was stored last,
     * which can be null after initEngine.
     */
    private BJYRtcCommon.BJYEngineType mEngineType = BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BJY;

    protected BJYRtcEngine() {
    }

    public BJYRtcCommon.BJYEngineType getEngineType() {
        return mEngineType;
    }

    /** 设置RTC回调*/
    public abstract void setRtcEngineObserver(BJYRtcEventObserver eventObserver);

    /** 初始化引擎，读取engine_type和extra_params*/
    public boolean initEngine(Context context, Map<String, Object> config) {
        // config must be non-null, since isEmpty is called on it. An empty map returns false
        // before any field changes, so the previous engine type and extra params stay. In a
        // non-empty map, engine_type must map to a BJYEngineType: a missing key stores null, and a
        // value of any other type throws ClassCastException.
        if (config.isEmpty()){
            return false;
        }

        // 获取engine type
        mEngineType = (BJYRtcCommon.BJYEngineType) config.get("engine_type");
        Object value = config.get("extra_params");
        // A missing or null extra_params leaves the earlier string in place rather than clearing
        // it; any other object is stored through String.valueOf, e.g. the Integer 5 becomes "5".
        if (value != null) {
            mExternalExtraParams = String.valueOf(value);
        }

        // True only means the map was non-empty; nothing here confirms that a usable engine type
        // was found.
        return true;
    }

    /**
     * @brief 销毁SDK引擎
     */
    public abstract void dispose();

    /** 创建视频画布*/
    public abstract BJYVideoCanvas createVideoCanvas(String userId, boolean setupExternalGLCtx);

    /** 停止预览*/
    public abstract void stopPreview();

    /** 取消发布*/
    public abstract void unpublish();

    /**
     * 切换外放
     *
     * @param useSpeaker true为使用speaker，false为使用耳机
     */
    public abstract int enableSpeakerphone(boolean useSpeaker);

    /** 切换前后摄像头*/
    public abstract int switchCamera();

    public abstract void setVideoResolution(int videoResolution);

    /** 开关音乐模式*/
    public abstract void changeMusicMode(boolean useMusicMode);

    /** 是否开启音乐模式*/
    public abstract boolean isMusicModeOn();

    /** 远端音频静音控制*/
    public abstract void muteRemoteAudio(String playerUserId, boolean muted, int streamType);

    /** 开启RTC日志上报*/
    public abstract void enableLogReport(boolean enabled);

    /** 设置默认的音视频接收模式*/
    public abstract void setDefaultStreamRecvMode(boolean recvAudio, boolean recvVideo);

    /** 所有远端音频静音控制*/
    public abstract void muteAllRemoteAudio(boolean mute);

    /** 所有远端视频静音控制*/
    public abstract void muteAllRemoteVideo(boolean mute);

    /** 设置远端默认的大小流类型*/
    public abstract int setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType streamType);

    public abstract int setRemoteVideoStreamType(String streamId,
                                                 int sessionType, BJYRtcCommon.DualStreamType streamType);

    /** 角色切换*/
    public abstract void switchRole(BLiveDef.BLiveRoleType role);

    /** 是否前置摄像头*/
    public abstract boolean isFrontCamera();

    public abstract void pauseScreenCapture();

    public abstract void resumeScreenCapture();

    /** 获取SDK版本*/
    public abstract String getSdkVersion();

    /** 获取媒体通信服务器地址列表*/
    public abstract String getMediaServers();

    /** 切换媒体服务器*/
    public abstract void switchMediaServer(String serverAddressList);

    /** 设置混流配置*/
    public abstract boolean setBlockConfig(List<Map<String, Object>> configList);

    public abstract void setRtcLagConfigs(int lowRttThreshold, int highRttThreshold,
                                          int highLossPercent, int singleStrike);

    // 保存截图
    public abstract void saveScreenshot(String savePath, int width);

    public abstract void setAudioFrameListener(BRTCListener.BRTCAudioFrameListener listener);

    /** 播放远端视频流*/
    public abstract void play(String key, BJYVideoCanvas canvas, int streamType);

    public abstract void subscribe(String streamId, boolean sub_video, boolean sub_audio, int streamType);

    public abstract void unsubscribe(String streamId, int streamType);

    /** 开始本地预览*/
    public abstract void startPreview(BJYVideoCanvas canvas);

    public abstract void startPreview(boolean localView, BJYVideoCanvas canvas);

    /** 主动静音*/
    public abstract int muteLocalMic(boolean muted);

    /** 关闭/开启摄像头*/
    public abstract int muteLocalCamera(boolean muted);

    /** query H.264 support*/
    public abstract boolean checkH264VideoCodecSupported();

    /** 设置美颜等级*/
    public abstract void setBeautyLevel(float level);

    public abstract void setWhitenessLevel(float level);

    public abstract void setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode mirrorMode);

    public abstract void setLocalViewRotation(BJYRtcCommon.VideoRotation rotationAngle);

    public abstract void setVideoEncoderRotation(BJYRtcCommon.VideoRotation rotationAngle);

    public abstract void setVideoResolutionMode(BJYRtcCommon.VideoResolutionMode mode);

    /** 复原发布*/
    public abstract void rePubVideo();

    public abstract void setLocalVideoMirror(BJYRtcCommon.VideoMirrorMode mirrorMode);

    public abstract void setEncVideoMirrorModeLandScape(boolean portrait);

    public abstract void muteRemoteVideo(String uid, boolean stop, int streamType);

    public abstract void unmuteRemoteVideo(String uid, BJYVideoCanvas canvas, int streamType);

    /** 发布本地流*/
    public abstract void publish(boolean isJoinSlideStream, boolean isJoinAVMode);

    /** 判断是否已经发布*/
    public abstract boolean isPublished();

    public abstract void setVideoResolution(int width, int height);

    public abstract BJYVideoResolution getVideoResolution();

    public abstract BJYRtcCommon.VideoMirrorMode getEncVideoMirrorMode();

    public abstract boolean isVideoAttached();

    public abstract boolean isAudioAttached();

    public abstract boolean getRemoteStreamStatus(String uid, int type);

    public abstract int enableDualStreamMode(boolean enable);

    public abstract void startScreenCapture(int encResolution, int encFps, View SDKCanvas);

    public abstract void stopScreenCapture();

    public abstract int joinRoom(Map<String, Object> config);

    // canvas统一封装，按引擎类型创建不同的渲染view
    public static class BJYVideoCanvas {

        private String uid;
        protected View mCanvas;
        protected VideoPlayer mVideoPlayer;

        private SurfaceView mTencentSurfaceView;
        private BRTCVideoView mBRTCCanvas;
        private onVideoRenderModeChangedListener mListener;
        private BJYRtcCommon.BJYEngineType mEngineType;

        public String getUid() {
            return uid;
        }

        private boolean mEnableFixedSize = false;
        private BJYRtcCommon.BJYRtcRenderMode mRenderMode;
        private int mSessionType = 0;

        /**
         * Builds only the backend that matches engineType and leaves the other backend fields
         * null. BJY creates a VideoPlayer and leaves mCanvas null. TENCENT wraps a new SurfaceView
         * in a TXCloudVideoView, stored as mCanvas. Both BRTC types create a BRTCAdaptCanvas and
         * store its view as mCanvas. Any other non-null type creates nothing, so every view getter
         * then returns null.
         */
        public BJYVideoCanvas(Context context, String uid, boolean setupExternalGLCtx, BJYRtcCommon.BJYEngineType engineType) {
            mEngineType = engineType;
            this.uid = uid;

            // 初始化canvas
            if (engineType == BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BJY) {
                mVideoPlayer = new VideoPlayer(context, setupExternalGLCtx);
            }

            if (engineType == BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT) {
                mTencentSurfaceView = new SurfaceView(context);
                mCanvas = new TXCloudVideoView(mTencentSurfaceView);
                mTencentSurfaceView.setVisibility(View.VISIBLE);
            }

            if (engineType == BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BRTC_VLOUD ||
                    engineType == BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BRTC_TRTC) {

                mBRTCCanvas = new BRTCAdaptCanvas(context);
                // Fill is set at creation, so a BRTC canvas fills its area even if setRenderMode
                // is never called. Later mode changes for BRTC go only to the listener, not to
                // this view.
                mBRTCCanvas.setRenderMode(BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fill);
                mCanvas = mBRTCCanvas.getView();
            }
        }

        /**
         * Holds a single listener: a second call replaces the first rather than adding to it, and
         * passing null removes it.
         */
        public void addVideoRenderModeChangedListener(onVideoRenderModeChangedListener listener) {
            this.mListener = listener;
        }

        // 获取实际用于渲染的view
        public View getRenderView() {
            // mEngineType must be non-null here, because switching on a null enum throws
            // NullPointerException. Only the BJY and TENCENT cases can return a view; both BRTC
            // types reach the final return null, and their view comes from getBRTCCanvas instead.
            switch (mEngineType) {
                case BJY_ENGINE_TYPE_BJY: {
                    if (mVideoPlayer != null) {
                        return mVideoPlayer.getRenderView();
                    }
                }
                    break;

                case BJY_ENGINE_TYPE_TENCENT: {
                    if (mTencentSurfaceView != null) {
                        return mTencentSurfaceView;
                    }

                    if (mCanvas != null) {
                        View surfaceView = ((TXCloudVideoView) mCanvas).getSurfaceView();
                        TextureView textureView = ((TXCloudVideoView) mCanvas).getVideoView();

                        return surfaceView == null ? textureView : surfaceView;
                    }
                }
                    break;
            }

            return null;
        }

        public BRTCVideoView getBRTCCanvas() {
            // Checks mCanvas as well as the type, so once dispose nulls mCanvas this returns null
            // even though mBRTCCanvas still holds the view.
            if (mCanvas == null ||
                    (mEngineType != BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BRTC_TRTC &&
                            mEngineType != BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BRTC_VLOUD)) {
                return null;
            }

            return mBRTCCanvas;
        }

        public TXCloudVideoView getTXCloudVideoView() {
            // For TENCENT, mCanvas is the TXCloudVideoView built in the constructor. Other types,
            // and any canvas after dispose, get null.
            if (mCanvas != null && mEngineType == BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT) {
                return (TXCloudVideoView) mCanvas;
            }

            return null;
        }

        public View getCanvas() {
            // For TENCENT this returns the inner SurfaceView rather than the TXCloudVideoView
            // wrapper. For BJY it returns null, because the constructor sets no mCanvas for that
            // type.
            if (mEngineType == BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT) {
                return getRenderView();
            }

            return mCanvas;
        }

        /**
         * Releases the VideoPlayer and drops mCanvas. The Tencent SurfaceView and BRTC view fields
         * are kept, so getRenderView still returns the SurfaceView of a disposed TENCENT canvas.
         * With both mCanvas and mVideoPlayer null, later setRenderMode calls return early.
         */
        public void dispose() {
            if (mVideoPlayer != null) {
                mVideoPlayer.dispose();
                mVideoPlayer = null;
            }

            mCanvas = null;
        }

        /**
         * Only stores the flag. It reaches the VideoPlayer on the next setRenderMode call for a
         * BJY canvas, so it must be set before that call to take effect.
         */
        protected void setEnableHardwareScaler(boolean enable) {
            mEnableFixedSize = enable;
        }

        /**
         * Returns without recording the mode while both mCanvas and mVideoPlayer are null. Fit maps to SCALE_ASPECT_FIT,
         * and every other value, including null, maps to SCALE_ASPECT_FILL.
         */
        public void setRenderMode(BJYRtcCommon.BJYRtcRenderMode renderMode) {
            if (mCanvas == null && mVideoPlayer == null) {
                return;
            }

            mRenderMode = renderMode;
            RendererCommon.ScalingType scalingType =
                    (mRenderMode == BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFit) ?
                            RendererCommon.ScalingType.SCALE_ASPECT_FIT :
                            RendererCommon.ScalingType.SCALE_ASPECT_FILL;

            // scalingType is used only by the BJY branch. The other engines receive the raw mode
            // through the listener, and nothing happens if no listener is registered. For example,
            // Fit on a BJY canvas sets SCALE_ASPECT_FIT on the player, while Fit on a TENCENT
            // canvas only calls onRenderModeChanged(this, Fit).
            switch (mEngineType) {
                case BJY_ENGINE_TYPE_BJY: {
                    if (mVideoPlayer instanceof VideoPlayer) {
                        ((VideoPlayer)mVideoPlayer).setEnableHardwareScaler(mEnableFixedSize);
                        ((VideoPlayer)mVideoPlayer).setScalingType(scalingType);
                    }
                }
                    break;

                case BJY_ENGINE_TYPE_TENCENT:
                case BJY_ENGINE_TYPE_BRTC_TRTC:
                case BJY_ENGINE_TYPE_BRTC_VLOUD: {
                    if(mListener != null){
                        mListener.onRenderModeChanged(this, mRenderMode);
                    }
                }
                    break;
            }
        }

        public BJYRtcCommon.BJYRtcRenderMode getRenderMode() {
            return mRenderMode;
        }

        /**
         * Only stored and returned; the value starts at 0 and no other code in this class reads
         * it.
         */
        public void setSessionType(int sessionType) {
            mSessionType = sessionType;
        }

        public int getSessionType() {
            return mSessionType;
        }

        /**
         * Receives the canvas itself, so one listener can serve several canvases and tell which
         * one changed.
         */
        public interface onVideoRenderModeChangedListener {
            void onRenderModeChanged(BJYVideoCanvas canvas,
                                     BJYRtcCommon.BJYRtcRenderMode renderMode);
        }
    }

    /**
     * Public fields with no validation: zero or negative sizes are stored as given, and callers
     * can change either field after construction.
     */
    public static class BJYVideoResolution {
        public int width;
        public int height;

        public BJYVideoResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
