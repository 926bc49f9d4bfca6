/*
 * Pulls and plays remote audio and video streams for a live room, over either RTP to a downlink
 * server (UDP) or RTMP from a CDN (TCP), and keeps per-user playback state in concurrent maps
 * keyed by user id. A play request either goes straight to the publish server when the user has no
 * session, or sends a media-subscribe request through the room server and plays once the matching
 * response arrives on mediaSubscribeSubject. Playback uses the native livePlayer, or rtmpEngine
 * when TCP playback with IJK is chosen; the static LiveSDK.USE_IJK_PULL_STREAM flag records which
 * engine is active, and every close path reads it to pick the engine. Link type changes,
 * resolution changes, debug redirects and stream failures all end in closing and restarting
 * streams through the same play methods, which must run on the Android main thread. A one-second
 * timer averages packet loss per UDP stream.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.baijia.baijiashilian.liveplayer.LivePlayer;
import com.baijia.baijiashilian.liveplayer.LivePlayerInfo;
import com.baijia.baijiashilian.liveplayer.render.ViESurfaceViewRenderer;
import com.baijia.baijiashilian.liveplayer.render.ViETextureViewRenderer;
import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.blive.player.MediaPlayer;
import com.baijiayun.blive.player.SurfaceRenderView;
import com.baijiayun.blive.player.TextureRenderView;
import com.baijiayun.livecore.DebugConfig;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.StreamUrlUtils;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPVideoSizeModel;
import com.baijiayun.livecore.models.LPWarmingUpVideoModel;
import com.baijiayun.livecore.models.broadcast.LPPlayCloudVideoModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaSubscribeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaSubscribeResModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomVideoResolutionChangeModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPMediaIdUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LimitedQueue;
import com.baijiayun.livecore.viewmodels.debug.IDebugLink;
import com.baijiayun.livecore.wrapper.exception.CalledFromWrongThreadException;
import com.baijiayun.livecore.wrapper.exception.InvalidMediaStatusException;
import com.baijiayun.livecore.wrapper.listener.LPAVListener;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;
import com.baijiayun.livecore.wrapper.model.LPMediaServerInfoModel;
import com.baijiayun.livecore.wrapper.model.LPMediaSubscribeCacheModel;
import com.baijiayun.livecore.wrapper.model.LPSwitchModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Both the room-server callbacks wired in initSubscriptions and the public play calls end in
 * methods that check for the main looper, so each subscription switches to the main thread before
 * it reaches them.
 */
public class LPPlayerImpl extends LPPlayerBase implements IDebugLink {
    public final String TAG = LPPlayerImpl.class.getName();
    /**
     * Sent as preferredCdn in every subscribe request while it is non-empty; only
     * setLinkTypeTcpWithCdn sets it.
     */
    public String preferredCdn = "";
    /**
     * Appended to every URL built by buildPlayUrl: empty for the original resolution, otherwise an
     * underscore and a fixed size chosen by setCDNResolution.
     */
    public String cdnResolutionSuffix = "";

    /**
     * When true, TCP streams are played through rtmpEngine with a SurfaceRenderView instead of
     * through livePlayer, and obtainRenderView forces a surface view for TCP.
     */
    public boolean playTcpWithIjk;

    public LivePlayer livePlayer;

    /**
     * One-second loss sampler; startLossStatsTimer disposes the previous one before creating a new
     * one, so at most one runs at a time.
     */
    public Disposable lossStatsTimer;

    public LPMediaServerInfoModel serverInfo;

    /**
     * Streams currently open, keyed by user id. replayAllStreams swaps in a new map, so callers
     * must not keep a reference to the old one across that call.
     */
    public ConcurrentHashMap<String, LPAVMediaModel> playingStreams;

    public ConcurrentHashMap<String, LPMediaSubscribeCacheModel> subscribeCaches;

    /**
     * Definition offset chosen by playVideoInternal for a user with a session, read back by
     * playVideoTcp, playVideoUdp and shouldSkipPlayVideo once the subscribe response arrives.
     */
    public ConcurrentHashMap<String, Integer> videoOffsets;

    /**
     * Records, per user, which CDN index (tcpIndex) or downlink index (udpIndex) the current
     * stream uses; nextCdnPushUrl advances tcpIndex from here to rotate CDNs.
     */
    public ConcurrentHashMap<String, LPSwitchModel> switchModels;

    /**
     * A user id present here makes the next UDP play of that user skip the debug host override and
     * use the subscribed address; notifyDisconnect adds the entry and the UDP play methods remove
     * it.
     */
    public ConcurrentHashMap<String, String> debugRedirectMap;

    /**
     * View of the "-1" stream, stored by playRtmpWithSpeed so playWarmingUpVideo and
     * restartWarmingUpVideo can play the next item into it.
     */
    public LPVideoView warmingUpView;

    public PublishSubject<LPConstants.LPLinkType> linkTypeSubject, presenterLinkTypeSubject;
    public PublishSubject<LPVideoSizeModel> videoSizeSubject;
    public PublishSubject<IMediaModel> videoDefinitionSubject;
    public PublishSubject<LPResRoomMediaSubscribeResModel> mediaSubscribeSubject;
    public PublishSubject<DebugConfig> debugPublishSubject; // 收集debug调试模式配置信息

    /**
     * Gate checked by setLinkType and setLinkTypeTcpWithCdn; when false both return false without
     * changing anything. refreshLinkTypeConsistency recomputes it from the partner config.
     */
    public boolean linkTypeChangeEnabled = true;

    public Disposable resolutionSub;
    public Disposable mediaSubscribeSub;
    public Disposable videoSizeSub;
    public Disposable mediaVmSub;
    public Disposable debugSub;

    public LPConstants.LPLinkType linkType;

    /**
     * Definition each user is currently shown, filled by the play methods only when the model's
     * definition list is long enough for the offset used.
     */
    public Map<String, LPConstants.VideoDefinition> videoDefinitionMap = new HashMap<>();


    /**
     * Per-user sliding window of loss samples; each queue is a LimitedQueue sized by the partner
     * config's packetLossDuration when first created.
     */
    public Map<String, Queue<Integer>> lossQueues = new ConcurrentHashMap<>();

    /**
     * Index into serverInfo.downLinkServerList used for every UDP URL built by buildPlayUrl;
     * switchUdpDownLinkServer advances it.
     */
    public int downLinkServerIndex;
    public DebugConfig debugLinkMessage; // 调试模式下切换的ip、port信息

    public LPPlayerImpl(LivePlayer livePlayer, LPMediaServerInfoModel serverInfo, LPSDKContext sdkContext) {
        super(sdkContext);
        this.livePlayer = livePlayer;
        this.serverInfo = serverInfo;

        this.sdkContext = sdkContext;
        // Maps are created before setLinkType below, because setLinkType may call
        // replayAllStreams, which reads playingStreams.
        playingStreams = new ConcurrentHashMap<>();
        mediaModels = new ConcurrentHashMap<>();
        subscribeCaches = new ConcurrentHashMap<>();
        videoOffsets = new ConcurrentHashMap<>();
        switchModels = new ConcurrentHashMap<>();
        debugRedirectMap = new ConcurrentHashMap<>();

        // Subjects are created before setLinkType, which emits the new type on linkTypeSubject; a
        // null subject there would throw.
        linkTypeSubject = PublishSubject.create();
        presenterLinkTypeSubject = PublishSubject.create();
        videoSizeSubject = PublishSubject.create();
        videoDefinitionSubject = PublishSubject.create();
        mediaSubscribeSubject = PublishSubject.create();

        // Runs while linkTypeChangeEnabled still has its initial true value, so the server's
        // downlink type is applied before refreshLinkTypeConsistency may lock further changes.
        setLinkType(serverInfo.downLinkType);

        refreshLinkTypeConsistency();

        initSubscriptions();
        LPLogger.d("******LPPlayerImpl", "LPPlayerImpl");
    }

    private void replayFromMediaModel(LPMediaModel mediaModel) throws Exception {
        replay(mediaModel.user.userId);
    }

    /**
     * Applies a link type pushed by the room. The gate is opened first so this change always goes
     * through, then refreshLinkTypeConsistency closes it again when the partner config requires a
     * fixed link type.
     */
    public void onLinkTypeChanged(final LPResRoomLinkTypeChangeModel result) {
        if (sdkContext == null) return;
        linkTypeChangeEnabled = true;
        setLinkType(result.linkType);
        refreshLinkTypeConsistency();
    }

    /**
     * Link type changes stay allowed only when liveLinkTypeConsistency is 0; any other value makes
     * later setLinkType calls return false until onLinkTypeChanged reopens the gate.
     */
    public final void refreshLinkTypeConsistency() {
        linkTypeChangeEnabled = sdkContext.getPartnerConfig().liveLinkTypeConsistency == 0;
    }

    @Override
    public void changeVideoDefinition(String userId, LPConstants.VideoDefinition videoDefinition) {
        if (videoViews.get(userId) == null)
            return;
        playVideo(userId, videoViews.get(userId), videoDefinition);
    }

    /**
     * Handles a switch event from the player for streamId. Media ids that cannot be resolved are
     * ignored, as are users with no media model or no open stream.
     */
    public void notifyPlaySwitch(int streamId, LPAVListener listener) {
        String userId;
        try {
            userId = getMediaIdByStreamId(streamId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }

        LPMediaModel mediaModel = mediaModels.get(userId);
        LPAVMediaModel avMediaModel = playingStreams.get(userId);


        if (mediaModel == null || avMediaModel == null)
            return;
        // A user whose own model publishes over TCP is simply replayed on the same route: video
        // through playVideoDefault as a retry when a view exists, otherwise audio.
        if (mediaModel.link_type == LPConstants.LPLinkType.TCP) {
            LPVideoView videoView = videoViews.get(userId);
            if (avMediaModel.mediaType == LPConstants.LPMediaType.Video && videoView != null) {
                playVideoDefault(userId, videoView, true);
            } else {
                playAudio(userId);
            }
            return;
        }


        // Only UDP switches are counted, and the count is bumped before the listener sees it, so
        // the first UDP switch reports 1.
        if (linkType == LPConstants.LPLinkType.UDP) {

            avMediaModel.streamSwitchCount++;
        }

        if (listener != null) {

            listener.onPlaySwitch(userId, avMediaModel.userLinkType, avMediaModel.mediaType, avMediaModel.streamSwitchCount);
        }

        // The player's current link type, not the user's, decides the new route; for any other
        // type the listener is told but no stream is restarted.
        if (linkType == LPConstants.LPLinkType.TCP) {
            switchToTcp(userId, avMediaModel.mediaType == LPConstants.LPMediaType.Audio);
        } else if (linkType == LPConstants.LPLinkType.UDP) {
            switchToUdp(userId, avMediaModel.mediaType == LPConstants.LPMediaType.Audio);
        }
    }

    /**
     * Advances the "-1" stream to its next item while the warming-up model reports it is playing.
     * Example without looping: a list of 2 items and index 2 gives 2 > 2 false, so nothing more
     * plays.
     */
    public void playWarmingUpVideo() {

        if (sdkContext.getGlobalVM().enableWarmingUpVideo() && sdkContext.getGlobalVM().getLPWarmingUpVideoModel().isPlaying) {
            LPWarmingUpVideoModel lpWarmingUpVideoModel = sdkContext.getGlobalVM().getLPWarmingUpVideoModel();

            if (lpWarmingUpVideoModel.isLoop || lpWarmingUpVideoModel.list.size() > lpWarmingUpVideoModel.index) {
                closeRtmpStream("-1");
                playVideo("-1", warmingUpView);
            }
        }
    }

    @Override
    public void enableSpeakerPhone(boolean enable) {

        AudioManager audioManager = (AudioManager) sdkContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {

            audioManager.setSpeakerphoneOn(enable);
        }
    }

    /**
     * Returns the number after the first underscore, or 0 when there is none: "123_2" gives 2,
     * "123" gives 0. A non-numeric suffix makes Integer.parseInt throw NumberFormatException.
     */
    public final int parseStreamSuffix(String mediaId) {
        int suffixIndex = 0;

        if (mediaId.contains("_")) {
            suffixIndex = Integer.parseInt(mediaId.substring(mediaId.indexOf("_") +1));
        }
        return suffixIndex;
    }

    @Override
    public List<LPLoginModel.LPNetworkCDN> getCDNListOfMixStream() {
        return new ArrayList<>();
    }

    @Override
    public int getCDNCountOfMixStream() {
        return 1;
    }

    @Override
    public ConcurrentHashMap<String, LPAVMediaModel> getChmUserStream() {
        return playingStreams;
    }

    @Override
    public int getCDNIndexOfMixStream() {
        return 0;
    }

    @Override
    public PublishSubject<DebugConfig> getDebugPublishSubject() {
        return debugPublishSubject;
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        return linkType;
    }

    @Override
    public Flowable<Boolean> getObservableDebugStateUI() {
        return Flowable.empty();
    }

    @Override
    public Observable<Integer> getObservableOfCDNCountOfMixStream() {
        return Observable.empty();
    }

    /**
     * With DROP, link types emitted while a downstream subscriber has no outstanding request are
     * discarded rather than buffered.
     */
    @Override
    public Flowable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return linkTypeSubject.toFlowable(BackpressureStrategy.DROP);
    }

    @Override
    public Flowable<LPConstants.LPLinkType> getObservableOfPresenterUpStreamLinkType() {
        return presenterLinkTypeSubject.toFlowable(BackpressureStrategy.DROP);
    }

    @Override
    public Observable<LPVideoSizeModel> getObservableOfVideoSizeChange() {
        // distinctUntilChanged() drops only consecutive models equal by equals(). A size that
        // returns to an earlier value is delivered again.
        return videoSizeSubject.distinctUntilChanged();
    }

    /**
     * Returns null for stream id -1, when there is no player, or when the player has no info for
     * the id; collectLossStats skips streams in those cases.
     */
    @Override
    public Map<Object, Object> getStreamInfo(int streamId) {
        if (streamId == -1 || livePlayer == null)
            return null;
        LivePlayerInfo streamInfo = livePlayer.getStreamInfo(streamId);
        if (streamInfo == null)
            return null;
        return streamInfo.getPlayInfoObject();
    }

    @Override
    public LPConstants.VideoDefinition getVideoDefinition(String userId) {
        return videoDefinitionMap.get(userId);
    }

    /**
     * Forces TCP with a preferred CDN. Unlike setLinkType it replays and emits even when the link
     * type is already TCP, so picking another CDN restarts current streams through new subscribe
     * requests.
     */
    @Override
    public boolean setLinkTypeTcpWithCdn(String cdn) {
        if (!linkTypeChangeEnabled)
            return false;
        preferredCdn = cdn;
        LPConstants.LPLinkType type = linkType = LPConstants.LPLinkType.TCP;
        AliYunLogHelper.getInstance().addDebugLog("setLinkTypeTcpWithCdn preferredCdn " + cdn);
        // When liveLinkTypeConsistency is 1, resolveLinkType keeps each user's own link type, so
        // replaying would not change routes and is skipped.
        if (sdkContext.getPartnerConfig().liveLinkTypeConsistency != 1) {
            replayAllStreams();
        }
        linkTypeSubject.onNext(type);
        return true;
    }

    @Override
    public void setPlayTcpWitIjk(boolean playTcpWithIjk) {
        this.playTcpWithIjk = playTcpWithIjk;
    }

    /**
     * Returns false only when link type changes are gated off; otherwise it returns true even when
     * the type is unchanged.
     */
    @Override
    public boolean setLinkType(LPConstants.LPLinkType linkType) {

        if (!linkTypeChangeEnabled)
            return false;
        // Streams are replayed only on an actual change, so repeated calls with the same type do
        // not restart playback.
        if (this.linkType != linkType) {
            this.linkType = linkType;
            AliYunLogHelper.getInstance().addDebugLog("setLinkType " + this.linkType);

            if (sdkContext.getPartnerConfig().liveLinkTypeConsistency != 1) {

                replayAllStreams();
            }

        }

        // Emitted on every accepted call, including when the type is unchanged, so observers may
        // see the same value several times in a row.
        linkTypeSubject.onNext(linkType);
        return true;
    }

    /**
     * Called from every play path, so each new stream restarts the one-second sampling from zero.
     */
    public final void startLossStatsTimer() {
        LPRxUtils.dispose(lossStatsTimer);

        lossStatsTimer = Observable.interval(1L, TimeUnit.SECONDS)
                .subscribe(this::collectLossStats);
    }

    /**
     * Closes and reopens every open stream so that a new link type, CDN or downlink server takes
     * effect; synchronized so two replays cannot interleave their map swaps.
     */
    public final synchronized void replayAllStreams() {
        if (playingStreams.size() == 0)
            return;
        // The old map is detached first so the loop walks a fixed snapshot while the play calls
        // below write new entries into the fresh map.
        ConcurrentHashMap<String, LPAVMediaModel> tmpUserStreams = playingStreams;
        playingStreams = new ConcurrentHashMap<>();
        for (ConcurrentHashMap.Entry<String, LPAVMediaModel> entry : tmpUserStreams.entrySet()) {
            String userId = entry.getKey();

            LPAVMediaModel avMediaModel = entry.getValue();
            // Re-inserted before closing because closePlayStream returns early for users missing
            // from playingStreams; without this the old native stream would stay open.
            playingStreams.put(userId, avMediaModel);
            LPVideoView videoView = videoViews.get(userId);
            // Maps a stored video offset back to an index in the definition list, reversing the +7
            // shift done in playVideoInternal. Example: offset 8 gives index 1, offset 0 gives 0.
            int currDefinitionIndex = avMediaModel.videoOffset >= 8 ? avMediaModel.videoOffset - 7 : avMediaModel.videoOffset;
            closePlayStream(userId);
            if (avMediaModel.mediaType == LPConstants.LPMediaType.Video && videoView != null) {
                LPMediaModel mediaModel = mediaModels.get(userId);
                if (mediaModel == null)
                    continue;
                AliYunLogHelper.getInstance().addDebugLog("replayAll : ip " + mediaModel.publishServer.ipAddr + " : port " + mediaModel.publishServer.port);
                if (mediaModel.videoDefinitions != null && mediaModel.videoDefinitions.size() > 0) {
                    playVideo(userId, videoView, mediaModel.videoDefinitions.get(currDefinitionIndex));
                } else {
                    playVideo(userId, videoView, null);
                }
            } else {
                playAudio(userId);
            }
        }
        // Clears the detached snapshot once every entry has been reopened; the fresh map now holds
        // whatever the play calls put back.
        tmpUserStreams.clear();
    }

    /**
     * Normalises the id with LPMediaIdUtils.getMediaIdFromFakeUserId, drops any suffix after the
     * first underscore ("123_1" becomes "123"), then compares with the presenter id held by the
     * global view model.
     */
    public final boolean isPresenterUser2(String userId) {
        String tempId = userId;
        tempId = LPMediaIdUtils.getMediaIdFromFakeUserId(tempId);
        if (tempId.contains("_")) {
            tempId = tempId.substring(0, tempId.indexOf("_"));
        }

        return ((String) sdkContext.getGlobalVM().getSubjectObjectOfPresenter().getParameter()).equals(tempId);
    }

    @Override
    public boolean switchUdpDownLinkServer() {
        if (serverInfo.downLinkServerList != null && serverInfo.downLinkServerList.size() > 1) {
            // Rotates through the list and wraps around: with 3 servers, index 2 becomes 0. With
            // one server or none there is nothing to switch to, so it returns false and replays
            // nothing.
            downLinkServerIndex = (downLinkServerIndex + 1) % serverInfo.downLinkServerList.size();
            replayAllStreams();
            return true;
        }
        return false;
    }

    @Override
    public boolean isAudioPlaying(String userId) {
        return playingStreams.get(userId) != null && (playingStreams.get(userId)).isAudioOn;
    }

    @Override
    public boolean isRemoteAudioAvailable(String userId) {
        return playingStreams.get(userId) != null && (playingStreams.get(userId)).isAudioOn;
    }

    @Override
    public boolean isRemoteVideoAvailable(String userId) {
        return playingStreams.get(userId) != null && (playingStreams.get(userId)).isVideoOn;
    }

    @Override
    public boolean isVideoPlaying(String userId) {
        if (TextUtils.isEmpty(userId)) {
            throw new NullPointerException("userId == null");
        }
        return videoViews.get(userId) != null;
    }

    @Override
    public void leaveRoom() {

    }

    @Override
    public void muteAllRemoteAudio(boolean muted) {
        livePlayer.setOutputMute(muted);
    }

    /**
     * Example: a 4x3 partner ratio gives the suffix "_640x480"; any other ratio gives "_640x360".
     * Already open streams keep their URLs until they are replayed.
     */
    @Override
    public void setCDNResolution(LPConstants.LPCDNResolution resolution) {
        if (resolution == LPConstants.LPCDNResolution.ORIGINAL) {
            cdnResolutionSuffix = "";
        } else {
            cdnResolutionSuffix = "_" + (TextUtils.equals(sdkContext.getPartnerConfig().mcuVideoRatio, "4x3") ? "640x480" : "640x360");
        }
    }

    @Override
    public void muteAllRemoteVideo(boolean muted) {
        livePlayer.setOutputMute(muted);
    }

    /**
     * Every handler here reaches main-thread-only play methods or view updates, so each stream is
     * moved to the main thread before subscribing.
     */
    private void initSubscriptions() {
        resolutionSub = sdkContext.getRoomServer().getObservableOfVideoResolutionChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onVideoResolutionChange);

        mediaSubscribeSub = sdkContext.getRoomServer().getObservableOfMediaSubscribe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMediaSubscribeResponse);

        videoSizeSub = getObservableOfVideoSizeChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onVideoSizeChange);

        // Each republish event replays that media model's user through replay, which reopens video
        // if a view is registered and otherwise reopens audio.
        mediaVmSub = sdkContext.getMediaVM().getRepublishSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::replayFromMediaModel);

        debugPublishSubject = PublishSubject.create();
        debugSub = debugPublishSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDebugMessage);
    }

    @Override
    public void muteRemoteAudio(String userId, boolean muted) {
    }

    @Override
    public void muteRemoteVideo(String userId, boolean muted) {

    }

    public void onRoomCleanup() {

    }

    public final String getStreamTag(String userId) {
        LPAVMediaModel mediaModel = playingStreams.get(userId);
        return (mediaModel != null && !TextUtils.isEmpty(mediaModel.tag)) ? mediaModel.tag : "";
    }

    /**
     * The "-1" stream is played only through rtmpEngine, so it is closed there and bypasses
     * playingStreams bookkeeping.
     */
    @Override
    public void playAVClose(String userId) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new CalledFromWrongThreadException("must be called from Android main thread");
        }
        if ("-1".equals(userId)) {
            closeRtmpStream(userId);
            return;
        }
        closePlayStream(userId);

        logPlayingUsers();
    }

    /**
     * Failure callbacks resolve the raw key in playingStreams with getUserIdByStreamId, whereas
     * notifyPlaySuccess resolves the media id; an unknown stream id is logged and the callback
     * dropped.
     */
    public void notifyPlayFailed(int streamId, LPAVListener listener) {
        String userId;
        try {
            userId = getUserIdByStreamId(streamId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }

        if (listener != null) {
            listener.onAVPlayFailed(userId);
        }
        AliYunLogHelper.getInstance().addErrorLog("onAVPlayFailed " + streamId);
    }

    public void notifyPlaySuccess(int streamId) {
        try {
            notifyReadyToPlay(getMediaIdByStreamId(streamId));
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
        }
        AliYunLogHelper.getInstance().addDebugLog("onAVPlaySuccess " + streamId);
    }

    public String getStreamName(String userId, int publishIndex) {
        return StreamUrlUtils.buildStreamName(String.valueOf(serverInfo.roomId), String.valueOf(userId), publishIndex);
    }

    public void notifyConnectFailed(int streamId, LPAVListener listener) {
        String userId;
        try {
            userId = getUserIdByStreamId(streamId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }

        if (listener != null) {
            listener.onAVConnectFailed(userId);
        }
        AliYunLogHelper.getInstance().addErrorLog("onAVConnectFailed " + streamId);
    }

    public void notifyDisconnect(int streamId, LPAVListener listener) {
        String userId;
        try {
            userId = getUserIdByStreamId(streamId);
            // Marks the user so the next UDP play of that user does not apply the debug host
            // override and uses the subscribed address instead.
            debugRedirectMap.put(userId, userId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }

        if (listener != null) {
            listener.onAVDownDisconnect(userId);
        }
        AliYunLogHelper.getInstance().addErrorLog("onAVPlayDisconnect " + streamId);
    }


    /**
     * When a "-1" item finishes, the next warming-up item is started, giving client-side playback
     * of the whole list.
     */
    @Override
    public void notifyPlayComplete(String userId, int streamId) {
        super.notifyPlayComplete(userId, streamId);
        if ("-1".equals(userId)) {
            playWarmingUpVideo();
        }
    }

    /**
     * Stores the latest block count on the open stream so it can be read later from
     * getChmUserStream.
     */
    public void notifyPlayLag(int streamId, int streamBlockCount, LPAVListener listener) {
        String userId;
        try {
            userId = getUserIdByStreamId(streamId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }
        if (listener != null) {
            listener.onPlayLag(userId, streamBlockCount);
        }
        LPAVMediaModel mediaModel = playingStreams.get(userId);
        if (mediaModel != null && mediaModel.streamBlockCount != streamBlockCount)
            mediaModel.streamBlockCount = streamBlockCount;
    }

    /**
     * Emits the new size keyed by media id; getObservableOfVideoSizeChange drops repeats and
     * onVideoSizeChange applies the size to the watermark.
     */
    public void onVideoSizeChanged(int streamId, int width, int height) {
        String mediaId;
        try {
            mediaId = getMediaIdByStreamId(streamId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            mediaId = null;
        }
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }
        videoSizeSubject.onNext(new LPVideoSizeModel(String.valueOf(mediaId), width, height));
    }

    /**
     * Applies a new definition list for a user who has a media model, tells observers, then
     * repairs the open video if its offset no longer fits the list.
     */
    private void onVideoResolutionChange(LPResRoomVideoResolutionChangeModel result) throws Exception {

        if (result == null || TextUtils.isEmpty(result.userId) || !mediaModels.containsKey(result.userId)) {
            return;
        }

        String userId = result.userId;

        LPMediaModel mediaModel = mediaModels.get(userId);
        if (mediaModel == null) {
            return;
        }


        // An existing list is refilled in place so other holders of the same list see the change;
        // a missing list is created empty or takes the incoming one.
        if (mediaModel.videoDefinitions == null) {
            if (result.definitions == null) {
                mediaModel.videoDefinitions = new ArrayList<>();
            } else {
                mediaModel.videoDefinitions = (ArrayList<LPConstants.VideoDefinition>) result.definitions;
            }
        } else {
            mediaModel.videoDefinitions.clear();
            if (result.definitions != null) {
                mediaModel.videoDefinitions.addAll(result.definitions);
            }
        }

        videoDefinitionSubject.onNext(mediaModel);
        LPAVMediaModel playingStreamModel = playingStreams.get(userId);
        if (playingStreamModel == null) {
            return;
        }
        if (playingStreamModel.mediaType == LPConstants.LPMediaType.Audio) {
            return;
        }

        // Offset 0 is always valid, so the stream keeps playing and only success is re-announced.
        if (playingStreamModel.videoOffset == 0) {
            notifyPlayVideoSuccess(userId);
        } else if (mediaModel.videoDefinitions.size() <= playingStreamModel.videoOffset - 7) {
            LPVideoView videoView = videoViews.get(userId);
            closePlayStream(userId);
            playVideoAtOffset(userId, videoView, 0);
        }
    }

    private void onMediaSubscribeResponse(LPResRoomMediaSubscribeResModel result) throws Exception {
        mediaSubscribeSubject.onNext(result);
    }

    /**
     * Resolves the view by id and falls back to the real user id for ids containing an underscore;
     * resizeWaterMark takes height first.
     */
    private void onVideoSizeChange(LPVideoSizeModel videoSizeModel) throws Exception {
        String userId = videoSizeModel.userId;
        LPVideoView videoView = videoViews.get(userId);
        if (videoView == null && videoSizeModel.userId.contains("_")) {
            userId = LPMediaIdUtils.getRealUserIdFromMediaId(videoSizeModel.userId);
            videoView = videoViews.get(userId);
        }
        // With no view yet, the size is cached in videoSizes so playVideoInternal can apply it
        // when the video starts.
        if (videoView == null) {
            videoSizes.put(userId, videoSizeModel);
            return;
        }
        videoView.resizeWaterMark(videoSizeModel.height, videoSizeModel.width);
    }

    /**
     * A link-switch message stores the host and port for later UDP plays and redirects current
     * streams now; a downlink-switch message goes through setLinkType and so respects the change
     * gate.
     */
    private void onDebugMessage(DebugConfig result) throws Exception {
        LPLogger.d(TAG, "mDebugPublishSubject : accept");
        DebugConfig.DebugType debugType = result.debugType;
        if (debugType == DebugConfig.DebugType.TYPE_DEBUG_LINK_SWITCH) {
            debugLinkMessage = result;
            switchUdpIpAndPort(result.host, result.port);
        } else if (debugType == DebugConfig.DebugType.TYPE_DEBUG_SWITCH_DOWNLINK) {
            setLinkType(result.linkType);
        }
    }

    /**
     * Debug redirect: closes every non-TCP stream and reopens it against host:port. Video restarts
     * at offset 0 when the model has video on and a view exists; everything else restarts as
     * audio.
     */
    public void switchUdpIpAndPort(String host, int port) {
        for (String key : mediaModels.keySet()) {
            LPMediaModel mediaModel = mediaModels.get(key);
            if (mediaModel == null || mediaModel.link_type == LPConstants.LPLinkType.TCP) {
                LPLogger.d("******LPPlayerImpl", "switchUDPIpAndPort : null or tcp");
                continue;
            }
            // The engine flag is cleared because these streams are reopened through livePlayer,
            // and later close calls read the flag to choose the engine.
            LiveSDK.USE_IJK_PULL_STREAM = false;
            boolean playVideo = mediaModel.isVideoOn();
            LPVideoView videoView = videoViews.get(key);
            closePlayStream(key);
            if (playVideo && videoView != null) {
                switchUdpVideo(key, videoView, 0, host, port);
            } else {
                switchUdpAudio(key, host, port);
            }
        }
    }

    /**
     * Users with a session go through a subscribe request and play when the response arrives;
     * users without one are played directly from their publish server.
     */
    @Override
    public void playAudio(String userId) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new CalledFromWrongThreadException("must be called from Android main thread");
        }

        if (mediaModels.get(userId) == null) {
            return;
        }

        if (!TextUtils.isEmpty(mediaModels.get(userId).user.session)) {
            subscribeMedia(userId, LPConstants.LPMediaType.Audio, null, false);
        } else {
            playAudioStream(userId);
        }
        // The timer restarts right away even for the subscribe path, so samples begin before the
        // stream is actually open.
        startLossStatsTimer();
    }

    @Override
    public void playAudioOfRtmpStream(String userId) {
    }

    /**
     * Before class starts and with warming-up enabled, "-1" plays list items in turn; every other
     * case uses the model's first definition.
     */
    @Override
    public void playVideo(String userId, LPVideoView videoView) {

        if ("-1".equals(userId)) {
            LPWarmingUpVideoModel lpWarmingUpVideoModel = sdkContext.getGlobalVM().getLPWarmingUpVideoModel();
            if (!sdkContext.getGlobalVM().isClassStarted() && sdkContext.getGlobalVM().enableWarmingUpVideo()) {
                if (isVideoPlaying(userId)) {
                    closeRtmpStream(userId);
                }
                //客户端循环播放
                playRtmp(userId,
                        lpWarmingUpVideoModel.list.get(lpWarmingUpVideoModel.index % lpWarmingUpVideoModel.list.size()).url,
                        false, videoView);
                // The index is advanced after playing, so restartWarmingUpVideo steps it back by
                // one to replay the current item. Example: with 3 items and index 4, item 1 plays
                // and the index becomes 5.
                lpWarmingUpVideoModel.index = lpWarmingUpVideoModel.index + 1;
                lpWarmingUpVideoModel.isPlaying = true;
                return;
            }
        }
        playVideoDefault(userId, videoView, false);
    }

    @Override
    public void playVideo(String userId, LPVideoView videoView, LPConstants.VideoDefinition videoDefinition) {
        playVideoInternal(userId, videoView, videoDefinition, false);
    }


    @Override
    public void playVideoOfRtmpStream(String userId, LPVideoView videoView) {
    }

    /**
     * The base class is released before the local maps are cleared; the subscriptions and subjects
     * are shut down in between so no callback refills the maps.
     */
    @Override
    public void release() {
        super.release();

        disposeSubscriptions();

        if (playerListeners != null) {
            playerListeners.clear();
        }

        playingStreams.clear();
        videoViews.clear();
        subscribeCaches.clear();
        videoDefinitionMap.clear();
    }

    /**
     * Completed subjects ignore later onNext calls, so emissions after this point reach no
     * subscriber.
     */
    public final void disposeSubscriptions() {
        LPRxUtils.dispose(resolutionSub);
        LPRxUtils.dispose(mediaSubscribeSub);
        LPRxUtils.dispose(videoSizeSub);
        LPRxUtils.dispose(lossStatsTimer);
        LPRxUtils.dispose(mediaVmSub);
        mediaSubscribeSubject.onComplete();

        linkTypeSubject.onComplete();
        videoSizeSubject.onComplete();
        presenterLinkTypeSubject.onComplete();

        LPRxUtils.dispose(debugSub);
        debugPublishSubject.onComplete();
    }

    /**
     * A user with a registered view is treated as playing video; anyone else has their stream
     * closed and audio reopened.
     */
    @Override
    public void replay(String userId) {
        if (isVideoPlaying(userId)) {
            playVideo(userId, videoViews.get(userId));
        } else {
            playAVClose(userId);
            playAudio(userId);
        }
    }

    /**
     * Replays the current warming-up item; only "-1" is handled. Example: index 3 while playing
     * becomes 2, and playVideo then plays item 2 and sets the index back to 3.
     */
    public void restartWarmingUpVideo(String userId) {

        if (!"-1".equals(userId)) {
            return;
        }
        LPWarmingUpVideoModel lpWarmingUpVideoModel = sdkContext.getGlobalVM().getLPWarmingUpVideoModel();
        if (!sdkContext.getGlobalVM().isClassStarted() && sdkContext.getGlobalVM().enableWarmingUpVideo()
                && lpWarmingUpVideoModel.isPlaying) {
            if (lpWarmingUpVideoModel.index > 0) {
                lpWarmingUpVideoModel.index--;
            }
        }
        closeRtmpStream("-1");
        playVideo("-1", warmingUpView);
    }

    /**
     * Returns the view the native player draws into, reusing the current holder when it fits and
     * otherwise creating one. A null videoView or an unknown view type yields null.
     */
    public final View obtainRenderView(final LPVideoView videoView, LPConstants.LPVideoViewType viewType, LPConstants.LPLinkType lpUserType) {
        if (videoView == null)
            return null;

        // IJK TCP playback always renders on a surface, whatever type the caller asked for.
        if (playTcpWithIjk && lpUserType == LPConstants.LPLinkType.TCP) {
            viewType = LPConstants.LPVideoViewType.SURFACE_VIEW;
        }

        View holderView = videoView.getHolderView();
        // isViewTypeMatched returns true only when playTcpWithIjk is false, so with IJK enabled
        // the holder is cleared and a new one is created on every call.
        if (!isViewTypeMatched(holderView, viewType)) {
            videoView.clearHolderView();
        }

        if (videoView.getHolderView() == null) {
            if (viewType == LPConstants.LPVideoViewType.SURFACE_VIEW) {
                SurfaceView holder;
                if (playTcpWithIjk && lpUserType == LPConstants.LPLinkType.TCP) {

                    holder = new SurfaceRenderView(sdkContext.getContext());
                    holder.setZOrderMediaOverlay(true);
                } else {

                    holder = ViESurfaceViewRenderer.CreateRenderer(sdkContext.getContext(), true);
                    holder.setZOrderMediaOverlay(true);
                }

                holderView = holder;
            } else if (viewType == LPConstants.LPVideoViewType.TEXTURE_VIEW) {

                TextureView holder = ViETextureViewRenderer.CreateRenderer(sdkContext.getContext(), true);
                holderView = holder;
            } else {
                return null;
            }

            videoView.setHolderView(holderView);
            videoView.setViewType(viewType);
        }
        return holderView;
    }

    /**
     * Result handler for subscribeMedia. A response for a user with no cache entry is only logged,
     * since nothing said which media type to play.
     */
    public final void playAfterSubscribe(final LPResRoomMediaSubscribeResModel result) {
        String userId = result.playUserId;
        LPMediaSubscribeCacheModel cacheModel = subscribeCaches.get(userId);
        if (cacheModel == null) {
            LPLogger.d("******LPPlayerImpl", "playAfterMediaSubscribe : cacheModel is NULL");
            return;
        }

        // A non-zero code falls back to direct playback from the publish server: audio, or video
        // at offset 0.
        if (result.code != 0) {
            AliYunLogHelper.getInstance().addDebugLog("playAfterMediaSubscribe code=" + result.code + ", type=" + cacheModel.type);
            if (cacheModel.type == LPConstants.LPMediaType.Audio) {
                playAudioStream(userId);
            } else {
                playVideoAtOffset(userId, videoViews.get(userId), 0);
            }
            return;
        }
        AliYunLogHelper.getInstance().addDebugLog("playAfterMediaSubscribe : type" + result.linkType);
        LPAVMediaModel avMediaModel = new LPAVMediaModel();
        if (cacheModel.type == LPConstants.LPMediaType.Audio) {
            avMediaModel.mediaType = LPConstants.LPMediaType.Audio;
            if (result.linkType == LPConstants.LPLinkType.UDP) {
                playAudioUdp(userId, result.udp, avMediaModel);
                avMediaModel.userLinkType = LPConstants.LPLinkType.UDP;
                avMediaModel.tag = avMediaModel.userIpAddr = result.udp.ipAddr;
                avMediaModel.userPort = result.udp.port;
            } else {
                avMediaModel.userLinkType = LPConstants.LPLinkType.TCP;
                avMediaModel.userIpAddr = result.tcp.pull;
                avMediaModel.tag = result.tcp.tag;
                // TCP streams record the fixed RTMP port 1935 rather than a port from the
                // response.
                avMediaModel.userPort = 1935;
                playAudioTcp(userId, result.tcp, avMediaModel);
            }
        } else {
            avMediaModel.mediaType = LPConstants.LPMediaType.Video;
            if (result.linkType == LPConstants.LPLinkType.UDP) {
                avMediaModel.userLinkType = LPConstants.LPLinkType.UDP;
                avMediaModel.tag = avMediaModel.userIpAddr = result.udp.ipAddr;
                avMediaModel.userPort = result.udp.port;
                playVideoUdp(userId, result.udp, avMediaModel);
            } else {
                avMediaModel.userLinkType = LPConstants.LPLinkType.TCP;
                avMediaModel.userIpAddr = result.tcp.pull;
                avMediaModel.tag = result.tcp.tag;
                avMediaModel.userPort = 1935;
                playVideoTcp(userId, result.tcp, avMediaModel);
            }
        }
        // The per-user listener is disposed once a successful response has been handled, which
        // also stops its 5-second timeout.
        if (!cacheModel.subscriptionOfMediaSubscribe.isDisposed()) {
            cacheModel.subscriptionOfMediaSubscribe.dispose();
        }
        // Stored after the play call because the play methods close the user's previous stream
        // first, and closing removes the map entry.
        playingStreams.put(userId, avMediaModel);
    }

    /**
     * Sends a media-subscribe request for userId and arms a listener for the reply. The cache
     * entry keeps the media type so playAfterSubscribe knows whether to play audio or video.
     */
    public final void subscribeMedia(String userId, LPConstants.LPMediaType type, LPConstants.VideoDefinition definition, boolean isRetry) {
        LPMediaSubscribeCacheModel cacheModel = subscribeCaches.get(userId);
        LPMediaModel mediaModel = mediaModels.get(userId);
        if (mediaModel == null) {
            return;
        }
        if (cacheModel == null) {
            cacheModel = new LPMediaSubscribeCacheModel();
            cacheModel.session = mediaModel.user.session;
            subscribeCaches.put(userId, cacheModel);
        }
        cacheModel.type = type;

        // Only one listener per user may be live; a new request replaces the previous listener and
        // its timeout.
        LPRxUtils.dispose(cacheModel.subscriptionOfMediaSubscribe);

        // The listener is attached before the request is sent because a PublishSubject does not
        // replay, so a fast reply would otherwise be lost. A 5-second gap between matching replies
        // triggers onSubscribeError.
        cacheModel.subscriptionOfMediaSubscribe = mediaSubscribeSubject
                .filter(lpResRoomMediaSubscribeResModel -> lpResRoomMediaSubscribeResModel.playUserId.equals(userId))
                .timeout(5L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::playAfterSubscribe, throwable -> onSubscribeError(userId, throwable));

        // Presenter subscriptions also announce the presenter's own upstream link type to
        // observers.
        if (isPresenterUser2(userId)) {
            presenterLinkTypeSubject.onNext(mediaModel.link_type);
        }

        LPResRoomMediaSubscribeModel lpResRoomMediaSubscribeModel = new LPResRoomMediaSubscribeModel();

        lpResRoomMediaSubscribeModel.userId = sdkContext.getCurrentUser().userId;
        lpResRoomMediaSubscribeModel.playUserId = userId;
        lpResRoomMediaSubscribeModel.classId = String.valueOf(sdkContext.getRoomInfo().roomId);
        lpResRoomMediaSubscribeModel.isRetry = isRetry;
        lpResRoomMediaSubscribeModel.linkType = linkType;
        lpResRoomMediaSubscribeModel.session = mediaModel.user.session;
        lpResRoomMediaSubscribeModel.definition = new LPResRoomMediaSubscribeModel.LPResRoomMediaSubscribeDefinitionModel();
        lpResRoomMediaSubscribeModel.definition.type = definition;
        lpResRoomMediaSubscribeModel.userNumber = sdkContext.getCurrentUser().number;

        if (!TextUtils.isEmpty(preferredCdn)) {
            lpResRoomMediaSubscribeModel.preferredCdn = preferredCdn;
        }
        LPLogger.d("******LPPlayerImpl", "requestMediaSubscribe : " + lpResRoomMediaSubscribeModel.session);

        // The reply returns asynchronously on the room server's media-subscribe stream, which
        // initSubscriptions forwards into mediaSubscribeSubject.
        sdkContext.getRoomServer().requestMediaSubscribe(lpResRoomMediaSubscribeModel);
    }

    /**
     * A timeout is reported to the room error listener as error -34; every error also disposes the
     * user's listener, so a late reply is ignored.
     */
    private void onSubscribeError(String userId, Throwable throwable) throws Exception {
        if (throwable instanceof TimeoutException) {
            if (sdkContext != null) {
                LPError error = new LPError(-34, throwable);
                sdkContext.getRoomErrorListener().onError(error);
            }
        }
        LPMediaSubscribeCacheModel cacheModel = subscribeCaches.get(userId);
        if (cacheModel != null) {
            LPRxUtils.dispose(cacheModel.subscriptionOfMediaSubscribe);
        }
        throwable.printStackTrace();
    }

    @Override
    public void setRemoteVideoStreamType(String userId, BJYRtcCommon.DualStreamType type) {

    }

    @Override
    public void setWebrtcEngine(BJYRtcEngine bjyRtcEngine) {
        // not support webrtc
    }

    @Override
    public void onPlayCloudVideoModel(LPPlayCloudVideoModel playCloudVideoModel) {
    }

    @Override
    public boolean switchCDNOfMixStream(int cdnIdx) {
        return false;
    }

    @Override
    public void onMediaModelChanged(LPMediaModel mediaModel) {

    }

    /**
     * Only students and assistants on TCP are moved to UDP; the change still depends on the
     * link-type gate.
     */
    public void downgradeToUdpForStudent() {
        if (getLinkType() == LPConstants.LPLinkType.TCP
                && (sdkContext.getCurrentUser().getType() == LPConstants.LPUserType.Student
                || sdkContext.getCurrentUser().getType() == LPConstants.LPUserType.Assistant)) {
            setLinkType(LPConstants.LPLinkType.UDP);
        }
    }

    /**
     * Closes the user's open stream, drops its view and definition, and notifies close listeners;
     * it does nothing for users that are not playing.
     */
    public final void closePlayStream(String userId) {

        if (!playingStreams.containsKey(userId))
            return;
        AliYunLogHelper.getInstance().addDebugLog("playAVCloseInternal : " +  userId + " : " + playingStreams.get(userId).streamId);

        // The global engine flag, not the stream itself, decides the engine, so it must still
        // reflect how this stream was opened.
        if (LiveSDK.USE_IJK_PULL_STREAM) {
            closeRtmpStream(userId);
        } else {
            livePlayer.playAVClose(playingStreams.get(userId).streamId);
        }
        playingStreams.remove(userId);
        if (videoViews.get(userId) != null) {
            videoViews.remove(userId);
        }
        videoDefinitionMap.remove(userId);
        notifyPlayClose(userId);
    }

    public final void logPlayingUsers() {
        for (String userId : playingStreams.keySet()) {
            LPLogger.i("current playing:" + userId);
        }
    }

    /**
     * Per-second sample of downlink packet loss for each UDP stream, averaged over a sliding
     * window and passed to setDownLinkLossRate.
     */
    private void collectLossStats(Long aLong) throws Exception {

        for (ConcurrentHashMap.Entry<String, LPAVMediaModel> entry : getChmUserStream().entrySet()) {
            // TCP streams are skipped, as are streams whose info lacks a "stream" map.
            if (entry.getValue().userLinkType == LPConstants.LPLinkType.TCP)
                continue;
            LPAVMediaModel mediaModel = entry.getValue();
            if (mediaModel == null)
                continue;
            Map pInfo = getStreamInfo(entry.getValue().streamId);
            if (pInfo == null || !pInfo.containsKey("stream"))
                continue;
            Map stream = (Map) pInfo.get("stream");
            int videoLossRate = (int) stream.get("videoLossRate");
            int audioLossRate = (int) stream.get("audioLossRate");
            Queue<Integer> q;
            int lossRate = entry.getValue().mediaType == LPConstants.LPMediaType.Video
                    ? videoLossRate
                    : audioLossRate;
            // A new queue is created on the first sample for a user; LimitedQueue caps its length
            // at packetLossDuration.
            if (lossQueues.containsKey(entry.getKey())) {
                q = lossQueues.get(entry.getKey());
                q.add(lossRate);
            } else {
                q = new LimitedQueue<>(sdkContext.getPartnerConfig().packetLossDuration);

                q.add(lossRate);
                lossQueues.put(entry.getKey(), q);
            }

            // Average of the window. Example: samples 10, 20 and 30 give 20.0, stored as the video
            // or audio loss rate according to the stream's media type.
            double sum = 0f;

            for (int pl : q) {
                sum += pl;
            }
            BJYRtcEventObserver.RemoteStreamStats statsInfo = new BJYRtcEventObserver.RemoteStreamStats();
            statsInfo.uid = entry.getKey();

            if (entry.getValue().mediaType == LPConstants.LPMediaType.Video)
                statsInfo.receivedVideoLostRate = sum / q.size();
            else
                statsInfo.receivedAudioLossRate = sum / q.size();

            setDownLinkLossRate(statsInfo);
        }
    }

    /**
     * Stream id -1 maps straight to "-1", the warming-up stream, which is never in playingStreams.
     * Other ids are found by linear scan, and an unknown id throws InvalidMediaStatusException.
     */
    public final String getUserIdByStreamId(int streamId) {
        if (streamId == -1) {
            return String.valueOf(streamId);
        }
        for (ConcurrentHashMap.Entry<String, LPAVMediaModel> entry : playingStreams.entrySet()) {
            if (entry.getValue().streamId == streamId) {
                return entry.getKey();
            }

        }
        throw new InvalidMediaStatusException("INVALID_STREAM_ID " + streamId);
    }

    /**
     * Same scan as getUserIdByStreamId, but the key is passed through
     * LPMediaIdUtils.getMediaIdFromFakeUserId before it is returned.
     */
    public final String getMediaIdByStreamId(int streamId) {
        if (streamId == -1) {
            return String.valueOf(streamId);
        }
        for (ConcurrentHashMap.Entry<String, LPAVMediaModel> entry : playingStreams.entrySet()) {
            if (entry.getValue().streamId == streamId) {
                return LPMediaIdUtils.getMediaIdFromFakeUserId(entry.getKey());
            }
        }
        throw new InvalidMediaStatusException("INVALID_STREAM_ID " + streamId);
    }

    /**
     * Plays with the first listed definition, or with none when the list is missing or empty; a
     * media id with no model for its real user id is ignored.
     */
    public final void playVideoDefault(String mediaId, LPVideoView videoView, boolean isRetry) {
        String userId = LPMediaIdUtils.getRealUserIdFromMediaId(mediaId);
        LPMediaModel mediaModel = mediaModels.get(userId);
        if (mediaModel == null) {
            return;
        }
        if (mediaModel.videoDefinitions != null && mediaModel.videoDefinitions.size() > 0) {
            playVideoInternal(userId, videoView, mediaModel.videoDefinitions.get(0), isRetry);
        } else {
            playVideoInternal(userId, videoView, null, isRetry);
        }
    }

    /**
     * Main entry for video. Converts the definition into an offset, then plays directly or through
     * a subscribe request, applies watermark settings, and restarts loss sampling.
     */
    public final void playVideoInternal(String userId, LPVideoView videoView, LPConstants.VideoDefinition definition, boolean isRetry) {

        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new CalledFromWrongThreadException("must be called from Android main thread");
        }

        LPMediaModel mediaModel = mediaModels.get(userId);
        // indexOf returns -1 for an unknown definition, and a missing model, definition or list
        // gives 0.
        int definitionIndex = (mediaModel != null && definition != null && mediaModel.videoDefinitions != null)
                ? mediaModel.videoDefinitions.indexOf(definition) : 0;
        // Indexes 1 and 2 are shifted to offsets 8 and 9; 0 stays 0 and -1 is clamped to 0.
        // Example: definition at index 1 gives offset 8, and replayAllStreams maps 8 back to 1.
        definitionIndex = definitionIndex + (definitionIndex > 0 && definitionIndex <= 2 ? 7 : 0);
        definitionIndex = definitionIndex > 0 ? definitionIndex : 0;
        // Display mode 0 for Fit and 1 for any other aspect ratio; userId must parse as an int or
        // this throws NumberFormatException.
        livePlayer.playDisplayFullRect((int) (videoView.getAspectRatio() == LPConstants.LPAspectRatio.Fit ? 0 : 1), Integer.parseInt(userId));

        // No session means direct playback; otherwise the view and offset are stored first because
        // playAfterSubscribe reads them when the reply arrives.
        if (mediaModel != null && TextUtils.isEmpty(mediaModel.user.session)) {
            playVideoAtOffset(userId, videoView, (int) definitionIndex);
        } else {
            videoViews.put(userId, videoView);
            videoOffsets.put(userId, (int) definitionIndex);
            subscribeMedia(userId, LPConstants.LPMediaType.Video, definition, isRetry);
        }

        // The watermark is set only when mix streaming is off.
        if (!sdkContext.getSpeakQueueVM().isSupportMixStreaming())
            videoView.setWaterMark(sdkContext.getPartnerConfig().waterMark);

        // Applies a size cached by onVideoSizeChange that arrived before this view was registered.
        if (videoSizes.containsKey(userId)) {
            LPVideoSizeModel videoSizeModel = videoSizes.get(userId);
            if (videoSizeModel != null) {
                videoView.resizeWaterMark(videoSizeModel.height, videoSizeModel.width);
            }
        }

        if (isPresenterUser2(userId)) {
            videoView.setWaterMarkVisibility(View.VISIBLE);
        } else {
            videoView.setWaterMarkVisibility(View.INVISIBLE);
        }
        startLossStatsTimer();

    }

    /**
     * TCP builds an RTMP URL from the room's stream name and a pull domain; UDP builds an RTP URL
     * from the current downlink server and ignores url.
     */
    public final String buildPlayUrl(LPConstants.LPLinkType linkType, String userId, int publishIndex, String url) {
        String urlAV = "";
        if (linkType == LPConstants.LPLinkType.TCP) {
            String streamName = StreamUrlUtils.buildStreamName(String.valueOf(serverInfo.roomId), userId, publishIndex);
            String pullUrl = "";

            // A push domain listed in the CDN table is replaced by its paired pull domain.
            for (LPLoginModel.LPNetworkCDN networkCDN : serverInfo.cdnDomains.values()) {
                if (url.equals(networkCDN.push)) {
                    pullUrl = networkCDN.pull;
                    break;
                }
            }
            // With no listed pair, a domain starting with "push" has every "push" replaced by
            // "pull"; any other domain is used as given.
            if (TextUtils.isEmpty(pullUrl)) {
                if (url.startsWith("push")) {
                    url = url.replace("push", "pull");
                }
            } else {
                url = pullUrl;
            }
            urlAV = StreamUrlUtils.buildRtmpUrl(url, streamName);
        } else {
            // An empty string is returned when the downlink list is missing or the index is past
            // its end.
            if (serverInfo.downLinkServerList == null || serverInfo.downLinkServerList.size() <= downLinkServerIndex)
                return "";
            urlAV = StreamUrlUtils.buildRtpUrl(serverInfo.downLinkServerList.get(downLinkServerIndex).ipAddr,
                    serverInfo.downLinkServerList.get(downLinkServerIndex).port);
        }

        // Side effect on global state: the flag is set true only for TCP with IJK, which tells
        // later close calls to use rtmpEngine.
        LiveSDK.USE_IJK_PULL_STREAM = linkType == LPConstants.LPLinkType.TCP && playTcpWithIjk;
        urlAV += cdnResolutionSuffix;
        return urlAV;
    }

    public final int playRtmp(String mediaId, String url, boolean isAudioOnly, final LPVideoView videoView) {
        return playRtmpWithSpeed(mediaId, url, isAudioOnly, 1.0f, videoView);
    }

    //依据speed播放rtmp流
    public final int playRtmpWithSpeed(final String mediaId, String url, boolean isAudioOnly, float speed, final LPVideoView videoView) {
        // Plays url through rtmpEngine under mediaId and returns Integer.parseInt(mediaId) as the
        // stream id, so mediaId must be numeric; "-1" returns -1, which the id lookups treat
        // specially.
        AliYunLogHelper.getInstance().addDebugLog("播放rtmp流,地址链接：" + url + ",mediaId=" + mediaId + ", audioOnly=" + isAudioOnly);
        String userId = String.valueOf(mediaId);
        int streamId;
        rtmpEngine.setBufferTcp(sdkContext.getBufferTime());

        // A new SurfaceRenderView replaces any holder on each call; display mode is 1 for Fill and
        // 0 otherwise.
        if(videoView != null){
            videoView.setHolderView(new SurfaceRenderView(sdkContext.getContext()));
            videoView.setZOrderMediaOverlay(false);//设置媒体显示在surfaceview下面
            int mode = videoView.getAspectRatio() == LPConstants.LPAspectRatio.Fill ? 1 : 0;
            rtmpEngine.setDisplayMode(mode);
        }

        if (isAudioOnly) {
            rtmpEngine.playAV(userId, url, true, false, null, parseStreamSuffix(userId));
        } else {
            if(videoView != null) {
                // The holder was set just above, so this check passes whenever a view is given;
                // with no view and video requested, nothing is started.
                if(videoView.holderView instanceof SurfaceRenderView){
                    rtmpEngine.playAV(userId, url, true, true, (SurfaceRenderView) videoView.holderView, parseStreamSuffix(userId));
                }
            }
        }

        rtmpEngine.setSpeed(userId, speed);

        // The view is always stored as warmingUpView, and the engine flag is set so closes go
        // through rtmpEngine.
        streamId = Integer.parseInt(mediaId);
        warmingUpView = videoView;

        LiveSDK.USE_IJK_PULL_STREAM = true;

        return streamId;
    }

    //关闭rtmp播放流
    public final boolean closeRtmpStream(String mediaId) {
        boolean result = false;

        // Closes only when the player state ordinal lies strictly between UINT and STOPPING, and
        // clears the engine flag only in that case; the return value says whether a close
        // happened.
        if (rtmpEngine.getState(mediaId).ordinal() > MediaPlayer.PLAYER_STATE.UINT.ordinal() && rtmpEngine.getState(mediaId).ordinal() < MediaPlayer.PLAYER_STATE.STOPPING.ordinal()) {
            result = true;
            LPLogger.d(TAG, "playCloseRtmpStream......mediaId=" + mediaId);
            rtmpEngine.playAVClose(mediaId, parseStreamSuffix(mediaId));
            LiveSDK.USE_IJK_PULL_STREAM = false;
        }

        return result;
    }

    /**
     * Returns true to keep an open stream when its model's skipRelease is 1; otherwise any open
     * stream is closed here so the caller can reopen it.
     */
    public final boolean shouldSkipPlayAudio(String userId) {
        String tempId = userId;
        if (playingStreams.containsKey(userId)) {
            if (mediaModels.get(userId).skipRelease == 1) {
                LPLogger.d("******LPPlayerImpl", "shouldSkipPlayAudio " + tempId + " : true");
                return true;
            }
            closePlayStream(userId);
        }
        LPLogger.d("******LPPlayerImpl", "shouldSkipPlayAudio " + tempId + " : false");
        return false;
    }

    /**
     * Only the non-IJK case can match: a plain SurfaceView or TextureView that is not an IJK
     * render view. With playTcpWithIjk set, every view fails the match.
     */
    public final boolean isViewTypeMatched(View view, LPConstants.LPVideoViewType viewType) {
        if (view != null) {
            switch (viewType) {
                case SURFACE_VIEW:
                    boolean mathSVTcp = playTcpWithIjk && view instanceof SurfaceRenderView;
                    boolean mathSVUdp = !playTcpWithIjk && (view instanceof SurfaceView && !(view instanceof SurfaceRenderView));

                    if (mathSVUdp) {
                        return true;
                    }
                    break;
                case TEXTURE_VIEW:

                    boolean mathTVTcp = playTcpWithIjk && view instanceof TextureRenderView;
                    boolean mathTVUdp = !playTcpWithIjk && (view instanceof TextureView && !(view instanceof TextureRenderView));
                    if (mathTVUdp) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Throws for a null view. Skips when the user has no media model, or when the same video
     * offset is already playing and the model's skipRelease is 1.
     */
    public final boolean shouldSkipPlayVideo(String userId, LPVideoView videoView) {
        String tempId = userId;

        if (videoView == null) {
            LPLogger.d("******LPPlayerImpl", "shouldSkipPlayVideo " + tempId + " : video view is null");
            throw new NullPointerException("video view is null");
        }
        if (mediaModels.get(userId) == null) {
            AliYunLogHelper.getInstance().addDebugLog("shouldSkipPlayVideo " + tempId + " : true1");
            return true;
        }
        // The offset compared is the one chosen by playVideoInternal, or 0 when none was stored.
        int offset = videoOffsets.containsKey(userId) ? videoOffsets.get(userId) : 0;
        if (playingStreams.containsKey(userId) && mediaModels.get(userId).skipRelease == 1
                && playingStreams.get(userId).videoOffset == offset
                && playingStreams.get(userId).mediaType == LPConstants.LPMediaType.Video) {
            LPLogger.d("******LPPlayerImpl",
                    "saVideoDefinitionOffset : chmPlayingUserStream.containsKey(userId) " + (playingStreams.containsKey(userId))
                            + " : chmUserMediaModel.get(userId).skipRelease == 1 " + (mediaModels.get(userId).skipRelease == 1)
                            + " : chmPlayingUserStream.get(userId).videoOffset == offset " + (playingStreams.get(userId).videoOffset == offset)
                            + " : chmPlayingUserStream.get(userId).mediaType == LPConstants.LPMediaType.Video "
                            + (playingStreams.get(userId).mediaType == LPConstants.LPMediaType.Video)
            );
            AliYunLogHelper.getInstance().addDebugLog("shouldSkipPlayVideo " + tempId + " : true2");
            return true;
        }
        LPLogger.d("******LPPlayerImpl", "shouldSkipPlayVideo " + tempId + " : false");
        return false;
    }

    /**
     * With consistency 1 the user's own type is kept. Otherwise TCP stays TCP and any other type
     * follows the player; for example, a UDP publisher with the player on TCP gives TCP.
     */
    public final LPConstants.LPLinkType resolveLinkType(LPConstants.LPLinkType originType) {
        if (sdkContext.getPartnerConfig().liveLinkTypeConsistency == 1) {
            return originType;
        }
        return originType == LPConstants.LPLinkType.TCP ? LPConstants.LPLinkType.TCP : linkType;
    }

    /**
     * Debug variant of UDP video: the RTP URL points at the given ip:port while livePlayer still
     * receives the publish server's address, and the result is stored and announced right away.
     */
    public final void switchUdpVideo(String userId, final LPVideoView videoView, int offset, String ip, int port) {
        if (shouldSkipPlayVideo(userId, videoView)) {
            return;
        }

        int streamId;
        closePlayStream(userId);

        View holderView = obtainRenderView(videoView, videoView.getPreferredViewType(), LPConstants.LPLinkType.UDP);

        LPMediaModel mediaModel = mediaModels.get(userId);
        LPConstants.LPLinkType linkType = resolveLinkType(mediaModel.link_type);
        int publishIndex = mediaModel.publishIndex;

        LPIpAddress address = mediaModel.publishServer;

        String streamIp = address.ipAddr;
        int streamPort = address.port;

        LPSwitchModel lpSwitchModel = new LPSwitchModel();
        lpSwitchModel.tcpIndex = -1;
        lpSwitchModel.udpIndex = findDownLinkIndex(streamIp, serverInfo.downLinkServerList);
        switchModels.put(userId, lpSwitchModel);


        AliYunLogHelper.getInstance().addDebugLog("switchUPDVideo userId:" + userId + ",ipAdd: " + ip + " : publish.ipAdd " + streamIp);
        // Stream id comes from livePlayer; the stored tag keeps any previous non-empty tag and
        // otherwise uses the publish IP.
        String avUrl = StreamUrlUtils.buildRtpUrl(ip, port);
        streamId = livePlayer.playAVStart(avUrl, false, Integer.parseInt(userId), streamIp, streamPort, holderView, offset);

        if (mediaModel.videoDefinitions != null && mediaModel.videoDefinitions.size() > offset) {
            videoDefinitionMap.put(userId, mediaModel.videoDefinitions.get(offset));
        }

        videoViews.put(userId, videoView);

        LPAVMediaModel avMediaModel = new LPAVMediaModel();
        avMediaModel.streamId = streamId;
        avMediaModel.userLinkType = linkType;
        avMediaModel.mediaType = LPConstants.LPMediaType.Video;
        avMediaModel.userPublishIndex = publishIndex;
        avMediaModel.userIpAddr = streamIp;
        avMediaModel.tag = !TextUtils.isEmpty(getStreamTag(userId)) ? getStreamTag(userId) : streamIp;
        avMediaModel.userPort = streamPort;
        avMediaModel.playUrl = avUrl;
        avMediaModel.videoOffset = offset;
        avMediaModel.isAudioOn = mediaModel.audioOn;
        avMediaModel.isVideoOn = mediaModel.videoOn;


        playingStreams.put(userId, avMediaModel);
        notifyPlayVideoSuccess(userId);
    }

    /**
     * Called from playAfterSubscribe with the TCP pull domain; it fills streamId, URL and
     * audio/video flags into the caller's model, and the caller stores it.
     */
    public final void playVideoTcp(String userId, LPResRoomMediaSubscribeResModel.LPMediaSubscribeResTCPModel tcpModel, LPAVMediaModel avMediaModel) {
        int streamId;
        final LPVideoView videoView = videoViews.get(userId);
        if (shouldSkipPlayVideo(userId, videoView)) {
            return;
        }
        closePlayStream(userId);

        LPMediaModel mediaModel = mediaModels.get(userId);

        if (mediaModel == null)
            return;

        View holderView = obtainRenderView(videoView, videoView.getPreferredViewType(), LPConstants.LPLinkType.TCP);

        int publishIndex = mediaModel.publishIndex;
        int videoOffset = videoOffsets.containsKey(userId) ? videoOffsets.get(userId) : 0;
        // The stream name uses the user id plus the video offset. Example: user 1000 at offset 8
        // uses "1008".
        String streamName = StreamUrlUtils.buildStreamName(String.valueOf(serverInfo.roomId), String.valueOf(Integer.parseInt(userId) + videoOffset), publishIndex);

        String avUrl = StreamUrlUtils.buildRtmpUrl(tcpModel.pull, streamName);

        // The engine flag is set before playing so later closes pick the same engine.
        if (playTcpWithIjk) {
            LiveSDK.USE_IJK_PULL_STREAM = true;
            streamId = playRtmp(userId, avUrl, false, videoView);
        } else {
            LiveSDK.USE_IJK_PULL_STREAM = false;
            streamId = livePlayer.playAVStart(avUrl, false, Integer.parseInt(userId), "", 0, holderView, videoOffset);
        }

        videoViews.put(userId, videoView);

        if (mediaModel.videoDefinitions != null && mediaModel.videoDefinitions.size() > videoOffset) {
            videoDefinitionMap.put(userId, mediaModel.videoDefinitions.get(videoOffset));
        }

        AliYunLogHelper.getInstance().addDebugLog("playVideoInternalTCP useIjk:" + LiveSDK.USE_IJK_PULL_STREAM + ", userId=" + userId + ",playUrl=" + avUrl);

        avMediaModel.streamId = streamId;

        avMediaModel.userPublishIndex = publishIndex;
        avMediaModel.playUrl = avUrl;
        avMediaModel.isAudioOn = mediaModel.audioOn;
        avMediaModel.isVideoOn = mediaModel.videoOn;
    }

    /**
     * Plays subscribed UDP video into the caller's model. The RTP URL uses the subscribed address
     * unless a debug host is set and the user is not marked in debugRedirectMap.
     */
    public final void playVideoUdp(String userId, LPIpAddress address, LPAVMediaModel userStream) {

        LPVideoView videoView = videoViews.get(userId);

        if (shouldSkipPlayVideo(userId, videoView)) {
            return;
        }
        closePlayStream(userId);

        String url;

        LPMediaModel mediaModel = mediaModels.get(userId);

        if (mediaModel == null)
            return;
        LPIpAddress ipAddress = mediaModel.publishServer;
        int offset = 0;

        LiveSDK.USE_IJK_PULL_STREAM = false;
        // The override writes into the response's address object, so the debug host also lands in
        // the caller's tag and IP fields set in playAfterSubscribe.
        if (TextUtils.isEmpty(debugRedirectMap.get(userId)) && debugLinkMessage != null) {
            address.ipAddr = debugLinkMessage.host;
            address.port = debugLinkMessage.port;
            LPLogger.d("******LPPlayerImpl", "playVideoInternalUDP : debug");
        } else {
            debugRedirectMap.remove(userId);
        }

        String pubIp = ipAddress.ipAddr;
        int pubPort = ipAddress.port;

        AliYunLogHelper.getInstance().addDebugLog("playVideoInternalUDP : ip " + pubIp + " : port " + pubPort);

        View videoHolderView = obtainRenderView(videoView, videoView.getPreferredViewType(), LPConstants.LPLinkType.UDP);

        url = StreamUrlUtils.buildRtpUrl(address.ipAddr, address.port);
        int streamId;
        if (videoOffsets.containsKey(userId)) {
            offset = videoOffsets.get(userId);
        }

        AliYunLogHelper.getInstance().addDebugLog("playVideoInternalUDP userId:" + userId + ", avUrl:" + url + " : " + pubIp);
        // livePlayer gets the publish server IP and port alongside the downlink URL, plus the
        // stored offset (0 if none).
        streamId = livePlayer.playAVStart(url, false, Integer.parseInt(userId), pubIp, pubPort, videoHolderView, offset);
        if (mediaModel.videoDefinitions != null && mediaModel.videoDefinitions.size() > offset) {
            videoDefinitionMap.put(userId, mediaModel.videoDefinitions.get(offset));
        }

        videoViews.put(userId, videoView);

        userStream.streamId = streamId;
        userStream.userPublishIndex = mediaModel.publishIndex;
        userStream.playUrl = url;
        userStream.isAudioOn = mediaModel.audioOn;
        userStream.isVideoOn = mediaModel.videoOn;
    }

    /**
     * Debug variant of UDP audio: plays RTP from newIp:newPort while giving livePlayer the publish
     * server address, then stores the stream and reports success.
     */
    public final void switchUdpAudio(String userId, String newIp, int newPort) {
        if (shouldSkipPlayAudio(userId)) {
            return;
        }
        LPMediaModel mediaModel = mediaModels.get(userId);

        if (mediaModel == null) {
            return;
        }

        LPConstants.LPLinkType linkType = resolveLinkType(mediaModel.link_type);
        int publishIndex = mediaModel.publishIndex;

        LPIpAddress address = mediaModel.publishServer;

        String oldIp = address.ipAddr;
        int oldPort = address.port;

        String avUrl;

        LPSwitchModel lpSwitchModel = new LPSwitchModel();
        lpSwitchModel.tcpIndex = -1;
        lpSwitchModel.udpIndex = findDownLinkIndex(address.ipAddr, serverInfo.downLinkServerList);

        switchModels.put(userId, lpSwitchModel);

        AliYunLogHelper.getInstance().addDebugLog("switchUPDAudio : " + newIp + " : publish.ipAdd " + oldIp);
        avUrl = StreamUrlUtils.buildRtpUrl(newIp, newPort);
        // The final null means no render view, since this stream is audio-only.
        int streamId = livePlayer.playAV(avUrl, true, Integer.parseInt(userId), oldIp, oldPort, null);

        LPAVMediaModel avMediaModel = new LPAVMediaModel();
        avMediaModel.streamId = streamId;
        avMediaModel.userLinkType = linkType;
        avMediaModel.mediaType = LPConstants.LPMediaType.Audio;
        avMediaModel.userPublishIndex = publishIndex;
        avMediaModel.userIpAddr = oldIp;
        avMediaModel.tag = !TextUtils.isEmpty(getStreamTag(userId)) ? getStreamTag(userId) : newIp;
        avMediaModel.userPort = oldPort;
        avMediaModel.playUrl = avUrl;

        playingStreams.put(userId, avMediaModel);
        notifyPlayAudioSuccess(userId);
    }

    public final int findDownLinkIndex(String ip, ArrayList<LPIpAddress> list) {

        return 0;

    }

    /**
     * Returns the map key, not the position, of the CDN whose push domain equals url, and 0 when
     * there is no match or no table.
     */
    public final int findCdnIndex(String url, TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnLists) {
        if (cdnLists == null || cdnLists.size() <= 0)
            return 0;
        for (Map.Entry<Integer, LPLoginModel.LPNetworkCDN> entry : cdnLists.entrySet()) {
            if (url.equals(entry.getValue().push)) {
                return entry.getKey();
            }
        }

        return 0;
    }

    /**
     * Picks the next CDN push domain for TCP failover. With no switch model it starts at 0;
     * otherwise it pre-increments tcpIndex, which the UDP paths set to -1, so the first TCP switch
     * uses 0.
     */
    public final String nextCdnPushUrl(String userId) {
        TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnList = serverInfo.cdnDomains;
        int tcpIndex = 0;
        if (switchModels.get(userId) == null) {
            tcpIndex = 0;
        } else {
            LPSwitchModel lpSwitchModel = switchModels.get(userId);
            tcpIndex = ++lpSwitchModel.tcpIndex;
            lpSwitchModel.tcpIndex = tcpIndex;

        }
        String url = "";
        // tcpIndex is stored without the modulo and wrapped here. Example: 3 CDNs and a stored
        // index of 4 give position 1, walked in ascending key order.
        tcpIndex = tcpIndex % cdnList.size();

        int i = 0;

        for (Map.Entry<Integer, LPLoginModel.LPNetworkCDN> entry : cdnList.entrySet()) {
            if (i == tcpIndex) {
                url = entry.getValue().push;
                break;
            }
            ++i;
        }

        return url;
    }

    /**
     * Plays subscribed UDP audio into the caller's model, with the same debug override and
     * redirect rules as playVideoUdp.
     */
    public final void playAudioUdp(String userId, LPIpAddress address, LPAVMediaModel userStream) {

        if (shouldSkipPlayAudio(userId)) {
            return;
        }

        String url;

        LiveSDK.USE_IJK_PULL_STREAM = false;
        // A debug host replaces the subscribed address unless the user was marked in
        // debugRedirectMap by a disconnect; the mark is used once and then removed.
        if (TextUtils.isEmpty(debugRedirectMap.get(userId)) && debugLinkMessage != null) {
            address.ipAddr = debugLinkMessage.host;
            address.port = debugLinkMessage.port;
            LPLogger.d("******LPPlayerImpl", "playAudioInternalUDP : debug");
        } else {
            debugRedirectMap.remove(userId);
        }

        url = StreamUrlUtils.buildRtpUrl(address.ipAddr, address.port);

        LPIpAddress ipAddress = mediaModels.get(userId).publishServer;
        String ip = ipAddress.ipAddr;
        int port = ipAddress.port;

        AliYunLogHelper.getInstance().addDebugLog("playAudioInternalUDP : " + url + " : " + ip);
        int playId = livePlayer.playAV(url, true, Integer.parseInt(userId), ip, port, null);

        userStream.streamId = playId;
        userStream.userPublishIndex = mediaModels.get(userId).publishIndex;
        userStream.playUrl = url;
    }

    /**
     * Plays subscribed TCP audio from the response's pull domain, through rtmpEngine or livePlayer
     * according to playTcpWithIjk.
     */
    public final void playAudioTcp(String userId, LPResRoomMediaSubscribeResModel.LPMediaSubscribeResTCPModel tcpModel, LPAVMediaModel userStream) {
        if (shouldSkipPlayAudio(userId)) {
            return;
        }

        int playId;
        int publishIndex = mediaModels.get(userId).publishIndex;

        String streamName = StreamUrlUtils.buildStreamName(String.valueOf(serverInfo.roomId), userId, publishIndex);

        String pullUrl = tcpModel.pull;

        String avUrl = StreamUrlUtils.buildRtmpUrl(pullUrl, streamName);

        if (playTcpWithIjk) {
            LiveSDK.USE_IJK_PULL_STREAM = true;
            playId = playRtmp(userId, avUrl, true, null);
        } else {
            LiveSDK.USE_IJK_PULL_STREAM = false;
            playId = livePlayer.playAV(avUrl, true, Integer.parseInt(userId), "", 0, null);
        }

        AliYunLogHelper.getInstance().addDebugLog("playAudioInternalTCP useIJK:" + LiveSDK.USE_IJK_PULL_STREAM + ", url:" + avUrl);

        userStream.streamId = playId;
        userStream.userPublishIndex = mediaModels.get(userId).publishIndex;
        userStream.playUrl = avUrl;
    }

    /**
     * Direct audio playback for users without a session, or as a fallback after a failed
     * subscribe. Stores a new stream model and announces success.
     */
    public final void playAudioStream(String userId) {

        if (shouldSkipPlayAudio(userId)) {
            return;
        }
        LPMediaModel mediaModel = mediaModels.get(userId);

        if (mediaModel == null) {
            return;
        }

        LPConstants.LPLinkType linkType = resolveLinkType(mediaModel.link_type);

        int publishIndex = mediaModel.publishIndex;

        LPIpAddress address = mediaModel.publishServer;

        String ip = address.ipAddr;
        int port = address.port;

        // A UDP publisher reached over TCP is pulled from the first CDN's push domain, which
        // buildPlayUrl turns into a pull domain.
        if (linkType == LPConstants.LPLinkType.TCP) {
            if (mediaModel.link_type == LPConstants.LPLinkType.UDP) {
                String url = serverInfo.cdnDomains.firstEntry().getValue().push;
                if (!TextUtils.isEmpty(url)) {
                    ip = url;
                }
            }

            LPSwitchModel lpSwitchModel = new LPSwitchModel();
            lpSwitchModel.tcpIndex = findCdnIndex(ip, serverInfo.cdnDomains);
            lpSwitchModel.udpIndex = -1;

            switchModels.put(userId, lpSwitchModel);
        } else if (linkType == LPConstants.LPLinkType.UDP) {
            LPSwitchModel lpSwitchModel = new LPSwitchModel();
            lpSwitchModel.tcpIndex = -1;
            lpSwitchModel.udpIndex = findDownLinkIndex(ip, serverInfo.downLinkServerList);

            switchModels.put(userId, lpSwitchModel);

        }
        String avUrl = buildPlayUrl(linkType, userId, publishIndex, ip);
        AliYunLogHelper.getInstance().addDebugLog("playAudioInternal useIJK:" + LiveSDK.USE_IJK_PULL_STREAM + ", AVUrl=" + avUrl + " : ipAddr " + ip);
        // TCP plays through rtmpEngine with IJK, otherwise through livePlayer without a server
        // address; UDP passes the publish IP and port.
        int streamId = linkType == LPConstants.LPLinkType.TCP ? playTcpWithIjk ? playRtmp(userId, avUrl, true, null) : livePlayer.playAV(avUrl, true,
                Integer.parseInt(userId), "", 0, null)
                : livePlayer.playAV(avUrl, true,
                Integer.parseInt(userId), ip, port, null);

        LPAVMediaModel avMediaModel = new LPAVMediaModel();
        avMediaModel.streamId = streamId;
        avMediaModel.userLinkType = linkType;
        avMediaModel.mediaType = LPConstants.LPMediaType.Audio;
        avMediaModel.userPublishIndex = publishIndex;
        avMediaModel.userIpAddr = ip;
        avMediaModel.tag = !TextUtils.isEmpty(getStreamTag(userId)) ? getStreamTag(userId) : ip;
        avMediaModel.userPort = port;
        avMediaModel.playUrl = avUrl;
        playingStreams.put(userId, avMediaModel);
        notifyPlayAudioSuccess(userId);
    }

    /**
     * Direct video playback at a given offset. Routing, URL building and bookkeeping match
     * playAudioStream, with a render view and an offset-shifted stream name.
     */
    public final void playVideoAtOffset(String userId, final LPVideoView videoView, int offset) {
        if (shouldSkipPlayVideo(userId, videoView)) {
            return;
        }
        closePlayStream(userId);

        LPMediaModel mediaModel = mediaModels.get(userId);
        LPConstants.LPLinkType linkType = resolveLinkType(mediaModel.link_type);
        int publishIndex = mediaModel.publishIndex;
        LPIpAddress address = mediaModel.publishServer;
        String ip = address.ipAddr;
        int port = address.port;

        View holderView = obtainRenderView(videoView, videoView.getPreferredViewType(), linkType);

        if (linkType == LPConstants.LPLinkType.TCP) {
            if (mediaModel.link_type == LPConstants.LPLinkType.UDP) {
                String url = serverInfo.cdnDomains.firstEntry().getValue().push;
                if (!TextUtils.isEmpty(url)) {
                    ip = url;
                }
            }

            LPSwitchModel lpSwitchModel = new LPSwitchModel();
            lpSwitchModel.tcpIndex = findCdnIndex(ip, serverInfo.cdnDomains);
            lpSwitchModel.udpIndex = -1;

            switchModels.put(userId, lpSwitchModel);
        } else if (linkType == LPConstants.LPLinkType.UDP) {
            LPSwitchModel lpSwitchModel = new LPSwitchModel();
            lpSwitchModel.tcpIndex = -1;
            lpSwitchModel.udpIndex = findDownLinkIndex(ip, serverInfo.downLinkServerList);

            switchModels.put(userId, lpSwitchModel);

        }


        // Example: user 1000 at offset 9 builds its URL from "1009", while the player is still
        // keyed by 1000.
        int newUserId = Integer.parseInt(userId) + offset;
        String url = buildPlayUrl(linkType, String.valueOf(newUserId), publishIndex, ip);
        AliYunLogHelper.getInstance().addDebugLog("playVideoInternal userId:" + userId + ", useIJK:" + LiveSDK.USE_IJK_PULL_STREAM + ", avUrl:" + url + " : ipAddr " + ip);
        int streamId;
        // The IJK path returns the parsed user id as the stream id; the native path also receives
        // the offset.
        if (playTcpWithIjk && linkType == LPConstants.LPLinkType.TCP) {

            streamId = playRtmp(userId, url, false, videoView);
        } else {
            streamId = livePlayer.playAVStart(url, false, Integer.parseInt(userId), ip, port, holderView, offset);
        }
        if (mediaModel.videoDefinitions != null && !mediaModel.videoDefinitions.isEmpty() && mediaModel.videoDefinitions.size() > offset)
            videoDefinitionMap.put(userId, mediaModel.videoDefinitions.get(offset));

        videoViews.put(userId, videoView);

        LPAVMediaModel avMediaModel = new LPAVMediaModel();
        avMediaModel.streamId = streamId;
        avMediaModel.userLinkType = linkType;
        avMediaModel.mediaType = LPConstants.LPMediaType.Video;
        avMediaModel.userPublishIndex = publishIndex;
        avMediaModel.userIpAddr = ip;
        avMediaModel.tag = TextUtils.isEmpty(getStreamTag(userId)) ? ip : getStreamTag(userId);
        avMediaModel.userPort = port;
        avMediaModel.playUrl = url;
        avMediaModel.videoOffset = offset;
        avMediaModel.isAudioOn = mediaModel.audioOn;
        avMediaModel.isVideoOn = mediaModel.videoOn;
        playingStreams.put(userId, avMediaModel);
        notifyPlayVideoSuccess(userId);
    }

    /**
     * Closes the current stream on the engine named by the global flag, then resubscribes as a
     * retry and plays when the reply arrives; the old entry stays in playingStreams until then.
     */
    public final void switchToUdp(String userId, boolean isAudioOnly) {

        AliYunLogHelper.getInstance().addDebugLog("switchUdp");

        LPAVMediaModel avMediaModel = playingStreams.get(userId);

        if (avMediaModel != null) {
            if (LiveSDK.USE_IJK_PULL_STREAM) {
                closeRtmpStream(userId);
            } else {
                livePlayer.playAVClose(avMediaModel.streamId);
            }

        }

        if (mediaModels.get(userId) == null)
            return;

        // The media type comes from the caller, which decides it from the stream that just failed.
        if (isAudioOnly) {
            subscribeMedia(userId, LPConstants.LPMediaType.Audio, null, true);
        } else {
            subscribeMedia(userId, LPConstants.LPMediaType.Video, null, true);
        }
    }


    /**
     * TCP failover: closes the current stream, moves to the next CDN push domain, replays the same
     * media type, and stores a fresh model without a play URL.
     */
    public final void switchToTcp(String userId, boolean isAudioOnly) {

        int streamId;
        LPAVMediaModel avMediaModel = playingStreams.get(userId);

        if (avMediaModel != null) {
            if (LiveSDK.USE_IJK_PULL_STREAM) {
                closeRtmpStream(userId);
            } else {
                livePlayer.playAVClose(avMediaModel.streamId);
            }

        }


        LPMediaModel mediaModel = mediaModels.get(userId);
        if (mediaModel == null)
            return;


        LPConstants.LPLinkType linkType = resolveLinkType(mediaModel.link_type);

        int publishIndex = mediaModel.publishIndex;

        // Each call advances this user's CDN rotation, so repeated failovers cycle through every
        // domain in key order.
        String streamIp = nextCdnPushUrl(userId);

        String url = streamIp;


        int mediaModelPort = mediaModel.publishServer.port;


        String avUrl = buildPlayUrl(linkType, userId, publishIndex, url);

        if (playTcpWithIjk) {
            streamId = playRtmp(userId, avUrl, isAudioOnly, null);
        } else {
            streamId = livePlayer.playAV(avUrl, isAudioOnly,
                    Integer.parseInt(userId), streamIp, mediaModelPort);
        }
        AliYunLogHelper.getInstance().addDebugLog("switch tcp play useIJK:" + LiveSDK.USE_IJK_PULL_STREAM + ", avUrl:" + avUrl);


        LPAVMediaModel mediaModel1 = new LPAVMediaModel();
        mediaModel1.streamId = streamId;
        mediaModel1.userLinkType = linkType;

        if (isAudioOnly) {
            mediaModel1.mediaType = LPConstants.LPMediaType.Audio;
        } else {
            mediaModel1.mediaType = LPConstants.LPMediaType.Video;
        }

        mediaModel1.userPublishIndex = publishIndex;
        mediaModel1.userIpAddr = streamIp;
        mediaModel1.tag = !TextUtils.isEmpty(getStreamTag(userId)) ? getStreamTag(userId) : streamIp;
        mediaModel1.userPort = mediaModelPort;

        playingStreams.put(userId, mediaModel1);
        // Success is announced only when playerListeners exists; the new stream is already stored
        // either way.
        if (playerListeners == null) return;
        if (isAudioOnly) {
            notifyPlayAudioSuccess(userId);
        } else {
            notifyPlayVideoSuccess(userId);
        }
    }
}
