/*
 * Manages the downstream side of an RTC room. For each stream id (a user id, an underscore, then a
 * session type) it keeps a small state machine that decides when to subscribe, render, mute or
 * unsubscribe remote streams on the RTC engine, and it plays RTMP/FLV streams for cloud videos and
 * for the shared id "-1". User requests from playVideo, playAudio and playAVClose that arrive
 * while a stream is unpublished or mid-subscribe are parked in that stream's action queue through
 * enqueueAction; engine callbacks then update the status and drain one action with
 * handleNextAction. The "-1" id plays either the warm-up video list before class or a mixed stream
 * whose URL comes from CDN data, with cdnIndex choosing the CDN. Video-size events pass through a
 * subject to the main thread to size watermarks, and subclasses decide how media models are
 * converted, prepared and judged ready.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.blive.bean.MixSteamAddressBean;
import com.baijiayun.blive.bean.StreamCDNInfo;
import com.baijiayun.blive.bean.StreamResolution;
import com.baijiayun.blive.context.BLiveDef;
import com.baijiayun.blive.player.MediaPlayer;
import com.baijiayun.blive.player.SurfaceRenderView;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPVideoSizeModel;
import com.baijiayun.livecore.models.LPWarmingUpVideoModel;
import com.baijiayun.livecore.models.broadcast.LPPlayCloudVideoModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPMediaIdUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;
import com.baijiayun.livecore.wrapper.model.LPRTCDownStreamStatus;
import com.baijiayun.livecore.wrapper.model.LPRTCStreamModel;
import com.baijiayun.livecore.wrapper.model.LPRTCUserAction;
import com.baijiayun.livecore.wrapper.model.LPRtmpStreamModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RTC 拉流播放器的公共基类
 */
abstract class LPRTCPlayerBase extends LPPlayerBase {

    public static final int DEFAULT_RETRY_LIMIT = 5;
    public final String logTag = LPRTCPlayerBase.class.getSimpleName();
    public final Handler mainHandler = new Handler();
    public BJYRtcEngine rtcEngine;
    /**
     * Engine canvases keyed by stream id; each one is disposed when startEnginePlayVideo replaces
     * it, or when it is removed on unpublish, unsubscribe or leaveRoom.
     */
    public final ConcurrentHashMap<String, BJYRtcEngine.BJYVideoCanvas> videoCanvases;
    /**
     * Filled in onSubscribeResult and keyed by the callback's raw uid, not by the underscore
     * stream id used by the other maps; getChmUserStream hands out this same map.
     */
    public final ConcurrentHashMap<String, LPAVMediaModel> userStreams;
    public final ConcurrentHashMap<String, Integer> videoDefinitions;
    /**
     * Per-stream state keyed by stream id: subscribe status, queued user actions, mute flags and
     * playing flags. A play request can create an entry before the stream is published, and that
     * entry then holds only queued actions.
     */
    public ConcurrentHashMap<String, LPRTCStreamModel> streamModels;
    /**
     * Last cloud-video message per id ending in _4, replaced on each onPlayCloudVideoModel call;
     * unlike the maps above it is a plain HashMap.
     */
    public final HashMap<String, LPRtmpStreamModel> rtmpStreamModels;
    /**
     * Empty for original resolution, otherwise "_640x480" or "_640x360" from setCDNResolution. It
     * is appended to the RTMP mix URL, and when non-empty it also selects the High4x3 or High16x9
     * BLive entry instead of Raw.
     */
    public String cdnResolutionSuffix = "";
    public List<StreamResolution> streamResolutions = new ArrayList<>();
    public final PublishSubject<LPVideoSizeModel> videoSizeSubject;
    public Disposable videoSizeSubscription;
    public final Subject<Integer> cdnCountSubject;
    /**
     * Raw CDN counter. Every read takes it modulo a CDN count, so advancePlayback can keep
     * incrementing it; for example, cdnIndex 7 with 3 CDNs selects index 1.
     */
    public int cdnIndex = 0;
    /**
     * Set by buildMixStreamUrl(true) when BLive is on but no resolution list has arrived, so that
     * onMixStreamAddressReceived restarts "-1" later. Cleared by closeRtmpStream,
     * stopRtmpStream("-1") and resetStreamResolutions.
     */
    public boolean mixStreamPending;

    /**
     * The video-size subscription starts here, so size events are handled from construction until
     * release disposes it; setWebrtcEngine can swap the engine later.
     */
    public LPRTCPlayerBase(BJYRtcEngine rtcEngine, LPSDKContext sdkContext) {
        super(sdkContext);
        this.rtcEngine = rtcEngine;
        streamModels = new ConcurrentHashMap<>();
        videoCanvases = new ConcurrentHashMap<>();
        userStreams = new ConcurrentHashMap<>();
        videoDefinitions = new ConcurrentHashMap<>();
        rtmpStreamModels = new HashMap<>();
        videoSizeSubject = PublishSubject.create();
        cdnCountSubject = PublishSubject.create();
        subscribeVideoSizeChange();
    }

    /**
     * View last used for "-1". It is remembered even when no URL is ready, so switching CDN,
     * advancing, restarting warm-up or receiving the mix address can restart playback into it.
     */
    public LPVideoView placeholderView;
    public boolean placeholderAudioOnly;
    /**
     * Set once startPlaceholderVideo starts either the warm-up list or the mixed stream on "-1".
     * While it is true, onMediaModelChanged skips prepareMediaPlayback.
     */
    public boolean isWarmingUpPlaying;

    public abstract LPMediaModel convertMediaModel(LPMediaModel mediaModel);

    public abstract void prepareMediaPlayback(LPMediaModel mediaModel);

    public abstract boolean isMediaReady(LPMediaModel mediaModel);

    /**
     * Looks the model up again by id, so an id not held in mediaModels is dropped silently;
     * otherwise the converted model goes to the media subject.
     */
    public void notifyMediaPublish(String mediaId) {
        LPLogger.d(logTag, "notifyMediaPublish " + mediaId);
        LPMediaModel lpMediaModel = mediaModels.get(mediaId);
        if (lpMediaModel == null) {
            return;
        }
        sdkContext.getMediaVM().getMediaSubject().onNext(convertMediaModel(lpMediaModel));
    }

    @Override
    public void onMediaModelChanged(LPMediaModel mediaModel) {
        // Media-type sources are prepared only while "-1" is not playing, but readiness is checked
        // either way. A ready model with both audio and video off is published directly even if it
        // is not stored; an active one goes through notifyMediaPublish and is published only if
        // stored.
        if (mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.Media && !isWarmingUpPlaying) {
            prepareMediaPlayback(mediaModel);
        }
        if (isMediaReady(mediaModel)) {
            if (!mediaModel.videoOn && !mediaModel.audioOn) {
                sdkContext.getMediaVM().getMediaSubject().onNext(convertMediaModel(mediaModel));
            } else {
                notifyMediaPublish(mediaModel.getMediaId());
            }
        }
    }

    /**
     * Forwards peerId first and passes code as the second argument, which onPublishResult reads as
     * the user type.
     */
    public void notifyPublishResult(int code, String peerId) {
        onPublishResult(peerId, code);
    }

    public void notifyUnPublishResult(int code, String peerId) {
        onUnPublishResult(peerId, code);
    }

    public void notifyRemoteVideoAvailable(String uid, int userType, boolean available) {
        onRemoteVideoAvailable(uid, userType, available);
    }

    /**
     * Removes the whole stream model, so actions queued and mute flags recorded for this stream
     * are forgotten and a later play request starts a fresh model; the stream's canvas is disposed
     * as well.
     */
    public void onUnPublishResult(String uid, int userType) {
        AliYunLogHelper.getInstance().addDebugLog(logTag, "onUnPublishResult......uid=" + uid + "_" + userType);
        String mapKey = toRtmpStreamId(uid, userType);
        streamModels.remove(mapKey);
        BJYRtcEngine.BJYVideoCanvas canvas = videoCanvases.remove(mapKey);
        if (canvas != null) {
            canvas.dispose();
        }
    }

    public void onPublishResult(String uid, int userType) {
        AliYunLogHelper.getInstance().addDebugLog(logTag, "onPublishResult......uid=" + uid + "_" + userType);
        // A stream that is still subscribed but whose video or audio stopped playing is replayed
        // directly rather than reset to PUBLISHED. Video is checked first and wins when both
        // apply.
        if (canResumeVideo(toRtmpStreamId(uid, userType))) {//如果看过视频
            playVideo(toRtmpStreamId(uid, userType), videoViews.get(toRtmpStreamId(uid, userType)));
            AliYunLogHelper.getInstance().addDebugLog(logTag, "onPublishResult resumePlayVideo......uid=" + uid + "_" + userType);
            return;
        }
        if (canResumeAudio(toRtmpStreamId(uid, userType))) {//如果听过声音
            AliYunLogHelper.getInstance().addDebugLog(logTag, "onPublishResult resumePlayAudio......uid=" + uid + "_" + userType);
            playAudio(toRtmpStreamId(uid, userType));
            return;
        }
        String rtmpUId = toRtmpStreamId(uid, userType);
        LPRTCStreamModel streamingModel = streamModels.get(rtmpUId);
        if (streamingModel == null) {
            streamingModel = new LPRTCStreamModel();
        }
        // A subscribed stream keeps its status; any other status, including a new model, becomes
        // PUBLISHED and one queued action runs. For example, a playVideo made before publish left
        // [PLAY_VIDEO] queued, and that action now triggers the subscribe.
        if (streamingModel.status == LPRTCDownStreamStatus.SUBSCRIBED) {
            LPLogger.d(logTag, "onPublishResult already subscribed uid=" + uid + "_" + userType);
            return;
        }
        streamingModel.status = LPRTCDownStreamStatus.PUBLISHED;
        streamModels.put(rtmpUId, streamingModel);
        handleNextAction(toRtmpStreamId(uid, userType));
    }

    /**
     * 根据 mediaId 得到引擎中的流 id：去掉 sessionType 后缀，
     * sessionType 为 1、3、5 时末位换成 1
     *
     * @param uid mediaId
     * @return 引擎中的流 id
     */
    public String toEngineStreamId(String uid) {
        // For example, "12345_3" has session type 3, is cut to "12345", and its last character is
        // replaced to give "12341"; "12345_2" gives "12345"; an id without an underscore has type
        // 0 and comes back unchanged.
        int sessionType = getSessionType(uid);
        if (uid.contains("_")) {
            uid = uid.substring(0, uid.indexOf("_"));
        }
        if (sessionType != 1 && sessionType != 3 && sessionType != 5) {
            return uid;
        }
        return uid.substring(0, uid.length() - 1).concat("1");
    }

    /**
     * Everything after the first underscore is parsed as an int, so "7_4" gives 4 and an id with
     * no underscore gives 0. A suffix that is not a plain integer, as in "a_b_2", makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getSessionType(String uid) {
        if (uid.contains("_")) {
            return Integer.parseInt(uid.substring(uid.indexOf("_") + 1));
        }
        return 0;
    }

    /**
     * The address is stored for every callback, but the status changes only for a stream that
     * already has a model.
     */
    public void onSubscribeResult(String uid, int userType, String userIpAddr) {
        AliYunLogHelper.getInstance().addDebugLog(logTag, "onSubscribeResult......uid=" + uid + "_" + userType + " serverAddress:" + userIpAddr);
        String monitorIP = userIpAddr;
        LPAVMediaModel userStream = new LPAVMediaModel();
        userStream.tag = userIpAddr;
        userStream.userIpAddr = monitorIP;
        userStream.playUrl = monitorIP;
        userStreams.put(uid, userStream);

        String steamFlag = toRtmpStreamId(uid, userType);

        LPRTCStreamModel streamingModel = streamModels.get(steamFlag);
        if (streamingModel == null) {
            return;
        }
        streamingModel.status = LPRTCDownStreamStatus.SUBSCRIBED;
        // For webRTCType 1 the queue is not drained here; only a PLAY_CLOSE at its head is acted
        // on, unsubscribing at once. Other engine types run the next queued action, which usually
        // calls playVideo again and now finds the stream SUBSCRIBED.
        if (sdkContext.getRoomInfo().webRTCType == 1) {
            // 按记录的静音状态同步音视频
            rtcEngine.muteRemoteAudio(toEngineStreamId(steamFlag), streamingModel.muteAudio, getSessionType(steamFlag));
            rtcEngine.muteRemoteVideo(toEngineStreamId(steamFlag), streamingModel.muteVideo, getSessionType(steamFlag));
            if (streamingModel.actionQueue.peek() == LPRTCUserAction.PLAY_CLOSE) {
                streamingModel.actionQueue.poll();
                rtcEngine.unsubscribe(uid, userType);
                streamingModel.status = LPRTCDownStreamStatus.UNSUBSCRIBING;
            }
        } else {
            handleNextAction(steamFlag);
        }
    }

    /**
     * Turning UNSUBSCRIBING back into PUBLISHED lets a play that was queued during the unsubscribe
     * subscribe again when handleNextAction runs it below.
     */
    public void onUnsubscribeResult(String uid, int userType) {
        AliYunLogHelper.getInstance().addDebugLog(logTag, "onUnsubscribeResult......uid=" + uid + "_" + userType);

        String streamId = toRtmpStreamId(uid, userType);
        LPRTCStreamModel streamModel = streamModels.get(streamId);
        if (streamModel == null) {
            return;
        }
        if (streamModel.status == LPRTCDownStreamStatus.UNSUBSCRIBING) {
            streamModel.status = LPRTCDownStreamStatus.PUBLISHED;
        }
        BJYRtcEngine.BJYVideoCanvas canvas = videoCanvases.remove(streamId);
        if (canvas != null) {
            canvas.dispose();
        }
        handleNextAction(streamId);
    }

    /**
     * Stores publisher availability, which doPlayVideo checks before rendering a subscribed
     * stream. When video becomes available and PLAY_VIDEO heads the queue, that action runs now;
     * when video goes away, the stream is marked as not playing so canResumeVideo can later replay
     * it.
     */
    public void onRemoteVideoAvailable(String uid, int userType, boolean available) {

        String rtmpStreamId = toRtmpStreamId(uid, userType);
        LPRTCStreamModel streamModel = streamModels.get(rtmpStreamId);
        if (streamModel == null) {
            AliYunLogHelper.getInstance().addDebugLog(logTag, "onRemoteVideoAvailable......uid=" + uid + "_" + userType + ", 没有对应的streamingModel return了");
            return;
        }
        streamModel.publisherVideoAvailable = available;

        LPLogger.d(logTag, "onRemoteVideoAvailable......uid=" + uid + "_" + userType + ", available=" + available);
        if (available) {
            LPRTCStreamModel targetStreamModel = streamModels.get(rtmpStreamId);
            if (targetStreamModel != null && targetStreamModel.actionQueue.peek() == LPRTCUserAction.PLAY_VIDEO) {
                handleNextAction(rtmpStreamId);
            }
        } else {
            streamModel.isVideoPlaying = false;
        }
    }

    /**
     * Same pattern for audio: availability is stored, a PLAY_AUDIO at the head of the queue runs
     * once audio is available, and loss of audio clears isAudioPlaying.
     */
    public void onRemoteAudioAvailable(String uid, int userType, boolean available) {
        AliYunLogHelper.getInstance().addDebugLog(logTag, "onRemoteAudioAvailable......uid=" + uid + "_" + userType + ", available=" + available);
        String rtmpStreamId = toRtmpStreamId(uid, userType);
        LPRTCStreamModel streamModel = streamModels.get(rtmpStreamId);
        if (streamModel == null) {
            return;
        }
        streamModel.publisherAudioAvailable = available;

        if (available) {
            LPRTCStreamModel streamingModel1 = streamModels.get(rtmpStreamId);
            if (streamingModel1 != null && streamingModel1.actionQueue.peek() == LPRTCUserAction.PLAY_AUDIO) {
                handleNextAction(rtmpStreamId);
            }
        } else {
            streamModel.isAudioPlaying = false;
        }

    }

    /**
     * Empty ids are dropped. Other ids go to videoSizeSubject, whose observable drops consecutive
     * duplicates before handleVideoSize runs on the main thread.
     */
    public void onVideoSizeChange(String uid, int userType, int width, int height) {
        if (TextUtils.isEmpty(uid))
            return;
        videoSizeSubject.onNext(new LPVideoSizeModel(uid, userType, width, height));
    }

    /**
     * Only CONNECTED and FAILED are forwarded, as true and false; every other engine state is
     * ignored.
     */
    public void onStreamStateChanged(String uid, int userType, BJYRtcCommon.BJYStreamState streamState) {
        String rtmpStreamId = toRtmpStreamId(uid, userType);
        boolean state = false;
        if (streamState == BJYRtcCommon.BJYStreamState.CONNECTED) {
            state = true;
        } else if (streamState == BJYRtcCommon.BJYStreamState.FAILED) {
            state = false;
        } else {//将其他所有的状态过滤
            return;
        }
        notifyStreamConnectionChange(rtmpStreamId, state);
    }

    public void onFirstFrame(String uid, int userType) {
        handleFirstFrame(uid, userType);
    }

    /**
     * The "-1" id is reported as it is, without a session-type suffix; every other id is first
     * mapped to a stream id.
     */
    public void handleFirstFrame(String uid, int userType) {
        if ("-1".equals(uid)) {
            notifyReadyToPlay("-1");
            return;
        }
        LPLogger.d(logTag, "onFirstFrameAvailable uid=" + uid + ", sessionType=" + userType);
        String rtmpStreamId = toRtmpStreamId(uid, userType);
        notifyReadyToPlay(rtmpStreamId);
        // For session type 4, the suffix given to cloud-video ids, the stored message decides what
        // happens next. Status 2 pauses playback 2000 ms after the first frame. Status 1 with a
        // positive position seeks there, converting seconds to milliseconds, so 42 becomes 42000.
        if (getSessionType(rtmpStreamId) == 4) {
            LPRtmpStreamModel rtmpStreamModel = rtmpStreamModels.get(rtmpStreamId);
            if (rtmpStreamModel != null) {
                if (rtmpStreamModel.status == 2) {
                    mainHandler.postDelayed(() -> pauseRtmpPlayback(rtmpStreamId), 2000L);
                }
                if (rtmpStreamModel.status == 1) {
                    if (rtmpStreamModel.currentTime > 0) {
                        rtmpEngine.seekTo(rtmpStreamId, rtmpStreamModel.currentTime * 1000);
                    }
                }
            }
        }
    }

    private void pauseRtmpPlayback(String uid) {
        rtmpEngine.pause(uid);
    }

    /**
     * Acts only on a media model already stored under fromId with suffix _4. Status 0 turns the
     * model off and removes it, unless the message was replayed from the broadcast cache, in which
     * case nothing is published. Any other status turns audio and video on, and the model goes to
     * the cloud-video subject.
     */
    public final void notifyPlayCloudVideo(LPPlayCloudVideoModel playCloudVideoModel) {
        LPLogger.d(logTag, "notifyPlayCloudVideoReceived..." + playCloudVideoModel.toString());
        String uid = playCloudVideoModel.fromId + "_4";
        LPMediaModel model = mediaModels.get(uid);
        if (model != null) {
            if (playCloudVideoModel.status == 0) {
                if (playCloudVideoModel.isFromBroadcastCache) {
                    return;
                }
                model.videoOn = false;
                model.audioOn = false;
                mediaModels.remove(uid);
            } else {
                model.videoOn = true;
                model.audioOn = true;
            }
            sdkContext.getMediaVM().getPlayCloudVideoPublishSubject().onNext(model);
        }
    }

    /**
     * Sizes are delivered on the Android main thread, where handleVideoSize touches views.
     */
    public final void subscribeVideoSizeChange() {
        videoSizeSubscription = getObservableOfVideoSizeChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleVideoSize);
    }

    /**
     * Looks for a view in this order: the placeholder view for "-1", then the view under the
     * derived stream id, then, if the raw id contains an underscore, the view under
     * getRealUserIdFromMediaId. If no view is found, the size is stored in videoSizes under the
     * last id tried so applyWaterMark can use it later; resizeWaterMark receives height before
     * width.
     */
    private void handleVideoSize(LPVideoSizeModel videoSizeModel) throws Exception {
        LPVideoView videoView = null;
        String mediaId = "-1";
        if ("-1".equals(videoSizeModel.userId)) {
            videoView = placeholderView;
        } else {
            mediaId = toRtmpStreamId(videoSizeModel.userId, videoSizeModel.sessionType);
            videoView = videoViews.get(mediaId);
        }
        if (videoView == null && videoSizeModel.userId.contains("_")) {
            mediaId = LPMediaIdUtils.getRealUserIdFromMediaId(videoSizeModel.userId);
            videoView = videoViews.get(mediaId);
        }
        if (videoView == null) {
            videoSizes.put(mediaId, videoSizeModel);
        } else {
            videoView.resizeWaterMark(videoSizeModel.height, videoSizeModel.width);
        }
    }

    /**
     * Only main and external camera sources get a watermark; other sources return before anything
     * is set. A size stored earlier by handleVideoSize is applied at once.
     */
    public final void applyWaterMark(String uid, LPVideoView videoView) {
        LPConstants.MediaSourceType mediaSourceType = LPMediaIdUtils.getMediaSourceType(uid);
        if (mediaSourceType != LPConstants.MediaSourceType.MainCamera
                && mediaSourceType != LPConstants.MediaSourceType.ExtCamera) {
            return;
        }
        videoView.setWaterMark(sdkContext.getPartnerConfig().waterMark);
        if (videoSizes.containsKey(uid)) {
            LPVideoSizeModel videoSizeModel = videoSizes.get(uid);
            if (videoSizeModel != null) {
                videoView.resizeWaterMark(videoSizeModel.height, videoSizeModel.width);
            }
        }
        if ("-1".equals(uid)) {
            videoView.setWaterMarkVisibility(View.VISIBLE);
            return;
        }
        // 只有主讲人的画面显示水印
        String mediaIdFromFakeUserId = LPMediaIdUtils.getMediaIdFromFakeUserId(uid);
        // The presenter parameter is compared with the original uid and with the mapped id cut
        // before its first underscore. For example, a mapped id "u1_0" matches a presenter "u1"; a
        // match shows the watermark and anything else hides it.
        String userId = mediaIdFromFakeUserId.contains("_")
                ? mediaIdFromFakeUserId.substring(0, mediaIdFromFakeUserId.indexOf("_")) : mediaIdFromFakeUserId;
        if (!TextUtils.equals((CharSequence) sdkContext.getGlobalVM().getSubjectObjectOfPresenter().getParameter(), uid)
                && !TextUtils.equals((CharSequence) sdkContext.getGlobalVM().getSubjectObjectOfPresenter().getParameter(), userId)) {
            videoView.setWaterMarkVisibility(View.INVISIBLE);
        } else {
            videoView.setWaterMarkVisibility(View.VISIBLE);
        }
    }

    @Override
    public Observable<LPVideoSizeModel> getObservableOfVideoSizeChange() {
        // distinctUntilChanged() drops only consecutive models equal by equals(). A size that
        // returns to an earlier value is delivered again.
        return videoSizeSubject.distinctUntilChanged();
    }

    /**
     * Never below 1, so the modulo in getCDNIndexOfMixStream cannot divide by zero. With BLive it
     * counts the received resolutions; otherwise it counts the configured CDN domains.
     */
    @Override
    public int getCDNCountOfMixStream() {
        if (sdkContext == null) return 1;
        if (sdkContext.enableBLive()) {
            return Math.max(streamResolutions.size(), 1);
        } else {
            return Math.max(sdkContext.getMasterInfo().cdnDomains.size(), 1);
        }
    }

    @Override
    public int getCDNIndexOfMixStream() {
        return cdnIndex % getCDNCountOfMixStream();
    }

    /**
     * The index is stored without a range check, and reads wrap it. Any "-1" playback is stopped
     * and restarted on the new CDN; if no URL is ready yet, only the view is remembered.
     */
    @Override
    public boolean switchCDNOfMixStream(int index) {
        if (sdkContext == null) return false;
        if (!sdkContext.getSpeakQueueVM().isSupportMixStreaming()) return false;
        this.cdnIndex = index;
        stopWarmingUpVideo();
        startPlaceholderVideo(placeholderView, placeholderAudioOnly);
        return true;
    }

    @Override
    @Deprecated
    public boolean switchUdpDownLinkServer() {
        return false;
    }

    @Override
    public boolean setLinkType(LPConstants.LPLinkType type) {
        return false;
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        return LPConstants.LPLinkType.UDP;
    }

    @Override
    public boolean setLinkTypeTcpWithCdn(String cdnDomain) {
        return false;
    }

    @Override
    public Flowable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return Flowable.empty();
    }

    @Override
    public Observable<Integer> getObservableOfCDNCountOfMixStream() {
        return cdnCountSubject;
    }

    /**
     * Mirrors the choice in buildMixStreamUrl. With BLive and known resolutions, it lists RTMP
     * URLs from the current resolution entry that match the quality: Raw when the suffix is empty,
     * otherwise High4x3 or High16x9 by the MCU ratio. Otherwise it lists every configured CDN
     * domain in map iteration order.
     */
    @Override
    public List<LPLoginModel.LPNetworkCDN> getCDNListOfMixStream() {
        if (sdkContext == null) {
            return new ArrayList<>();
        }
        if (sdkContext.enableBLive() && !streamResolutions.isEmpty()) {
            List<LPLoginModel.LPNetworkCDN> cdns = new ArrayList<>();
            StreamResolution streamResolution = streamResolutions.get(getCDNIndexOfMixStream());
            for (StreamCDNInfo cdnInfo : streamResolution.getCdnList()) {
                if (TextUtils.isEmpty(cdnResolutionSuffix)) {
                    if (cdnInfo.getResolution() == BLiveDef.BLiveResolution.Raw) {
                        LPLoginModel.LPNetworkCDN networkCDN = new LPLoginModel.LPNetworkCDN();
                        networkCDN.pull = cdnInfo.getRtmpUrl();
                        cdns.add(networkCDN);
                    }
                } else {
                    if (isMcuRatio4x3()) {
                        if (cdnInfo.getResolution() == BLiveDef.BLiveResolution.High4x3) {
                            LPLoginModel.LPNetworkCDN networkCDN = new LPLoginModel.LPNetworkCDN();
                            networkCDN.pull = cdnInfo.getRtmpUrl();
                            cdns.add(networkCDN);
                        }
                    } else {
                        if (cdnInfo.getResolution() == BLiveDef.BLiveResolution.High16x9) {
                            LPLoginModel.LPNetworkCDN networkCDN = new LPLoginModel.LPNetworkCDN();
                            networkCDN.pull = cdnInfo.getRtmpUrl();
                            cdns.add(networkCDN);
                        }
                    }
                }
            }
            return cdns;
        } else {
            List<LPLoginModel.LPNetworkCDN> cdns = new ArrayList<>();
            for (Map.Entry<Integer, LPLoginModel.LPNetworkCDN> cdn : sdkContext.getMasterInfo().cdnDomains.entrySet()) {
                cdns.add(cdn.getValue());
            }
            return cdns;
        }
    }

    /**
     * True only when the partner ratio is exactly "4x3"; every other value, including null, is
     * treated as 16:9.
     */
    public final boolean isMcuRatio4x3() {
        return TextUtils.equals(sdkContext.getPartnerConfig().mcuVideoRatio, "4x3");
    }

    /**
     * The "-1" id plays the placeholder stream with video; every other id goes through the RTC
     * state machine in doPlayVideo.
     */
    @Override
    public void playVideo(String uid, LPVideoView videoAttachedGLSV) {
        if (uid.equals("-1")) {
            startPlaceholderVideo(videoAttachedGLSV, false);
        } else {
            doPlayVideo(uid, videoAttachedGLSV);
        }
    }

    /**
     * The definition argument does not change playback; the call behaves like the two-argument
     * form.
     */
    @Override
    public void playVideo(String uid, LPVideoView videoAttachedGLSV, LPConstants.VideoDefinition definition) {
        playVideo(uid, videoAttachedGLSV);
    }

    @Override
    public void changeVideoDefinition(String uid, LPConstants.VideoDefinition definition) {
    }

    @Override
    public void replay(String uid) {

    }

    /**
     * Plays the courseware URL from the start at normal speed; nothing happens when no URL is
     * known for the id.
     */
    @Override
    public void playVideoOfRtmpStream(String uid, LPVideoView videoAttachedGLSV) {
        String url = sdkContext.getMediaVM().getMediaCoursewareUrl(uid);
        if (!TextUtils.isEmpty(url)) {
            startRtmpPlaybackFromStart(uid, url, false, videoAttachedGLSV);
        }
    }

    /**
     * Reconciles a cloud-video message with the previous one stored for fromId with suffix _4.
     * When the running player can follow the message (same URL, player started), it seeks, changes
     * speed, pauses or resumes in place. Otherwise the old stream is closed and the change is
     * published through notifyPlayCloudVideo.
     */
    @Override
    public void onPlayCloudVideoModel(LPPlayCloudVideoModel playCloudVideoModel) {
        String uid = playCloudVideoModel.fromId + "_4";
        LPRtmpStreamModel rtmpStreamModel = rtmpStreamModels.get(uid);

        AliYunLogHelper.getInstance().addVerboseLog("云端插播..." + playCloudVideoModel);
        if (rtmpStreamModel != null) {
            // status: 0 停止，1 播放，2 暂停
            switch (playCloudVideoModel.status) {
                case 0:
                    closeRtmpStream(uid);
                    notifyPlayCloudVideo(playCloudVideoModel);
                    break;
                case 1:
                    if (rtmpStreamModel.status == 2) {
                        if (!rtmpStreamModel.url.equals(playCloudVideoModel.getUrl())) {
                            closeRtmpStream(uid);
                            notifyPlayCloudVideo(playCloudVideoModel);
                        } else {
                            if (playCloudVideoModel.currentTime > 0) {
                                rtmpEngine.seekTo(uid, playCloudVideoModel.currentTime * 1000);
                            }
                            if (rtmpStreamModel.rate != playCloudVideoModel.playbackRate) {
                                rtmpEngine.setSpeed(uid, playCloudVideoModel.playbackRate);
                            }
                            rtmpEngine.resume(uid);
                        }
                    } else if (rtmpStreamModel.status == 1) {
                        if (rtmpEngine.getState(uid) == MediaPlayer.PLAYER_STATE.UINT) {
                            notifyPlayCloudVideo(playCloudVideoModel);
                        } else if (!rtmpStreamModel.url.equals(playCloudVideoModel.getUrl())) {
                            closeRtmpStream(uid);
                            notifyPlayCloudVideo(playCloudVideoModel);
                        } else {
                            // While the same URL is playing, a seek happens only when the player
                            // drifts more than 5 s from the message. For example, position 66000
                            // ms against currentTime 60 gives 6000 and seeks, while 65000 gives
                            // exactly 5000 and does not.
                            long interval = rtmpEngine.getCurrentPosition(uid) - playCloudVideoModel.currentTime * 1000L;
                            if (Math.abs(interval) > 5000L) {
                                rtmpEngine.seekTo(uid, playCloudVideoModel.currentTime * 1000);
                            }
                            if (rtmpStreamModel.rate != playCloudVideoModel.playbackRate) {
                                rtmpEngine.setSpeed(uid, playCloudVideoModel.playbackRate);
                            }
                        }
                    } else {
                        notifyPlayCloudVideo(playCloudVideoModel);
                    }
                    break;
                case 2:
                    // A player still in UINT has nothing to pause, so the message is only
                    // published.
                    if (rtmpEngine.getState(uid) == MediaPlayer.PLAYER_STATE.UINT) {
                        notifyPlayCloudVideo(playCloudVideoModel);
                    } else {
                        rtmpEngine.pause(uid);
                    }
                    break;
                default:
                    break;
            }
        } else if (playCloudVideoModel.status != 0) {
            notifyPlayCloudVideo(playCloudVideoModel);
        }
        // A model built from this message is stored in every case, even after a stop removed the
        // previous one, so the next message is compared against this one.
        LPRtmpStreamModel rtmpStreamModel1 = new LPRtmpStreamModel(playCloudVideoModel);
        rtmpStreamModels.put(uid, rtmpStreamModel1);
    }

    @Override
    public void enableSpeakerPhone(boolean enable) {
        if (rtcEngine != null) {
            rtcEngine.enableSpeakerphone(enable);
        }
    }

    /**
     * This and the three queries below return false for ids without a stream model.
     */
    @Override
    public boolean isRemoteAudioAvailable(String uid) {
        return streamModels.containsKey(uid) && streamModels.get(uid).publisherAudioAvailable;
    }

    @Override
    public boolean isRemoteVideoAvailable(String uid) {
        return streamModels.containsKey(uid) && streamModels.get(uid).publisherVideoAvailable;
    }

    @Override
    public boolean isVideoPlaying(String uid) {
        return streamModels.containsKey(uid) && streamModels.get(uid).isVideoPlaying;
    }

    @Override
    public boolean isAudioPlaying(String uid) {
        return streamModels.containsKey(uid) && streamModels.get(uid).isAudioPlaying;
    }

    /**
     * 设置订阅大流或小流
     *
     * @param uid  用户id
     * @param type BJYRtcCommon.DualStreamType
     */
    @Override
    public void setRemoteVideoStreamType(String uid, BJYRtcCommon.DualStreamType type) {
        if (rtcEngine == null) {
            return;
        }
        String streamId = toEngineStreamId(uid);
        int result = rtcEngine.setRemoteVideoStreamType(streamId, getSessionType(uid), type);
        LPLogger.e(logTag, "setRemoteVideoStreamType mediaId=" + uid + ", streamType" + (type == BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH ? "大流" : "小流") + ", result=" + result);
    }

    /**
     * Only "-1" is handled. During warm-up the index steps back one, because startPlaceholderVideo
     * already advanced it after picking an item: after playing item 2 the index is 3, becomes 2,
     * and item 2 plays again, leaving 3. Otherwise the CDN counter moves on, so the mixed stream
     * is retried on the next CDN.
     */
    public void advancePlayback(String uid) {
        if (!"-1".equals(uid)) {
            return;
        }
        LPWarmingUpVideoModel videoModel = sdkContext.getGlobalVM().getLPWarmingUpVideoModel();
        if (!sdkContext.getGlobalVM().isClassStarted() && sdkContext.getGlobalVM().enableWarmingUpVideo()
                && videoModel.isPlaying && videoModel.index > 0) {
            videoModel.index = videoModel.index - 1;
        } else {
            cdnIndex++;
        }
        stopWarmingUpVideo();
        startPlaceholderVideo(placeholderView, placeholderAudioOnly);
    }

    /**
     * Closes with session type 0 whatever the id. For "-1" it also clears the pending flag so that
     * a late mix address does not restart playback.
     */
    @Override
    public void stopRtmpStream(String uid) {
        rtmpEngine.playAVClose(uid, 0);
        if ("-1".equals(uid)) {
            mixStreamPending = false;
        }
    }

    /**
     * Disposes every canvas and forgets every stream model, including its queue and mute flags;
     * user streams, cloud-video messages and the placeholder stay until release.
     */
    @Override
    public void leaveRoom() {
        for (BJYRtcEngine.BJYVideoCanvas canvas : videoCanvases.values()) {
            canvas.dispose();
        }
        videoCanvases.clear();
        streamModels.clear();
        AliYunLogHelper.getInstance().addDebugLog(logTag, "leaveRoom");
    }

    /**
     * The engine check comes first, so without an RTC engine even "-1" and cloud-video audio are
     * not started.
     */
    @Override
    public void playAudio(String uid) {
        if (rtcEngine == null) {
            return;
        }
        if (uid.equals("-1")) {
            startPlaceholderVideo(null, true);
            return;
        }
        if (getSessionType(uid) == 4) {
            LPRtmpStreamModel rtmpStreamModel = rtmpStreamModels.get(uid);
            if (rtmpStreamModel != null && !TextUtils.isEmpty(rtmpStreamModel.url) && (rtmpStreamModel.status == 1 || rtmpStreamModel.status == 2)) {
                startRtmpPlayback(uid, rtmpStreamModel.url, true, rtmpStreamModel.currentTime, rtmpStreamModel.rate, null);
                return;
            }
        }
        // An unknown id gets a model that holds only PLAY_AUDIO, which onPublishResult drains
        // later.
        LPRTCStreamModel streamModel = streamModels.get(uid);
        if (streamModel == null) {
            streamModel = new LPRTCStreamModel();
            enqueueAction(streamModel.actionQueue, LPRTCUserAction.PLAY_AUDIO);
            streamModels.put(uid, streamModel);
            return;
        }
        AliYunLogHelper.getInstance().addDebugLog(logTag, "播放音频，开始......uid=" + uid + ", sta=" + streamModel.status);

        // A subscribe already in flight drops the queued actions; UNPUBLISHED and UNSUBSCRIBING
        // defer the request. In PUBLISHED, an audio-only subscribe is made and success is reported
        // at once, before the engine answers; if audio is muted, a close is queued instead.
        switch (streamModel.status) {
            case SUBSCRIBING:
            case SUBSCRIBING_AUDIO:
                streamModel.actionQueue.clear();
                break;
            case SUBSCRIBED:
                break;
            case UNPUBLISHED:
            case UNSUBSCRIBING:
                enqueueAction(streamModel.actionQueue, LPRTCUserAction.PLAY_AUDIO);
                break;
            case PUBLISHED:
                if (streamModel.muteAudio) {
                    enqueueAction(streamModel.actionQueue, LPRTCUserAction.PLAY_CLOSE);
                    break;
                }
                rtcEngine.subscribe(toEngineStreamId(uid), true, false, getSessionType(uid));
                streamModel.isAudioPlaying = true;
                streamModel.status = LPRTCDownStreamStatus.SUBSCRIBING_AUDIO;
                notifyPlayAudioSuccess(uid);
                break;
            default:
                break;
        }
    }

    @Override
    public void playAudioOfRtmpStream(String uid) {
        String url = sdkContext.getMediaVM().getMediaCoursewareUrl(uid);
        if (!TextUtils.isEmpty(url)) {
            startRtmpPlaybackFromStart(uid, url, true, null);
        }
    }

    /**
     * "-1" is stopped through stopWarmingUpVideo, which closes its RTMP player whether it was
     * playing warm-up or the mixed stream.
     */
    @Override
    public void playAVClose(String uid) {
        if (uid.equals("-1")) {
            stopWarmingUpVideo();
        } else {
            closePlayback(uid);
        }
    }

    /**
     * Passing null also runs leaveRoom, which drops every canvas and stream model.
     */
    @Override
    public void setWebrtcEngine(BJYRtcEngine rtcEngine) {
        this.rtcEngine = rtcEngine;
        if (rtcEngine == null) {
            leaveRoom();
        }
    }

    /**
     * The size subject is completed before its subscription is disposed; then resolutions and
     * cloud-video messages are cleared and the engine and placeholder view are dropped.
     */
    @Override
    public void release() {
        super.release();
        leaveRoom();
        videoSizeSubject.onComplete();
        LPRxUtils.dispose(videoSizeSubscription);
        streamResolutions.clear();
        rtmpStreamModels.clear();
        rtcEngine = null;
        placeholderView = null;
    }

    /**
     * For session type 4 with a stored cloud-video message, a running RTMP player is closed and
     * nothing else happens. If that player was not active, the id falls through to the RTC path.
     */
    public final void closePlayback(String uid) {
        LPLogger.d(logTag, "doPlayAVClose " + Log.getStackTraceString(new Exception("test")));
        if (getSessionType(uid) == 4) {
            LPRtmpStreamModel rtmpStreamModel = rtmpStreamModels.get(uid);
            if (rtmpStreamModel != null) {
                boolean canClose = closeRtmpStream(uid);
                if (canClose) return;
            }
        }
        if (rtcEngine == null) {
            return;
        }

        //主摄像头可被外接设备替换时，一并关闭外接设备的流
        LPMediaModel lpMediaModel = mediaModels.get(uid);
        if (lpMediaModel != null && lpMediaModel.user != null) {
            if (sdkContext.getSpeakQueueVM().hasAsCameraUser()) {
                if (lpMediaModel.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera) {
                    if (sdkContext.getSpeakQueueVM().getAsCameraModel().getUser().canReplaceOtherUser(lpMediaModel.user)) {
                        playAVClose(sdkContext.getSpeakQueueVM().getAsCameraModel().getMediaId());
                    }
                }
            }
        }
        LPRTCStreamModel streamModel = streamModels.get(uid);

        if (streamModel == null) {
            return;
        }
        AliYunLogHelper.getInstance().addDebugLog(logTag, "关闭视频...uid=" + uid + " stat:" + streamModel.status.name());
        streamModel.actionQueue.clear();//关闭视频清空队列
        // Subscribing states get a single PLAY_CLOSE, which runs when the subscribe result
        // arrives. A subscribed stream is unsubscribed and its mute flags reset, so the next play
        // starts unmuted; PUBLISHED only clears the playing flags.
        switch (streamModel.status) {
            case SUBSCRIBING_AUDIO:
            case SUBSCRIBING:
                enqueueAction(streamModel.actionQueue, LPRTCUserAction.PLAY_CLOSE);
                break;
            case SUBSCRIBED:
                rtcEngine.unsubscribe(toEngineStreamId(uid), getSessionType(uid));
                streamModel.isVideoPlaying = false;
                streamModel.isAudioPlaying = false;
                streamModel.muteVideo = false;
                streamModel.muteAudio = false;
                streamModel.status = LPRTCDownStreamStatus.UNSUBSCRIBING;
                break;
            case PUBLISHED:
                streamModel.isVideoPlaying = false;
                streamModel.isAudioPlaying = false;
                break;
            case UNPUBLISHED:
                break;
            case UNSUBSCRIBING:
                break;
            default:
                break;
        }
    }

    /**
     * 引擎处理播放视频
     *
     * @param uid
     */
    public final void startEnginePlayVideo(String uid) {
        // Needs the view that doPlayVideo stored; without one, nothing is rendered.
        LPVideoView lpVideoView = videoViews.get(uid);
        if (lpVideoView == null) return;
        AliYunLogHelper.getInstance().addDebugLog(logTag, "播放视频，成功......uid=" + uid);
        BJYRtcEngine.BJYVideoCanvas canvas;
        // webRTCType 3 builds a new canvas on every call and disposes the one it replaces; other
        // types reuse the canvas already stored for the id.
        if (sdkContext.getRoomInfo().webRTCType == 3) {
            canvas = rtcEngine.createVideoCanvas(toEngineStreamId(uid), lpVideoView.getPreferredViewType() == LPConstants.LPVideoViewType.SURFACE_VIEW);
            BJYRtcEngine.BJYVideoCanvas oldCanvas = videoCanvases.put(uid, canvas);//view和渲染器绑定
            if (oldCanvas != null && oldCanvas != canvas) {
                oldCanvas.dispose();
            }
        } else {
            if (videoCanvases.containsKey(uid)) {
                canvas = videoCanvases.get(uid);
            } else {
                canvas = rtcEngine.createVideoCanvas(toEngineStreamId(uid), lpVideoView.getPreferredViewType() == LPConstants.LPVideoViewType.SURFACE_VIEW);
                videoCanvases.put(uid, canvas);
            }
        }

        // A canvas without a render view stops here and leaves isVideoPlaying unset, so
        // canResumeVideo still allows a later replay.
        if (canvas == null || canvas.getCanvas() == null) {
            return;
        }
        AliYunLogHelper.getInstance().addDebugLog(logTag, "callEnginePlayVideo mediaId " + uid);
        lpVideoView.setHolderView(canvas.getCanvas());
        rtcEngine.play(toEngineStreamId(uid), canvas, getSessionType(uid));
        LPRTCStreamModel streamModel = streamModels.get(uid);
        streamModel.isVideoPlaying = true;

        // sessionType 为 0、1 时按 view 的比例渲染，其余按 Fit 渲染
        if (getSessionType(uid) != 0 && getSessionType(uid) != 1) {
            canvas.setRenderMode(BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFit);
        } else {
            boolean isFit = lpVideoView.getAspectRatio() == LPConstants.LPAspectRatio.Fit;
            canvas.setRenderMode(isFit ? BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFit : BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFill);
        }

        notifyPlayVideoSuccess(uid);
    }

    /**
     * PLAY_CLOSE replaces everything queued, PLAY_VIDEO removes a pending PLAY_AUDIO, and no
     * action is queued twice. For example, [PLAY_AUDIO] plus PLAY_VIDEO gives [PLAY_VIDEO],
     * [PLAY_VIDEO] plus PLAY_CLOSE gives [PLAY_CLOSE], and [PLAY_CLOSE] plus PLAY_AUDIO gives
     * [PLAY_CLOSE, PLAY_AUDIO]. A null action or queue is ignored.
     */
    public final synchronized void enqueueAction(Queue<LPRTCUserAction> streamingModel1, LPRTCUserAction playAudio) {
        synchronized (this) {
            if (playAudio == null || streamingModel1 == null) return;
            if (playAudio == LPRTCUserAction.PLAY_CLOSE) {
                streamingModel1.clear();
                streamingModel1.offer(playAudio);
            } else if (playAudio == LPRTCUserAction.PLAY_VIDEO) {
                streamingModel1.remove(LPRTCUserAction.PLAY_AUDIO);
                //1.重复的事件不需要放入队列
                if (!streamingModel1.contains(playAudio)) {
                    streamingModel1.offer(playAudio);
                }
            } else if (!streamingModel1.contains(playAudio)) {
                streamingModel1.offer(playAudio);
            }
        }
    }

    /**
     * Runs at most one queued action per call. The action re-enters playAudio, playVideo or
     * playAVClose, which may queue it again if the stream is still not ready.
     */
    public void handleNextAction(String remoteUid) {
        LPRTCStreamModel streamingModel = streamModels.get(remoteUid);
        if (streamingModel == null) {
            LPLogger.d(logTag, "handleNextAction no action mediaId=" + remoteUid);
            return;
        }
        LPRTCUserAction action = streamingModel.actionQueue.poll();
        if (action == null) {
            return;
        }
        switch (action) {
            case PLAY_AUDIO:
                playAudio(remoteUid);
                break;
            case PLAY_VIDEO:
                playVideo(remoteUid, videoViews.get(remoteUid));
                break;
            case PLAY_CLOSE:
                // Actions queued behind the close stay queued after it.
                List<LPRTCUserAction> pendingActions = new ArrayList<>(streamingModel.actionQueue);
                // closePlayback clears the queue, which is why the copy is added back afterwards.
                // Trace: with [PLAY_CLOSE, PLAY_VIDEO] after an audio-only subscribe, the close
                // unsubscribes, PLAY_VIDEO is queued again, and onUnsubscribeResult later runs it
                // to subscribe with video.
                playAVClose(remoteUid);
                for (LPRTCUserAction pendingAction : pendingActions) {
                    enqueueAction(streamingModel.actionQueue, pendingAction);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs when "-1" completes. The next item plays only if the list loops or items remain: with
     * three items and index 3, a non-looping list stops, while a looping one wraps to item 0
     * through the modulo in startPlaceholderVideo.
     */
    public void restartWarmingUpVideo() {
        if (sdkContext.getGlobalVM().enableWarmingUpVideo() && sdkContext.getGlobalVM().getLPWarmingUpVideoModel().isPlaying) {
            LPWarmingUpVideoModel videoModel = sdkContext.getGlobalVM().getLPWarmingUpVideoModel();
            if (videoModel.isLoop || videoModel.list.size() > videoModel.index) {
                stopWarmingUpVideo();
                startPlaceholderVideo(placeholderView, placeholderAudioOnly);
            }
        }
    }

    public void doPlayVideo(String uid, LPVideoView videoAttachedGLSV) {
        LPLogger.d(logTag, "doPlayVideo " + Log.getStackTraceString(new Exception("test")));
        // A non-empty replaceUserNumber on the current user blocks all video playback here, and so
        // does a null view.
        if (!TextUtils.isEmpty(sdkContext.getCurrentUser().replaceUserNumber)) {//已经替换掉学号
            return;
        }
        if (videoAttachedGLSV == null) {
            return;
        }
        // A session type 4 id with a stored play or pause message plays through the RTMP engine,
        // using the stored position and speed, instead of RTC.
        if (getSessionType(uid) == 4) {
            LPRtmpStreamModel rtmpStreamModel = rtmpStreamModels.get(uid);
            if (rtmpStreamModel != null && !TextUtils.isEmpty(rtmpStreamModel.url) && (rtmpStreamModel.status == 1 || rtmpStreamModel.status == 2)) {
                startRtmpPlayback(uid, rtmpStreamModel.url, false, rtmpStreamModel.currentTime, rtmpStreamModel.rate, videoAttachedGLSV);
                return;
            }
        }
        if (rtcEngine == null) {
            return;
        }
        //主摄像头可被外接设备替换时，改为播放外接设备的画面
        LPMediaModel lpMediaModel = mediaModels.get(uid);
        if (lpMediaModel != null && lpMediaModel.user != null) {
            if (sdkContext.getSpeakQueueVM().hasAsCameraUser()) {
                if (lpMediaModel.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera) {
                    if (sdkContext.getSpeakQueueVM().getAsCameraModel().getUser().canReplaceOtherUser(lpMediaModel.user)) {
                        playAVClose(uid);
                        playAVClose(sdkContext.getSpeakQueueVM().getAsCameraModel().getMediaId());
                        playAudio(uid);
                        playVideo(sdkContext.getSpeakQueueVM().getAsCameraModel().getMediaId(), videoAttachedGLSV);
                        AliYunLogHelper.getInstance().addDebugLog("播放外接设备视频，开始......外接设备uid=" + sdkContext.getSpeakQueueVM().getAsCameraModel().getMediaId());
                        return;
                    }
                }
            }
        }
        // The view is stored before any state check, so a play queued now renders into it when the
        // queued action runs later.
        applyWaterMark(uid, videoAttachedGLSV);
        videoViews.put(uid, videoAttachedGLSV);
        LPRTCStreamModel streamModel = streamModels.get(uid);
        //当前streamModels中没有，先放入队列，等流发布后再播放
        if (streamModel == null) {
            LPLogger.d(logTag, "no streamingModel mediaId=" + uid);
            streamModel = new LPRTCStreamModel();
            enqueueAction(streamModel.actionQueue, LPRTCUserAction.PLAY_VIDEO);
            streamModels.put(uid, streamModel);
            return;
        }
        AliYunLogHelper.getInstance().addDebugLog(logTag, "播放视频，开始......uid=" + uid + ", muteAudio=" + streamModel.muteAudio + ", muteVideo=" + streamModel.muteVideo + ", stat=" + streamModel.status.name());
        // SUBSCRIBING, UNPUBLISHED and UNSUBSCRIBING replace the queue with PLAY_VIDEO.
        // SUBSCRIBING_AUDIO queues a close and then a video play, which turns the audio-only
        // subscription into a full one after the subscribe result.
        switch (streamModel.status) {
            case SUBSCRIBING:
            case UNPUBLISHED:
            case UNSUBSCRIBING:
                streamModel.actionQueue.clear();
                enqueueAction(streamModel.actionQueue, LPRTCUserAction.PLAY_VIDEO);
                break;
            case SUBSCRIBING_AUDIO:
                enqueueAction(streamModel.actionQueue, LPRTCUserAction.PLAY_CLOSE);
                enqueueAction(streamModel.actionQueue, LPRTCUserAction.PLAY_VIDEO);
                break;
            case SUBSCRIBED:
                // A subscribed stream renders now only when the publisher's video is available and
                // not already rendering; otherwise PLAY_VIDEO waits, for example for
                // onRemoteVideoAvailable(true).
                if (!streamModel.publisherVideoAvailable || streamModel.isVideoPlaying)
                    enqueueAction(streamModel.actionQueue, LPRTCUserAction.PLAY_VIDEO);
                else {
                    startEnginePlayVideo(uid);
                }
                break;
            case PUBLISHED:
                if (streamModel.muteAudio && streamModel.muteVideo) {
                    enqueueAction(streamModel.actionQueue, LPRTCUserAction.PLAY_CLOSE);
                    break;
                }
                // webRTCType 1 subscribes audio and video unconditionally and applies the mutes
                // later in onSubscribeResult. Other types pass the mute flags to subscribe and do
                // not subscribe while video is unavailable. PLAY_VIDEO is queued in every case so
                // the stream can render after the subscription.
                if (sdkContext.getRoomInfo().webRTCType == 1) {
                    rtcEngine.subscribe(toEngineStreamId(uid), true, true, getSessionType(uid));
                    streamModel.status = LPRTCDownStreamStatus.SUBSCRIBING;
                } else if (streamModel.publisherVideoAvailable && !streamModel.isVideoPlaying) {
                    rtcEngine.subscribe(toEngineStreamId(uid), !streamModel.muteAudio, !streamModel.muteVideo, getSessionType(uid));
                    streamModel.status = LPRTCDownStreamStatus.SUBSCRIBING;
                }

                enqueueAction(streamModel.actionQueue, LPRTCUserAction.PLAY_VIDEO);
                break;

            default:
                break;
        }

    }

    /**
     * True only for a subscribed stream whose video is not playing; onPublishResult uses it to
     * replay without subscribing again.
     */
    public final boolean canResumeVideo(String uid) {
        LPRTCStreamModel streamModel = streamModels.get(uid);
        return !(streamModel == null || streamModel.isVideoPlaying || streamModel.status != LPRTCDownStreamStatus.SUBSCRIBED);
    }

    public final boolean canResumeAudio(String uid) {
        LPRTCStreamModel streamModel = streamModels.get(uid);
        return !(streamModel == null || streamModel.isAudioPlaying || streamModel.status != LPRTCDownStreamStatus.SUBSCRIBED);
    }

    /**
     * Before class with warm-up enabled, it plays the list item at index modulo list size, so the
     * list must not be empty, and then advances the index. Otherwise it plays the mixed stream. If
     * that URL is not ready, only the view and audio flag are kept for a later retry and
     * isWarmingUpPlaying stays as it was.
     */
    public final void startPlaceholderVideo(LPVideoView videoAttachedGlSurfaceView, boolean playAudioOnly) {
        LPWarmingUpVideoModel videoModel = sdkContext.getGlobalVM().getLPWarmingUpVideoModel();
        if (!sdkContext.getGlobalVM().isClassStarted() &&
                sdkContext.getGlobalVM().enableWarmingUpVideo()) {
            if (isWarmingUpPlaying) {
                stopWarmingUpVideo();
            }
            List<LPWarmingUpVideoModel.ListBean> list = videoModel.list;
            startRtmpPlaybackFromStart("-1", list.get(videoModel.index % list.size()).url, playAudioOnly, videoAttachedGlSurfaceView);
            videoModel.index++;
            videoModel.isPlaying = true;
        } else {
            String mixStreamUrl = buildMixStreamUrl(true);
            if (TextUtils.isEmpty(mixStreamUrl)) {
                placeholderView = videoAttachedGlSurfaceView;
                placeholderAudioOnly = playAudioOnly;
                return;
            }
            if (isWarmingUpPlaying) {
                stopWarmingUpVideo();
            }
            if (videoModel != null) {
                videoModel.isPlaying = false;
            }
            startRtmpPlaybackFromStart("-1", mixStreamUrl, playAudioOnly, videoAttachedGlSurfaceView);
        }
        // The watermark is applied only when there is a view; audio-only calls pass null.
        if (videoAttachedGlSurfaceView != null) {
            applyWaterMark("-1", videoAttachedGlSurfaceView);
        }
        placeholderAudioOnly = playAudioOnly;
        isWarmingUpPlaying = true;
    }

    /**
     * Closes "-1" on the RTMP engine and clears the warm-up flags; without an SDK context only the
     * close happens.
     */
    public final void stopWarmingUpVideo() {
        closeRtmpStream("-1");
        if (sdkContext != null) {
            LPWarmingUpVideoModel videoModel = sdkContext.getGlobalVM().getLPWarmingUpVideoModel();
            if (videoModel != null) {
                videoModel.isPlaying = false;
            }
            isWarmingUpPlaying = false;
        }
    }

    @Override
    public void notifyPlayComplete(String uid, int userType) {
        super.notifyPlayComplete(uid, userType);
        if ("-1".equals(uid)) {
            restartWarmingUpVideo();
        }
    }

    /**
     * A player counts as active only when its state ordinal lies strictly between UINT and
     * STOPPING. Only then is it closed, its stored message removed, and the global IJK flag and
     * pending flag reset. The return value tells closePlayback whether to skip the RTC path.
     */
    public final boolean closeRtmpStream(String uid) {
        if (rtmpEngine.getState(uid).ordinal() > MediaPlayer.PLAYER_STATE.UINT.ordinal() && rtmpEngine.getState(uid).ordinal() < MediaPlayer.PLAYER_STATE.STOPPING.ordinal()) {
            LPLogger.d(logTag, "playCloseRtmpStream......mediaId=" + uid);
            rtmpEngine.playAVClose(uid, getSessionType(uid));
            rtmpStreamModels.remove(uid);
            LiveSDK.USE_IJK_PULL_STREAM = false;
            mixStreamPending = false;
            return true;
        }
        return false;
    }

    /**
     * Builds the URL without marking a pending retry when the address is missing.
     */
    public String getMixStreamUrl() {
        return buildMixStreamUrl(false);
    }

    /**
     * Replaces the resolution list, publishes the new count, and restarts "-1" when the bean asks
     * to pull and a placeholder view is known. A null bean or null list changes nothing.
     */
    public void updateMixStreamAddress(String url, MixSteamAddressBean mixSteamAddressBean) {
        if (mixSteamAddressBean != null && mixSteamAddressBean.getStreamResolutionList() != null) {
            streamResolutions.clear();
            streamResolutions.addAll(mixSteamAddressBean.getStreamResolutionList());
            cdnCountSubject.onNext(streamResolutions.size());
            if (mixSteamAddressBean.getPull() && placeholderView != null) {
                startPlaceholderVideo(placeholderView, placeholderAudioOnly);
            }
        }
    }

    /**
     * Clears the resolutions and the pending flag, so the next build has no BLive address until
     * one is received.
     */
    public void resetStreamResolutions(String mediaId) {
        streamResolutions.clear();
        mixStreamPending = false;
    }

    @Override
    public ConcurrentHashMap<String, LPAVMediaModel> getChmUserStream() {
        return userStreams;
    }

    @Override
    public Map<Object, Object> getStreamInfo(int bitrate) {
        return new HashMap<>();
    }

    /**
     * Returns null when setVideoDefinition has recorded nothing for the id; otherwise the stored
     * int is mapped through VideoDefinition.from.
     */
    @Override
    public LPConstants.VideoDefinition getVideoDefinition(String mediaId) {
        Integer videoDefinition = videoDefinitions.get(mediaId);
        if (videoDefinition == null) {
            return null;
        } else {
            return LPConstants.VideoDefinition.from(videoDefinition);
        }
    }

    public void setVideoDefinition(String mediaId, int videoDefinition) {
        videoDefinitions.put(mediaId, videoDefinition);
    }

    /**
     * Unknown ids are ignored. For a stream not yet subscribed only the flag is kept; it decides
     * whether playAudio queues a close and is applied when the subscription is made.
     */
    @Override
    public void muteRemoteAudio(String uid, boolean mute) {
        LPRTCStreamModel streamingModel = streamModels.get(uid);
        if (streamingModel != null) {
            //未订阅时只记下静音状态
            if (streamingModel.status == LPRTCDownStreamStatus.SUBSCRIBED) {
                rtcEngine.muteRemoteAudio(toEngineStreamId(uid), mute, getSessionType(uid));
                streamingModel.isAudioPlaying = !mute;
            }
            streamingModel.muteAudio = mute;
            LPLogger.d(logTag, "muteAudio user_id:" + uid + "--mute:" + mute);
        }
    }

    /**
     * Same rule as muteRemoteAudio, for video: the engine call and playing flag apply only when
     * subscribed, while the mute flag is always stored.
     */
    @Override
    public void muteRemoteVideo(String uid, boolean mute) {
        LPRTCStreamModel streamingModel = streamModels.get(uid);
        if (streamingModel != null) {
            //未订阅时只记下静音状态
            if (streamingModel.status == LPRTCDownStreamStatus.SUBSCRIBED) {
                rtcEngine.muteRemoteVideo(toEngineStreamId(uid), mute, getSessionType(uid));
                streamingModel.isVideoPlaying = !mute;
            }
            streamingModel.muteVideo = mute;
            LPLogger.d(logTag, "muteVideo user_id:" + uid + "--mute:" + mute);
        }
    }

    /**
     * Sets the flags on every stored model, subscribed or not, so later subscriptions honor the
     * mute; nothing changes without an engine.
     */
    @Override
    public void muteAllRemoteAudio(boolean mute) {
        if (rtcEngine != null) {
            rtcEngine.muteAllRemoteAudio(mute);
            for (LPRTCStreamModel streamModel : streamModels.values()) {
                streamModel.isAudioPlaying = !mute;
                streamModel.muteAudio = mute;
            }
        }
    }

    @Override
    public void muteAllRemoteVideo(boolean mute) {
        if (rtcEngine != null) {
            rtcEngine.muteAllRemoteVideo(mute);
            for (LPRTCStreamModel streamModel : streamModels.values()) {
                streamModel.isVideoPlaying = !mute;
                streamModel.muteVideo = mute;
            }
        }
    }

    /**
     * Unlike updateMixStreamAddress, this appends to the resolution list and restarts "-1" only
     * when an earlier buildMixStreamUrl(true) found no address.
     */
    public void onMixStreamAddressReceived(String url, MixSteamAddressBean mixSteamAddressBean) {
        LPLogger.d("url:" + LPJsonUtils.toString(mixSteamAddressBean));
        if (mixSteamAddressBean != null && mixSteamAddressBean.getStreamResolutionList() != null) {
            streamResolutions.addAll(mixSteamAddressBean.getStreamResolutionList());
            cdnCountSubject.onNext(streamResolutions.size());
            if (mixStreamPending) {
                startPlaceholderVideo(placeholderView, placeholderAudioOnly);
            }
        }
    }

    /**
     * Only changes the suffix; playback uses it the next time a URL is built, for example in
     * switchCDNOfMixStream.
     */
    @Override
    public void setCDNResolution(LPConstants.LPCDNResolution resolution) {
        if (resolution == LPConstants.LPCDNResolution.ORIGINAL) {
            cdnResolutionSuffix = "";
        } else {
            cdnResolutionSuffix = "_" + (isMcuRatio4x3() ? "640x480" : "640x360");
        }
    }

    /**
     * Locks on the class, so builds are serialized across all instances. With BLive it takes the
     * FLV URL of the matching quality from the current resolution entry and falls back to the RTMP
     * form when none matches. An empty resolution list returns "" and, when pending is true, marks
     * the request for retry.
     */
    public final String buildMixStreamUrl(boolean pending) {
        synchronized (LPRTCPlayerBase.class) {
            if (sdkContext == null || sdkContext.getMasterInfo() == null) {
                return "";
            }
            if (sdkContext.enableBLive()) {
                if (streamResolutions.isEmpty()) {
                    if (pending) {
                        mixStreamPending = true;
                    }
                    return "";
                }
                StreamResolution streamResolution = streamResolutions.get(getCDNIndexOfMixStream());
                String url = "";
                for (StreamCDNInfo cdnInfo : streamResolution.getCdnList()) {
                    if (TextUtils.isEmpty(cdnResolutionSuffix)) {
                        if (cdnInfo.getResolution() == BLiveDef.BLiveResolution.Raw) {
                            url = cdnInfo.getFlvUrl();
                            break;
                        }
                    } else {
                        if (isMcuRatio4x3()) {
                            if (cdnInfo.getResolution() == BLiveDef.BLiveResolution.High4x3) {
                                url = cdnInfo.getFlvUrl();
                                break;
                            }
                        } else {
                            if (cdnInfo.getResolution() == BLiveDef.BLiveResolution.High16x9) {
                                url = cdnInfo.getFlvUrl();
                                break;
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
            List<LPLoginModel.LPNetworkCDN> cdns = new ArrayList<>();
            for (Map.Entry<Integer, LPLoginModel.LPNetworkCDN> cdn : sdkContext.getMasterInfo().cdnDomains.entrySet()) {
                cdns.add(cdn.getValue());
            }
            if (cdns.isEmpty()) return "";
            // The RTMP form joins the CDN pull host, "/mgclient/", the broadcast room id when
            // broadcasting or the room id otherwise, "-webrtc-mixstreams" and the resolution
            // suffix. With no CDN domains it returns "".
            return "rtmp://".concat(cdns.get(cdnIndex % cdns.size()).pull)
                    .concat("/mgclient/")
                    .concat(sdkContext.isBroadcasting() ? sdkContext.getBroadcastRoomId() : String.valueOf(sdkContext.getRoomInfo().roomId))
                    .concat("-webrtc-mixstreams")
                    .concat(cdnResolutionSuffix);
        }
    }

    /**
     * The view's holder is replaced by a new SurfaceRenderView, so video playback needs a view.
     * Fill maps to display mode 1 and any other ratio to 0, and audio-only plays without a
     * surface. The start position is not given to the player here; for session type 4,
     * handleFirstFrame seeks once the first frame arrives.
     */
    public final void startRtmpPlayback(String uid, String url, boolean playAudioOnly, int seekTimeInSeconds, float rate, LPVideoView videoAttachedGLSV) {
        AliYunLogHelper.getInstance().addDebugLog(logTag, "播放rtmp流,地址链接：" + url + ",mediaId=" + uid + ", startTime=" + seekTimeInSeconds + ", audioOnly=" + playAudioOnly);
        rtmpEngine.setBufferTcp(sdkContext.getBufferTime());
        if (videoAttachedGLSV != null) {
            videoAttachedGLSV.setHolderView(new SurfaceRenderView(sdkContext.getContext()));
            videoAttachedGLSV.setZOrderMediaOverlay(false);
            int displayMode = (videoAttachedGLSV.getAspectRatio() == LPConstants.LPAspectRatio.Fill) ? 1 : 0;
            rtmpEngine.setDisplayMode(displayMode);
        }
        if (playAudioOnly) {
            rtmpEngine.playAV(uid, url, true, false, null, getSessionType(uid));
        } else if (videoAttachedGLSV != null) {
            View holderView = videoAttachedGLSV.holderView;
            if (holderView instanceof SurfaceRenderView) {
                rtmpEngine.playAV(uid, url, true, true, (SurfaceRenderView) holderView, getSessionType(uid));
            }
        }
        // Speed is set on every call; startRtmpPlaybackFromStart passes 1f.
        rtmpEngine.setSpeed(uid, rate);
        // placeholderView is overwritten only for the "-1" stream, and set to null on its
        // audio-only calls.
        if ("-1".equals(uid)) {
            placeholderView = videoAttachedGLSV;
        }
        // Sets the global pull flag, which closeRtmpStream resets.
        LiveSDK.USE_IJK_PULL_STREAM = true;
    }

    /**
     * Starts at position 0 and speed 1.
     */
    public final void startRtmpPlaybackFromStart(String uid, String url, boolean playAudioOnly, LPVideoView videoAttachedGLSV) {
        startRtmpPlayback(uid, url, playAudioOnly, 0, 1f, videoAttachedGLSV);
    }

}
