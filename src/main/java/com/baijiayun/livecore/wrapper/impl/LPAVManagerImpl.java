/*
 * Sets up and drives the room's audio/video stack, choosing at init between an RTC path and a
 * legacy path from serverInfo.rtcType. The RTC path uses an RTC engine plus an RTMP engine, with
 * RTC-based player and recorder objects. The legacy path uses a LivePlayer shared by LPPlayerImpl
 * and LPRecorderImpl. Engine events enter through rtcObserver, rtmpObserver and
 * livePlayerListener; most are posted to the main looper, then passed to the current player or
 * recorder (cast to its concrete type) or to avListener. On the RTC path a throttled speak-queue
 * stream joins, leaves or switches role. init must run before the getters return objects, and
 * destroy tears everything down and sets the destroyed flag that late callbacks check.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baijia.baijiashilian.liveplayer.EmptyLivePlayer;
import com.baijia.baijiashilian.liveplayer.LivePlayer;
import com.baijia.baijiashilian.liveplayer.LivePlayerImpl;
import com.baijia.baijiashilian.liveplayer.LivePlayerListener;
import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;
import com.baijiayun.blive.bean.MixSteamAddressBean;
import com.baijiayun.blive.context.BLiveDef;
import com.baijiayun.blive.context.BLiveError;
import com.baijiayun.blive.player.BLiveRtmpEngine;
import com.baijiayun.blive.player.BLiveRtmpEventObserver;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.listener.OnWebrtcStreamStatsListener;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPVideoScreenshot;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.WebrtcDebugLog;
import com.baijiayun.livecore.wrapper.LPAVManager;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.listener.LPAVListener;
import com.baijiayun.livecore.wrapper.model.LPMediaServerInfoModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class LPAVManagerImpl implements LPAVManager {
    public static final String TAG = "LPAVManagerImpl";

    /**
     * Starts true but init overwrites it from rtcType; destroy reads it to decide whether the
     * legacy livePlayer must be released.
     */
    public boolean useWebRTC = true;

    /**
     * Which concrete class player and recorder hold depends on the path init took, and the
     * callbacks below cast them accordingly.
     */
    public LPPlayer player;
    public LPRecorder recorder;
    public LivePlayer livePlayer;

    public LPAVListener avListener;
    /**
     * Subscription created by observeWebrtcMode; it is disposed before each resubscribe and in
     * destroy so no role change runs after teardown.
     */
    public Disposable webrtcModeDisposable;

    public LPMediaServerInfoModel serverInfo;
    public LPSDKContext sdkContext;

    /**
     * Only read in initWebrtcEngine, so a new value set through setRemoteDefaultVideoStreamType
     * reaches the engine at the next engine initialisation.
     */
    public BJYRtcCommon.DualStreamType defaultStreamType = BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH;

    public BJYRtcEngine rtcEngine;
    public BLiveRtmpEngine rtmpEngine;

    /**
     * Filled by initWebrtcEngine and handed to rtcEngine.joinRoom; keys are overwritten on each
     * init but never removed.
     */
    public Map<String, Object> joinParams = new HashMap<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks can cancel a pending RTMP retry before a new one is
     * scheduled or when the engine goes away.
     */
    public final RtmpRetryRunnable retryRunnable = new RtmpRetryRunnable();
    public WebrtcDebugLog debugLog;
    /**
     * Set by destroy; error and disconnect handlers that were already queued on the main thread
     * check it and stay silent after teardown.
     */
    public boolean destroyed;
    /**
     * Makes joinWebrtcRoom and leaveWebrtcRoom no-ops when called twice in a row.
     */
    public boolean roomJoined;

    public LPAVManagerImpl(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    @Override
    public void init(int localUserId, LPMediaServerInfoModel serverInfo) {
        this.serverInfo = serverInfo;
        // rtcType 0 selects the legacy LivePlayer path; every other value selects the RTC path.
        useWebRTC = (serverInfo.rtcType != 0);
        AliYunLogHelper.getInstance().addDebugLog("LPAVManagerImpl初始化，" + " webrtc类型:" + serverInfo.rtcType);
        if (useWebRTC) {
            // The RTC engine is created before the mode stream is observed, because the first mode
            // emission may call joinWebrtcRoom or switchRole on it.
            initWebrtcEngine();
            initRtmpEngine();
            observeWebrtcMode();
        } else {
            boolean isPlayTcpWitIjk = false;
            // 伪直播或推流直播，且配置版本低于 20230508 时，改用 ijk 拉流
            if (sdkContext.getRoomInfo().isMockLive || sdkContext.getRoomInfo().isPushLive) {
                // Play over ijk only when the configured threshold is nonzero and below the fixed
                // constant; a threshold of 0 never enables it.
                if (sdkContext.getPartnerConfig().disablePlayTcpWithIjkLtVersion != 0 && 20230508 > sdkContext.getPartnerConfig().disablePlayTcpWithIjkLtVersion) {
                    isPlayTcpWitIjk = true;
                }
            }
            // A livePlayer kept from an earlier init is reused, and in that case the RTMP engine
            // is not re-initialised either.
            if (livePlayer == null) {
                initRtmpEngine();
                if (isPlayTcpWitIjk) {
                    // The empty player is chosen when ijk playback is used; the same flag is later
                    // handed to the player so it knows which route to take.
                    livePlayer = new EmptyLivePlayer(sdkContext.getContext());
                } else {
                    livePlayer = new LivePlayerImpl(sdkContext.getContext());
                }
            }
            LivePlayerImpl.setUpstreamSupportUdp(true);
            livePlayer.setLocalUserId(localUserId);
            livePlayer.setAudioMode(LiveSDK.getAudioOutput().getVoiceType());
            // Mic volume is applied only when a current user exists and is not an assistant.
            if (sdkContext.getCurrentUser() != null && sdkContext.getCurrentUser().getType() != LPConstants.LPUserType.Assistant) {
                livePlayer.setVolumeLevel(sdkContext.getMicVolumeLevel());
            }
            livePlayer.setLivePlayerListener(livePlayerListener);
            // Recorder and player are created only when absent, so a repeated init keeps the
            // instances built around the first livePlayer.
            if (recorder == null) {
                recorder = new LPRecorderImpl(livePlayer, serverInfo, sdkContext);
            }
            if (player == null) {
                player = new LPPlayerImpl(livePlayer, serverInfo, sdkContext);
                player.setPlayTcpWitIjk(isPlayTcpWitIjk);
            }
        }
    }

    @Override
    public LivePlayer getLivePlayer() {
        return livePlayer;
    }

    /**
     * Null before init and after destroy.
     */
    @Override
    public LPPlayer getPlayer() {
        return player;
    }

    @Override
    public LPRecorder getRecorder() {
        return recorder;
    }

    @Override
    public void destroy() {
        AliYunLogHelper.getInstance().addDebugLog("LPAVManagerImpl 销毁");
        // Set before anything is released so callbacks already posted to the main thread see the
        // room as destroyed.
        destroyed = true;
        avListener = null;
        if (player != null) {
            player.release();
            player = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        // Runs after player and recorder are nulled, so its setWebrtcEngine(null) calls do nothing
        // here; it still disposes both engines.
        destroyWebrtcEngine();

        if (null != debugLog) {
            // set listener null stop webrtc tool;
            debugLog.setListener(0, null);
            debugLog.release();
            debugLog = null;
        }
        // Only the legacy path owns a livePlayer; the listener is detached first so the release
        // cannot call back into this object.
        if (!useWebRTC && livePlayer != null) {
            livePlayer.setLivePlayerListener(null);
            livePlayer.release();
            livePlayer = null;
        }
        LPRxUtils.dispose(webrtcModeDisposable);
    }

    @Override
    public boolean isUseWebRTC() {
        return useWebRTC;
    }

    @Override
    public void setLPPlayerListener(LPAVListener avListener) {
        this.avListener = avListener;
    }

    /**
     * 设置 webrtc 流统计回调
     */
    @Override
    public void setOnWebrtcStreamStats(int interval, OnWebrtcStreamStatsListener listener) {
        // Statistics are only collected on the RTC path with a live engine and a positive
        // interval; other calls are ignored.
        if (isUseWebRTC() && rtcEngine != null && interval > 0) {
            if (debugLog == null) {
                debugLog = new WebrtcDebugLog();
            }
            debugLog.setListener(interval, listener);
        }
    }

    @Override
    public void setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType type) {
        this.defaultStreamType = type;
    }

    /**
     * Receives the throttled webrtc-mode flag. With BLive enabled the engine stays joined and only
     * its role changes, anchor when streams are needed and audience otherwise; without BLive the
     * room is joined or left outright, which releases the engine. Volume is adjusted first so the
     * audio stream matches the new mode.
     */
    private void applyRoleChange(Boolean needSubscribeStream) throws Exception {
        adjustAudioVolume();
        if (needSubscribeStream) {
            if (sdkContext.enableBLive()) {
                // rtcEngine is expected to exist here because with BLive enabled initWebrtcEngine
                // has already joined the room.
                rtcEngine.switchRole(BLiveDef.BLiveRoleType.BLiveRoleAnchor);
            } else {
                joinWebrtcRoom();
            }
        } else {
            if (sdkContext.enableBLive()) {
                rtcEngine.switchRole(BLiveDef.BLiveRoleType.BLiveRoleAudience);
                // Switching to audience keeps the engine but makes player and recorder leave, so
                // their streams stop.
                if (player != null) {
                    player.leaveRoom();
                }
                if (recorder != null) {
                    recorder.leaveRoom();
                }
            } else {
                leaveWebrtcRoom();
            }
        }
    }

    /**
     * Full teardown: disposes the RTC engine, detaches it from player and recorder, disposes the
     * RTMP engine and cancels a pending retry. roomJoined is not reset here.
     */
    public final void destroyWebrtcEngine() {
        LPLogger.d(TAG, "destroyWebrtcEngine");
        if (null != rtcEngine) {
            rtcEngine.dispose();
            rtcEngine = null;
        }

        if (player != null) {
            player.setWebrtcEngine(null);
        }
        if (recorder != null) {
            recorder.setWebrtcEngine(null);
        }
        if (rtmpEngine != null) {
            rtmpEngine.dispose();
            // A queued retry would call into the player after the RTMP engine is disposed, so it
            // is cancelled together with the engine.
            mainHandler.removeCallbacks(retryRunnable);
        }
    }

    /**
     * Lighter release used by leaveWebrtcRoom: the engine is disposed and nulled while player and
     * recorder stay alive, so the next joinWebrtcRoom rebuilds the engine through initWebrtcEngine
     * and rebinds them.
     */
    public final void releaseWebrtcEngine() {
        if (null != rtcEngine) {
            rtcEngine.dispose();
        }
        if (player != null) {
            player.leaveRoom();
        }
        if (recorder != null) {
            recorder.leaveRoom();
        }
        rtcEngine = null;
    }

    /**
     * 初始化 webrtc
     */
    public final void initWebrtcEngine() {
        // Guard keeps initialisation to once per engine; joinWebrtcRoom calls this every time it
        // joins.
        if (rtcEngine != null) {
            return;
        }

        rtcEngine = BJYRtcEngine.getInstance();
        // Player and recorder survive engine recreation; when they exist only their engine
        // reference is replaced.
        if (null == recorder) {
            recorder = new LPRTCRecorderImpl(rtcEngine, sdkContext);
        } else {
            recorder.setWebrtcEngine(rtcEngine);
        }
        if (null == player) {
            // The global auto-play flag selects between the two RTC player implementations.
            if (LiveSDK.AUTO_PLAY_SHARING_SCREEN_AND_MEDIA) {
                player = new LPRTCPlayerReplaceImpl(rtcEngine, sdkContext);
            } else {
                player = new LPRTCPlayerMultiImpl(rtcEngine, sdkContext);
            }
        } else {
            player.setWebrtcEngine(rtcEngine);
        }
        String videoCodec = sdkContext.getPartnerConfig().webRTCCodec;
        // Only the exact lowercase "h264" is rewritten; any other codec string passes through
        // unchanged.
        if ("h264".equals(videoCodec)) videoCodec = "H264";
        joinParams.put("roomid", sdkContext.getRoomInfo().roomId);
        joinParams.put("username", sdkContext.getCurrentUser().getName());
        joinParams.put("uid", sdkContext.getCurrentUser().getUserId());
        joinParams.put("usernumber", sdkContext.getCurrentUser().getNumber());
        joinParams.put("video_codec", videoCodec);
        joinParams.put("webrtc_info", serverInfo.webRTCInfo);
        joinParams.put("buffer_tcp_default", sdkContext.getPartnerConfig().avConfig.bufferTcpDefault);
        // Small-stream height and ratio are only sent when a positive height is configured.
        if (sdkContext.getPartnerConfig().videoStreamLowHeight > 0) {
            joinParams.put("small_stream_height", sdkContext.getPartnerConfig().videoStreamLowHeight);
            joinParams.put("small_stream_ratio", sdkContext.getPartnerConfig().videoStreamLowRatio);
        }

        BJYRtcCommon.BJYEngineType bjyEngineType;
        // rtcType 3, 4 and 5 pick specific engines; every other value, including unknown ones,
        // falls back to the BJY engine.
        switch (serverInfo.rtcType) {
            case 3:
                bjyEngineType = BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT;
                break;
            case 4:
                bjyEngineType = BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BRTC_TRTC;
                break;
            case 5:
                bjyEngineType = BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BRTC_VLOUD;
                break;
            default:
                bjyEngineType = BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BJY;
                break;
        }
        Map<String, Object> initParams = new HashMap<>();
        initParams.put("engine_type", bjyEngineType);
        // The codec is upper-cased inside serverInfo.webRTCInfo itself, before the copy below, so
        // the engine and any later reader of serverInfo see the upper-case value.
        if (serverInfo.webRTCInfo.get("video_codec") != null){
            String videoCodecStr = (String) serverInfo.webRTCInfo.get("video_codec");
            if (!TextUtils.isEmpty(videoCodecStr)) {
                serverInfo.webRTCInfo.put("video_codec", videoCodecStr.toUpperCase());
            }
        }

        // Copied after engine_type, so an engine_type key in webRTCInfo would replace the chosen
        // type; disable_frame_dropper is put afterwards and always wins.
        initParams.putAll(serverInfo.webRTCInfo);
        initParams.put("disable_frame_dropper", true);// 禁止webrtc的自适应丢帧
        if (bjyEngineType == BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BJY) {
            // The signal server address is only needed by the BJY engine and goes into the join
            // parameters, not the init parameters.
            joinParams.put("bjy_signal_server", "wss://" + serverInfo.webRTCSignalUrl);
        }
        initParams.put("extra_params", sdkContext.getRoomInfo().rtcExtConfig);
        initParams.put("support_blive", sdkContext.enableBLive());

        rtcEngine.initEngine(sdkContext.getContext(), initParams);
        rtcEngine.setEncVideoMirrorModeLandScape(LiveSDK.IS_TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE);

        // enableLiveSell 0 gives landscape video; any other value gives portrait.
        rtcEngine.setVideoResolutionMode(sdkContext.getRoomInfo().enableLiveSell == 0 ? BJYRtcCommon.VideoResolutionMode.VIDEO_MODE_LANDSCAPE : BJYRtcCommon.VideoResolutionMode.VIDEO_MODE_PORTRAIT);

        // The observer and default stream type are set before any join so no early event or
        // subscription misses them.
        rtcEngine.setRtcEngineObserver(rtcObserver);
        rtcEngine.setRemoteDefaultVideoStreamType(defaultStreamType);
        rtcEngine.enableSpeakerphone(true);

        // A null or empty block list leaves the engine's block configuration untouched.
        List<Map<String, Object>> mediaBlockConfigs = sdkContext.getPartnerConfig().lpMediaBlockConfig;
        if (mediaBlockConfigs != null && !mediaBlockConfigs.isEmpty()) {
            rtcEngine.setBlockConfig(mediaBlockConfigs);
        }

        // Double-teacher rooms switch off automatic receiving of remote audio and video.
        if (sdkContext.getRoomInfo().roomType == LPConstants.LPRoomType.DoubleTeachers) {
            rtcEngine.setDefaultStreamRecvMode(false, false);
        }

        // With BLive the room is joined at once, and later mode changes switch roles instead of
        // rejoining.
        if (sdkContext.enableBLive()) {
            joinWebrtcRoom();
        }
    }

    /**
     * The current user is always first, then each user whose media model has audio or video on.
     * Example: self "1" plus models {"2": audio on, "3": both off} gives ["1", "2"].
     * onDisconnected reports a connect failure for each id in this list.
     */
    public final List<String> buildSubscribedUserIds() {
        List<String> subscribeUserIds = new ArrayList<>();
        // 自己的
        subscribeUserIds.add(sdkContext.getCurrentUser().userId);
        if (player != null && player.getChmUserMediaModel() != null) {
            for (Map.Entry<String, LPMediaModel> entry : player.getChmUserMediaModel().entrySet()) {
                LPMediaModel model = entry.getValue();
                if (model != null && (model.audioOn || model.videoOn)) {
                    subscribeUserIds.add(entry.getKey());
                }
            }
        }
        return subscribeUserIds;
    }

    /**
     * Not guarded, so each call fetches the engine again and re-registers rtmpObserver.
     */
    public final void initRtmpEngine() {
        rtmpEngine = BLiveRtmpEngine.getInstance(sdkContext.getContext());
        rtmpEngine.setRtmpEngineObserver(rtmpObserver);
    }

    /**
     * Cancels any pending RTMP retry, makes sure the engine exists, then joins with joinParams. A
     * status of -2 is reported to the room as an unsupported device error, yet roomJoined is still
     * set, so no further join happens until leaveWebrtcRoom runs.
     */
    public final void joinWebrtcRoom() {
        if (roomJoined) {
            return;
        }
        mainHandler.removeCallbacks(retryRunnable);
        initWebrtcEngine();
        int status = rtcEngine.joinRoom(joinParams);
        AliYunLogHelper.getInstance().addDebugLog("joinRoom status=" + status);
        if (status == -2) {
            sdkContext.getRoomErrorListener().onError(new LPError(-41, "暂不支持您的设备"));
        }
        roomJoined = true;
    }

    /**
     * Only acts when joined; releasing the engine here is what lets the next join start from a
     * fresh engine.
     */
    public final void leaveWebrtcRoom() {
        if (!roomJoined) {
            return;
        }
        AliYunLogHelper.getInstance().addDebugLog("leaveRoom");
        releaseWebrtcEngine();
        roomJoined = false;
    }

    public final BJYRtcEventObserver rtcObserver = new BJYRtcEventObserver() {
        @Override
        public void onVideoPreviewStateChanged_BJY(BJYRtcCommon.BJYStateCode stateCode, Object object) {
        }

        // Time of the previous disconnect callback, used to merge bursts of disconnects into one
        // room error.
        private long lastDisconnectTime;

        @Override
        public void onDisconnected(int code, String message) {
            // Connection failures reach avListener on every callback, even when the room error
            // below is suppressed.
            if (avListener != null) {
                for (String uid : buildSubscribedUserIds()) {
                    avListener.onAVConnectFailed(uid);
                }
            }
            final long now = System.currentTimeMillis();
            // Because the timestamp is updated on every call, only a gap above 2000 ms reports
            // again: disconnects at 0, 1500 and 3000 ms report once, since 3000 − 1500 is 1500.
            if (now - lastDisconnectTime > 2000) {
                mainHandler.post(() -> handleDisconnect(message));
            }
            lastDisconnectTime = now;
        }

        private void handleDisconnect(String message) {
            if (!destroyed) {
                sdkContext.getRoomErrorListener().onError(new LPError(-35, "音视频服务器连接已断开"));
            }
            AliYunLogHelper.getInstance().addErrorLog("onDisconnected 断开连接：" + message);
        }

        @Override
        public void onJoinRoomResult(int i) {
            AliYunLogHelper.getInstance().addDebugLog("onJoinRoomResult 加入房间成功");
            // Results are only meaningful on the RTC path, where the recorder is an
            // LPRTCRecorderImpl.
            if (recorder != null) {
                ((LPRTCRecorderImpl) recorder).postJoinRoomSuccess(i);
            }
        }

        @Override
        public void onPublishServerReceived(String serverAddress) {
            if (recorder != null) {
                ((LPRTCRecorderImpl) recorder).setUpLinkServerAddress(serverAddress);
            }
        }

        @Override
        public void onPublishResult(int status, String s) {
            // Posted to the main thread; note the handler takes the key first and the status
            // second.
            mainHandler.post(() -> handlePublishResult(s, status));
        }

        private void handlePublishResult(String userKey, int status) {
            LPAVManagerImpl.this.handlePublishResult(userKey, status);
        }

        @Override
        public void onPublishFailed(int errorCode, String errorMsg, String serverAddress) {
            if (avListener != null) {
                // errorCode -1 is reported as a connection failure; every other code is reported
                // as a publish failure for the current user.
                if (errorCode == -1) {
                    avListener.onAVConnectFailed(sdkContext.getCurrentUser().userId);
                } else {
                    avListener.onAVPublishFailed(sdkContext.getCurrentUser().userId);
                }
            }
            AliYunLogHelper.getInstance().addErrorLog("onPublishFailed 推流失败 errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", serverAddress=" + serverAddress);
        }

        @Override
        public void onUnpublishResult(int i, String s) {
            mainHandler.post(() -> handleUnpublishResult(s, i));
        }

        private void handleUnpublishResult(String s, int i) {
            LPAVManagerImpl.this.handleUnpublishResult(s, i);
        }

        @Override
        public void onPublishFreeze(BJYRtcCommon.BJYEngineType engineType, String userKey, boolean isCool) {
            LPLogger.d("onPublishFreeze");
            if (avListener != null) {
                avListener.onPlayLag(sdkContext.getCurrentUser().userId, 1);
            }
        }

        @Override
        public void onSubscribeResult(int status, String userKey, String csid) {
            // Subscribe results and most stream events below are posted to the main thread and
            // dropped if the player or engine has gone by the time they run.
            mainHandler.post(() -> handleSubscribeResult(userKey, status, csid));
        }

        private void handleSubscribeResult(String userKey, int status, String csid) {
            if (player != null && rtcEngine != null) {
                ((LPRTCPlayerBase) player).onSubscribeResult(userKey, status, csid);
            }
        }

        @Override
        public void onSubscribeFailed(String userKey, int errorCode, String errorMsg, String serverAddress) {
            if (avListener != null) {
                // As for publishing, -1 maps to a connection failure and other codes to a play
                // failure, both for the remote userKey.
                if (errorCode == -1) {
                    avListener.onAVConnectFailed(userKey);
                } else {
                    avListener.onAVPlayFailed(userKey);
                }
            }
            AliYunLogHelper.getInstance().addErrorLog("onSubscribeFailed 订阅失败 errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", serverAddress=" + serverAddress);
        }

        @Override
        public void onUnsubscribeResult(int i, String s) {
            mainHandler.post(() -> handleUnsubscribeResult(s, i));
        }

        private void handleUnsubscribeResult(String s, int i) {
            if (player != null && rtcEngine != null) {
                ((LPRTCPlayerBase) player).onUnsubscribeResult(s, i);
            }
        }

        @Override
        public void onFirstFrameAvailable(String s, int sessType) {
            // When the speak queue has a camera-substitute user and the frame comes from that
            // user, the frame is attributed to the replaced user instead.
            if (sdkContext.getSpeakQueueVM().hasAsCameraUser()
                    && TextUtils.equals(s, sdkContext.getSpeakQueueVM().getAsCameraModel().getUser().getUserId())) {
                IUserModel replacedUser = sdkContext.getSpeakQueueVM().getReplacedUser();
                if (replacedUser != null) {
                    s = replacedUser.getUserId();
                }
            }
            final String userId = s;
            mainHandler.post(() -> handleFirstFrameAvailable(userId, sessType));
        }

        private void handleFirstFrameAvailable(String userId, int sessType) {
            // "0" 或当前用户表示本地流
            if (!"0".equals(userId) && !TextUtils.equals(userId, sdkContext.getCurrentUser().userId)) {
                if (player != null && rtcEngine != null) {
                    ((LPRTCPlayerBase) player).onFirstFrame(userId, sessType);
                }
            } else if (recorder instanceof LPRTCRecorderImpl && rtcEngine != null) {
                ((LPRTCRecorderImpl) recorder).notifyReadyToPlay();
            }
        }

        @Override
        public void onRemoteVideoAvailable(String s, int sessType, boolean available) {
            mainHandler.post(() -> handleRemoteVideo(s, sessType, available));
        }

        private void handleRemoteVideo(String s, int sessType, boolean available) {
            if (player != null && rtcEngine != null) {
                ((LPRTCPlayerBase) player).notifyRemoteVideoAvailable(s, sessType, available);
            }
        }

        @Override
        public void onRemoteAudioAvailable(String s, int sessType, boolean available) {
            mainHandler.post(() -> handleRemoteAudio(s, sessType, available));
        }

        private void handleRemoteAudio(String s, int sessType, boolean available) {
            if (player != null && rtcEngine != null) {
                ((LPRTCPlayerBase) player).onRemoteAudioAvailable(s, sessType, available);
            }
        }

        /**
         * 合流从无到有
         */
        @Override
        public void onMixStreamAdded(String mixUserKey, final MixSteamAddressBean mixSteamAddressBean) {
            // Mix-stream additions, updates and removals are posted to the main thread and
            // forwarded to the RTC player, where a removal resets the stream resolutions.
            mainHandler.post(() -> handleMixStreamAdded(mixUserKey, mixSteamAddressBean));
        }

        /**
         * 合流有增加
         */
        @Override
        public void onMixStreamUpdate(final String mixUserKey, final MixSteamAddressBean mixSteamAddressBean) {
            mainHandler.post(() -> handleMixStreamUpdate(mixUserKey, mixSteamAddressBean));
        }

        /**
         * 合流有减少
         */
        @Override
        public void onMixStreamRemoved(String mixUserKey) {
            mainHandler.post(() -> handleMixStreamRemoved(mixUserKey));
        }

        private void handleMixStreamAdded(String mixUserKey, final MixSteamAddressBean mixSteamAddressBean) {
            if (player != null && rtcEngine != null) {
                ((LPRTCPlayerBase) player).onMixStreamAddressReceived(mixUserKey, mixSteamAddressBean);
            }
        }

        private void handleMixStreamUpdate(final String mixUserKey, final MixSteamAddressBean mixSteamAddressBean) {
            if (player != null && rtcEngine != null) {
                ((LPRTCPlayerBase) player).updateMixStreamAddress(mixUserKey, mixSteamAddressBean);
            }
        }

        private void handleMixStreamRemoved(String mixUserKey) {
            if (player != null && rtcEngine != null) {
                ((LPRTCPlayerBase) player).resetStreamResolutions(mixUserKey);
            }
        }

        @Override
        public void onLocalStreamStats(LocalStreamStats localStreamStats) {
            // Stats with an unknown session type are kept from the recorder but still go to the
            // debug log when one is active.
            if (localStreamStats.sessionType != BJYRtcCommon.BJYSessionType.BJY_SESSION_TYPE_UNKNOWN
                    && null != recorder && null != rtcEngine) {
                ((LPRTCRecorderImpl) recorder).getLocalStreamStatsSubject().setParameter(localStreamStats);
            }
            if (debugLog != null) {
                debugLog.putLocalStreamState(localStreamStats);
            }
        }

        @Override
        public void onRemoteStreamStats(String s, RemoteStreamStats remoteStreamStats) {
            // Remote stats update the player's downlink loss rate only when the player is
            // RTC-based and the session type is known.
            if (player instanceof LPRTCPlayerBase && rtcEngine != null
                    && remoteStreamStats.sessType != BJYRtcCommon.BJYSessionType.BJY_SESSION_TYPE_UNKNOWN) {
                ((LPRTCPlayerBase) player).setDownLinkLossRate(remoteStreamStats);
            }
            if (debugLog != null) {
                debugLog.putRemoteStreamState(remoteStreamStats);
            }
        }

        @Override
        public void onOccurError(BJYRtcErrors bjyRTCErrors) {
            // Handled on the main thread, where the handler drops null errors and errors that
            // arrive after destroy or after the engine was released.
            mainHandler.post(()-> handleOccurError(bjyRTCErrors));
        }

        private void handleOccurError(BJYRtcErrors bjyRTCErrors) {
            if (bjyRTCErrors == null) {
                return;
            }
            if (destroyed) {
                return;
            }
            if (null == rtcEngine) {
                return;
            }
            LPLogger.e(TAG, "onOccurError " + bjyRTCErrors.getErrCode() + ", msg:" + bjyRTCErrors.getErrDescription());
            AliYunLogHelper.getInstance().addErrorLog("onOccurError webrtc出错 " + bjyRTCErrors.getErrCode() + ", msg:" + bjyRTCErrors.getErrDescription());
            // Only these codes trigger actions: 11003 raises a camera-permission room error (-50),
            // the three screen-share codes stop an active screen share, 20006 raises a
            // render-limit error (-51) and 20004 goes to the recorder; all others are just logged.
            switch (bjyRTCErrors.getErrCode()) {
                case 11003:
                    // 需要摄像头权限
                    sdkContext.getRoomErrorListener().onError(new LPError(-50, "无摄像头权限"));
                    break;
                case -7001:
                case -1309:
                case -1308:
                    if (recorder != null) {
                        ((LPRTCRecorderImpl) recorder).stopScreenShareIfActive();
                    }
                    break;
                case 20006:
                    // 超过当前设备支持最大渲染路数
                    sdkContext.getRoomErrorListener().onError(new LPError(-51, "超过当前设备支持最大渲染路数"));
                    break;
                case 20004:
                    if (recorder != null) {
                        ((LPRTCRecorderImpl) recorder).onOccurError(bjyRTCErrors);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScreenCaptureStarted() {
            LPLogger.d("onScreenCaptureStarted");
            // The screen-capture callbacks are posted to the main thread and only reach an RTC
            // recorder.
            mainHandler.post(() -> handleScreenCaptureStarted());
        }

        @Override
        public void onScreenCapturePaused() {
            LPLogger.d("onScreenCapturePaused");
            mainHandler.post(() -> handleScreenCapturePaused());
        }

        @Override
        public void onScreenCaptureResumed() {
            LPLogger.d("onScreenCaptureResumed");
            mainHandler.post(() -> handleScreenCaptureResumed());
        }

        @Override
        public void onScreenCaptureStoped(int reason) {
            LPLogger.d("onScreenCaptureStoped");
            mainHandler.post(() -> handleScreenCaptureStopped(reason));
        }

        @Override
        public void onRtcLag(String userId) {
            if (avListener != null) {
                avListener.onPlayLag(userId, 1);
            }
        }

        @Override
        public void onRtcLagV1(String userId) {
            if (avListener != null) {
                avListener.onPlayLagV1(userId, 1);
            }
        }

        @Override
        public void onPhoneStatus(boolean inPhone) {

        }

        @Override
        public void onStreamInfo(HashMap<String, String> hashMap) {
            // 推流端推流状态回调
            ((LPRTCRecorderImpl) recorder).onStreamInfo(hashMap);

        }

        private void handleScreenCaptureStarted() {
            if (recorder instanceof LPRTCRecorderImpl) {
                ((LPRTCRecorderImpl) recorder).startScreenShare();
            }
        }

        private void handleScreenCapturePaused() {
            if (recorder instanceof LPRTCRecorderImpl) {
                ((LPRTCRecorderImpl) recorder).pauseScreenShare();
            }
        }

        private void handleScreenCaptureResumed() {
            if (recorder instanceof LPRTCRecorderImpl) {
                ((LPRTCRecorderImpl) recorder).resumeScreenShare();
            }
        }

        private void handleScreenCaptureStopped(int reason) {
            if (recorder instanceof LPRTCRecorderImpl) {
                ((LPRTCRecorderImpl) recorder).onScreenShareStopped(reason);
            }
        }

        @Override
        public void onAudioVolumeIndication(HashMap<String, String> volumeMap) {
            // Each entry maps a volume value to a level: null counts as 0; 1–85 is LOW, 86–160
            // MIDDLE, above 160 HIGH, and 0 or negatives NONE. Example: "100" gives MIDDLE.
            for (Map.Entry<String, String> entry : volumeMap.entrySet()) {
                int volumeValue = entry.getValue() == null ? 0 : Integer.parseInt(entry.getValue());
                LPConstants.VolumeLevel volumeLevel;
                if (volumeValue > 0 && volumeValue <= 85) {
                    volumeLevel = LPConstants.VolumeLevel.LOW;
                } else if (volumeValue > 85 && volumeValue <= 160) {
                    volumeLevel = LPConstants.VolumeLevel.MIDDLE;
                } else if (volumeValue > 160) {
                    volumeLevel = LPConstants.VolumeLevel.HIGH;
                } else {
                    volumeLevel = LPConstants.VolumeLevel.NONE;
                }
                // Key "0" is the local microphone, routed to the recorder's volume subject; other
                // keys are remote users' levels for the player.
                if (entry.getKey().equals("0")) {
                    if (recorder != null && ((LPRTCRecorderImpl) recorder).getVolumeSubject() != null) {
                        ((LPRTCRecorderImpl) recorder).getVolumeSubject().setParameter(volumeLevel);
                    }
                } else {
                    if (player != null && rtcEngine != null) {
                        ((LPRTCPlayerBase) player).setVolumeLevel(entry.getKey(), volumeLevel);
                    }
                }
            }
        }

        @Override
        public void onNetworkQuality(String s, int upQuality, int downQuality) {

        }

        @Override
        public void onGetServersResult(Map<String, JSONArray> map) {

        }

        @Override
        public void onStreamLost(double v, double v1) {

        }

        @Override
        public void onRemoteStreamLost(String s, double v, double v1) {

        }

        @Override
        public void onVideoResolution(int sessType, final String userKey) {
            // Resolution events are posted to the main thread; the frame-size callback just below
            // runs on the caller's thread instead.
            mainHandler.post(() -> handleVideoResolution(userKey, sessType));
        }

        private void handleVideoResolution(String userKey, int sessType) {
            if (player != null && rtcEngine != null) {
                ((LPRTCPlayerBase) player).setVideoDefinition(userKey, sessType);
            }
        }

        @Override
        public void onScreenshotReady(String s, String s1) {
            LPVideoScreenshot screenshot = new LPVideoScreenshot();
            screenshot.setUserId(s);
            screenshot.setPath(s1);
            if (recorder != null) {
                ((LPRTCRecorderImpl) recorder).getVideoScreenshotSubject().setParameter(screenshot);
            }
        }

        @Override
        public void onFrameResolutionChanged(int width, int height, int frameRate, int sessionType, final String tag) {
            if (player != null && rtcEngine != null) {
                ((LPRTCPlayerBase) player).onVideoSizeChange(tag, sessionType, width, height);
            }
        }

        @Override
        public void onStreamConnectionChange(int sessType, final String userKey, BJYRtcCommon.BJYStreamState streamState) {
            mainHandler.post(() -> handleStreamState(userKey, sessType, streamState));
        }

        private void handleStreamState(String userKey, int sessType, BJYRtcCommon.BJYStreamState streamState) {
            if (player != null && rtcEngine != null) {
                ((LPRTCPlayerBase) player).onStreamStateChanged(userKey, sessType, streamState);
            }
        }

        @Override
        public void onSwitchRole(BLiveDef.BLiveRoleType blRoleType) {
            LPLogger.d("onSwitchRole:" + blRoleType);
        }

        @Override
        public void onKickout(String msg) {
        }

        @Override
        public void onAbnormalDisconnect(String userKey, String reason) {
        }
    };

    /**
     * Publish results for the current user go to the recorder, all others to the RTC player; an
     * empty key or missing context is ignored.
     */
    private void handlePublishResult(String key, int result) {
        if (sdkContext == null) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (key.equals(sdkContext.getCurrentUser().getUserId())) {
            if (recorder != null) {
                ((LPRTCRecorderImpl) recorder).onPublishResult(result, key);
            }
        } else {
            // 远端推流
            if (player != null && rtcEngine != null) {
                ((LPRTCPlayerBase) player).notifyPublishResult(result, key);
            }
        }
    }

    /**
     * Same routing as publish results but without the empty-key check, so a null key takes the
     * remote branch.
     */
    private void handleUnpublishResult(String key, int i) {
        if (sdkContext == null) {
            return;
        }
        if (sdkContext.getCurrentUser().getUserId().equals(key)) {
            if (recorder != null) {
                ((LPRTCRecorderImpl) recorder).onUnpublishResult(i, key);
            }
        } else {
            if (player != null && rtcEngine != null) {
                ((LPRTCPlayerBase) player).notifyUnPublishResult(i, key);
            }
        }
    }

    /**
     * distinctUntilChanged drops repeated values and throttleLast keeps only the last value in
     * each 1 s window. Example: true at 0.1 s then false at 0.5 s applies just false once the
     * window ends, on the main thread.
     */
    public final void observeWebrtcMode() {
        LPRxUtils.dispose(webrtcModeDisposable);
        webrtcModeDisposable = sdkContext.getSpeakQueueVM().getObservableOfWebrtcMode()
            .distinctUntilChanged()
            .throttleLast(1, TimeUnit.SECONDS)// 1s 内只取最后一次切换
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::applyRoleChange);
    }

    /**
     * Legacy LivePlayer events; most are forwarded only when the player is an LPPlayerImpl, which
     * passes avListener on.
     */
    public LivePlayerListener livePlayerListener = new LivePlayerListener() {
        @Override
        public void onOpenAudioRecordSuccess() {
        }

        @Override
        public void onOpenAudioRecordFailed(boolean inPhone) {
            LPLogger.e(TAG, "onOpenAudioRecordFailed " + inPhone);
            if (avListener != null) {
                avListener.onOpenAudioRecordFailed(inPhone);
            }
        }

        @Override
        public void onOpenCameraSuccess() {
            LPLogger.d(TAG, "onOpenCameraSuccess");
            // Camera success is posted to the main thread so the legacy recorder is told it is
            // ready there.
            mainHandler.post(() -> handleOpenCameraSuccess());
        }

        @Override
        public void onOpenCameraFailed(boolean inPhone) {
            LPLogger.e(TAG, "onOpenCameraFailed " + inPhone);
            if (avListener != null) {
                avListener.onOpenCameraFailed(inPhone);
            }
        }

        @Override
        public void onStreamVideoSizeChanged(int streamId, int width, int height) {
            if (player != null && player instanceof LPPlayerImpl) {
                ((LPPlayerImpl) player).onVideoSizeChanged(streamId, width, height);
            }
        }

        @Override
        public void onAVAudioData(byte[] data) {
            if (avListener != null) {
                avListener.onAVAudioData(data);
            }
        }

        @Override
        public void onAVConnectSuccess(int streamId) {

        }

        @Override
        public void onAVConnectFailed(int streamId) {
            LPLogger.d(TAG, "onAVConnectFailed : " + streamId);
            if (player != null && player instanceof LPPlayerImpl) {
                ((LPPlayerImpl) player).notifyConnectFailed(streamId, avListener);
            }
        }

        @Override
        public void onAVPlaySuccess(int streamId) {
            if (player != null && player instanceof LPPlayerImpl) {
                ((LPPlayerImpl) player).notifyPlaySuccess(streamId);
            }
        }

        @Override
        public void onAVPlayFailed(int streamId) {
            LPLogger.d(TAG, "onAVPlayFailed : " + streamId);
            if (player != null && player instanceof LPPlayerImpl) {
                ((LPPlayerImpl) player).notifyPlayFailed(streamId, avListener);
            }
        }

        @Override
        public void onAVPlayLag(int streamId, int flag) {
            // A stream id equal to the recorder's stream means the local upstream is lagging; any
            // other id is a played stream.
            if (streamId == recorder.getStreamId()) {
                if (recorder instanceof LPRecorderImpl) {
                    ((LPRecorderImpl) recorder).notifyPlayLag(streamId, flag, avListener);
                }
            } else {
                if (player != null && player instanceof LPPlayerImpl) {
                    ((LPPlayerImpl) player).notifyPlayLag(streamId, flag, avListener);
                }
            }
        }

        @Override
        public void onAVPlaySwitch(int streamId) {
            LPLogger.e(TAG, "onAVPlaySwitch " + streamId);
            if (player != null && player instanceof LPPlayerImpl) {
                ((LPPlayerImpl) player).notifyPlaySwitch(streamId, avListener);
            }
        }

        @Override
        public void onAVSpeechLevelReport(int level) {
            if (avListener != null) {
                avListener.onAVSpeechLevelReport(level);
            }
        }

        @Override
        public void onDownserverDisconnect(int streamId) {
            LPLogger.e(TAG, "onDownserverDisconnect : " + streamId);
            if (player != null && player instanceof LPPlayerImpl) {
                ((LPPlayerImpl) player).notifyDisconnect(streamId, avListener);
            }
            // After reporting the downlink disconnect it is also handled as a play switch for the
            // same stream.
            onAVPlaySwitch(streamId);
        }

        @Override
        public void onUpserverDisconnect(int streamId) {
            // An uplink disconnect goes through the same path as a connection failure.
            onAVConnectFailed(streamId);
        }

        private void handleOpenCameraSuccess() {
            if (recorder instanceof LPRecorderImpl) {
                ((LPRecorderImpl) recorder).onReadyToPlay();
            }
        }
    };

    /**
     * 音量调整
     */
    public final void adjustAudioVolume() {
        // Only acts when mix streaming is supported. Mix mode copies the voice-call volume, as a
        // fraction of its maximum, onto the music stream and sets normal audio mode; otherwise the
        // music fraction is copied onto voice call. Example: voice call 3 of 5 with a music
        // maximum of 15 sets music to round(3/5 × 15) = 9.
        AudioManager audioManager = (AudioManager) sdkContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (!sdkContext.getSpeakQueueVM().isSupportMixStreaming()) {
            return;
        }
        if (sdkContext.getSpeakQueueVM().isMixModeOn()) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                Math.round(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) * 1f / audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                Math.round(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1f / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)),
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * Registered on the RTMP engine by initRtmpEngine on both paths; callbacks dispatch by the
     * player's runtime type.
     */
    public BLiveRtmpEventObserver rtmpObserver = new BLiveRtmpEventObserver() {
        // Height of the last reported frame; it stays 0 until a resolution callback arrives, which
        // maps to lag level -1.
        private int lastFrameHeight;

        // Maps a frame height to a level from 5 (1080 and up) down to 1 (180–359); below 180 gives
        // -1. Example: 720 gives 4 and 719 gives 3.
        public int toLagLevel(int height) {
            if (height >= 1080) {
                return 5;
            } else if (height >= 720) {
                return 4;
            } else if (height >= 540) {
                return 3;
            } else if (height >= 360) {
                return 2;
            } else if (height >= 180) {
                return 1;
            }
            return -1;
        }

        @Override
        public void onFirstFrameAvailable(String s, int sessionType) {
            AliYunLogHelper.getInstance().addDebugLog("LPAVManagerImpl", "ijk onFirstFrameAvailable uid=" + s + ", sessionType=" + sessionType);
            // Frames from the camera-substitute user are attributed to the replaced user, as on
            // the RTC side.
            if (sdkContext.getSpeakQueueVM().hasAsCameraUser()) {
                if (TextUtils.equals(s, sdkContext.getSpeakQueueVM().getAsCameraModel().getUser().getUserId())) {
                    IUserModel userModel = sdkContext.getSpeakQueueVM().getReplacedUser();
                    if (userModel != null) {
                        s = userModel.getUserId();
                    }
                }
            }
            if (player instanceof LPRTCPlayerBase) {
                ((LPRTCPlayerBase) player).onFirstFrame(s, sessionType);
            } else if (player instanceof LPPlayerImpl) {
                // The legacy player takes integer ids, so a non-numeric uid falls back to 0.
                int uid = 0;
                try {
                    uid = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                ((LPPlayerImpl) player).notifyPlaySuccess(uid);
            }
        }

        @Override
        public void onBufferingUpdate(final String uid, int percent, int flag) {
            if (player instanceof LPPlayerBase) {
                ((LPPlayerBase) player).notifyBufferingUpdate(uid, flag, percent);
            }
        }

        @Override
        public void onOccurError(BLiveError error, String playUrl) {
            // 错误码 -73 时 5 秒后重试拉流
            if (error.getCode() == -73 && player instanceof LPRTCPlayerBase) {
                mainHandler.removeCallbacks(retryRunnable);
                retryRunnable.setUrl(playUrl);
                mainHandler.postDelayed(retryRunnable, 5000);
            }
            AliYunLogHelper.getInstance().addErrorLog("ijk error " + error.getMessage());
        }

        @Override
        public void onSeekComplete(String uid, int offset) {
            ((LPPlayerBase) player).onPlayStateChanged(uid, offset);
        }

        @Override
        public void onFrameResolutionChanged(int width, int height, int frameRate, int sessionType, String uid) {
            // Stored before dispatching so a later lag report uses the latest height.
            lastFrameHeight = height;
            if (player != null) {
                if (player instanceof LPRTCPlayerBase) {
                    ((LPRTCPlayerBase) player).onVideoSizeChange(uid, sessionType, width, height);
                } else if (player instanceof LPPlayerImpl) {
                    int bjUid = 0;
                    try {
                        bjUid = Integer.parseInt(uid);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    ((LPPlayerImpl) player).onVideoSizeChanged(bjUid, width, height);
                }
            }
        }

        @Override
        public void onCompletion(String uid, int sessionType) {
            if (player instanceof LPPlayerBase) {
                ((LPPlayerBase) player).notifyPlayComplete(uid, sessionType);
            }
        }

        @Override
        public void onRtmpLag(String uid) {
            // Posted so avListener is read and called on the main thread; the uid is not used, the
            // level comes from lastFrameHeight.
            mainHandler.post(() -> notifyRtmpLag());
        }

        private void notifyRtmpLag() {
            if (avListener != null) {
                avListener.onRtmpLag(toLagLevel(lastFrameHeight));
            }
        }

        @Override
        public void onRemoteVideoAvailable(String uid, int isValidate) {

        }
    };

    /**
     * Retry task for RTMP playback, holding the URL from the last -73 error; it restarts playback
     * by the player's type and does nothing when the URL is empty.
     */
    public class RtmpRetryRunnable implements Runnable {
        public String url;

        /**
         * Private, so only the enclosing manager creates it, through the retryRunnable field.
         */
        private RtmpRetryRunnable() {
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // An empty or never-set URL makes the retry a no-op, and a player of neither type is
            // also left alone.
            if (!TextUtils.isEmpty(url)) {
                if (player instanceof LPRTCPlayerBase) {
                    ((LPRTCPlayerBase) player).advancePlayback(url);
                } else if (player instanceof LPPlayerImpl) {
                    ((LPPlayerImpl) player).restartWarmingUpVideo(url);
                }
            }
        }
    }
}
