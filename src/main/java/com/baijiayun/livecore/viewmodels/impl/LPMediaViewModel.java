/*
 * Turns room-server media messages, audio/video player callbacks and timers into subjects and
 * periodic quality reports. The constructor calls start(), which creates five PublishSubjects,
 * subscribes to room-server streams on the main thread and installs a player listener. stop()
 * detaches that listener and completes the subjects. Lag callbacks fill counters and per-stream
 * maps. A 2-second timer adds active-stream counts, a 60-second timer flushes everything through
 * getHubbleManager() and resets it, and a heartbeat runs every 30 seconds. createPublishModel
 * builds this client's outgoing media state from the recorder and isSpeaking, and the publish,
 * heartbeat and stats paths all use it.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPHeartBeatModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPMediaResolutionModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.broadcast.LPPlayCloudVideoModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.network.RoomSocketServer;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPMediaIdUtils;
import com.baijiayun.livecore.viewmodels.LPMediaVM;
import com.baijiayun.livecore.wrapper.LPAVManager;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.exception.NotInitializedException;
import com.baijiayun.livecore.wrapper.impl.LPRTCPlayerReplaceImpl;
import com.baijiayun.livecore.wrapper.impl.LPRecorderImpl;
import com.baijiayun.livecore.wrapper.listener.LPAVListener;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;
import com.baijiayun.network.webscoket.BJNetworkClientState;
import com.google.gson.JsonObject;

import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holds state shared between the player listener callbacks and the timer subscriptions created in
 * start(). All of these are moved onto the main thread, so the counters and maps below are only
 * written from there.
 */
public class LPMediaViewModel extends LPBaseViewModel implements LPMediaVM {
    /**
     * Read from the context in start() and set to null in stop(). Several listener callbacks test
     * it for null, because a callback can still arrive after stop().
     */
    public LPAVManager avManager;
    /**
     * Set from speak-apply results for the current user, from remote media control and from
     * updateSpeakStatus, and cleared on class end. createPublishModel uses it as keepAlive in
     * ordinary rooms, and onAudioMuteChanged uses it to decide whether to publish again.
     */
    public boolean isSpeaking;

    /**
     * Receives other users' media and extension media only when the AV manager is not using
     * WebRTC. emitMediaDirect and emitMedia feed it.
     */
    public PublishSubject<LPMediaModel> mediaSubject;
    /**
     * Receives every other-user media message after its mediaId is converted, plus other users'
     * republish messages after a one-second delay.
     */
    public PublishSubject<LPMediaModel> mediaIdSubject;
    /**
     * Receives both republish and extension republish messages. Each message first passes through
     * mediaIdSubject or mediaExtSubject.
     */
    public PublishSubject<LPMediaModel> republishSubject;
    public PublishSubject<LPMediaModel> mediaExtSubject;
    public PublishSubject<IMediaModel> cloudVideoSubject;

    /**
     * Lag counts gathered since the last 60-second report. Self and other are split by comparing
     * the stream id with the current user's id.
     */
    public int selfLagCount;
    public int otherLagCount;
    public int selfLagV1Count;
    public int otherLagV1Count;
    /**
     * Running sums of getStreamStats()[0] and [1], added every 2 seconds. With the class started
     * and the socket connected, up to 30 samples go into each 60-second report.
     */
    public int activeSelfSum;
    public int activeStreamSum;
    /**
     * These maps are keyed by stream id, or by "-1" for mix-stream lag. They are joined into
     * comma-separated strings by reportStats and cleared after each report.
     */
    public HashMap<String, String> userLagStateMap = new HashMap<>();
    public HashMap<String, String> userDefinitionMap = new HashMap<>();
    public HashMap<String, String> userLinkTypeMap = new HashMap<>();
    public HashMap<String, String> userTagMap = new HashMap<>();
    public HashMap<String, String> upLinkTagMap = new HashMap<>();
    /**
     * One model per fid, created on first broadcast and kept. The time, speed and status
     * broadcasts therefore each send the full latest state, and the time throttle can compare
     * against the last value sent.
     */
    public HashMap<String, LPPlayCloudVideoModel> cloudVideoModels = new HashMap<>();
    /**
     * Starts at NONE. onAVSpeechLevelReport sets it, and getVolumeLevelObservable exposes its
     * changes.
     */
    public LPKVOSubject<LPConstants.VolumeLevel> volumeLevelSubject = new LPKVOSubject<>(LPConstants.VolumeLevel.NONE);

    /**
     * Starts all subscriptions at once. The context must already provide a non-null AV manager,
     * because start() calls setLPPlayerListener on it without a check.
     */
    public LPMediaViewModel(LPSDKContext lpSDKContext) {
        super(lpSDKContext);
        start();
    }

    /**
     * Searches the courseware list first. Cloud files are searched only if nothing was found and
     * the entering user is an organization user. Each search takes the first URL of the first
     * model whose fid matches. Returns "" when nothing matches, and fid must be non-null because
     * it is the receiver of equals.
     */
    @Override
    public String getMediaCoursewareUrl(String fid) {
        String urlLink = "";
        for (LPMediaCoursewareModel model : getLPSDKContext().getGlobalVM().getMediaCoursewareList()) {
            if (fid.equals(model.videoInfo.fid)) {
                urlLink = model.videoInfo.urls.get(0).url;
                break;
            }
        }
        if (TextUtils.isEmpty(urlLink) && getLPSDKContext().getEnterRoomConfig().userData.isOrganizationUser) {
            for (LPCloudFileModel cloudFileModel : getLPSDKContext().getCloudFileVM().getCloudFileList()) {
                if (cloudFileModel.videoInfo != null && fid.equals(cloudFileModel.videoInfo.fid)) {
                    urlLink = cloudFileModel.videoInfo.urls.get(0).url;
                    break;
                }
            }
        }
        return urlLink;
    }

    @Override
    public Observable<LPPlayerViewUpdateModel> getObservableOfPlayerViewUpdate() {
        return getLPSDKContext().getGlobalVM().getObservableOfPlayerViewUpdate();
    }

    @Override
    public LPPlayerViewUpdateModel getPlayerViewUpdate() {
        return getLPSDKContext().getGlobalVM().getPlayerViewUpdate();
    }

    @Override
    public void requestPlayerViewUpdate(LPPlayerViewUpdateModel updatePlayerViewModelEvent) {
        getLPSDKContext().getGlobalVM().requestPlayerViewUpdate(updatePlayerViewModelEvent);
    }

    /**
     * Only teachers or assistants may send; others get an error object, and null means the
     * broadcast was sent. A send is rejected when the new time is within 5 of the last one sent
     * for this fid. For example, last 100 and new 103 gives a difference of 3, which is rejected
     * and leaves the model unchanged; new 106 is sent and stored.
     */
    @Override
    public LPError sendBroadcastOfCloudVideoTime(String fid, int currentPlayTime) {
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            return LPError.getNewError(-13, "老师或助教才有权限");
        }
        LPPlayCloudVideoModel model = cloudVideoModels.get(fid);
        if (model == null) {
            model = createCloudVideoModel(fid);
            cloudVideoModels.put(fid, model);
        }
        if (Math.abs(model.currentTime - currentPlayTime) < 5) {
            return LPError.getNewError(-27, "发送频率过快");
        }
        model.currentTime = currentPlayTime;
        getLPSDKContext().getRoomServer().requestBroadcastSend("play_cloud_video", LPJsonUtils.toJsonObject(model), true, true);
        return null;
    }

    /**
     * Same permission rule as the time broadcast, but with no throttle. The payload also carries
     * the last stored time and status for this fid.
     */
    @Override
    public LPError sendBroadcastOfCloudVideoSpeed(String fid, float playSpeed) {
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            return LPError.getNewError(-13, "老师或助教才有权限");
        }
        LPPlayCloudVideoModel model = cloudVideoModels.get(fid);
        if (model == null) {
            model = createCloudVideoModel(fid);
            cloudVideoModels.put(fid, model);
        }
        model.playbackRate = playSpeed;
        getLPSDKContext().getRoomServer().requestBroadcastSend("play_cloud_video", LPJsonUtils.toJsonObject(model), true, true);
        return null;
    }

    /**
     * Stores the status code from the enum, then broadcasts the whole cached model for this fid.
     */
    @Override
    public LPError sendBroadcastOfCloudVideoStatus(String fid, LPConstants.LPCloudVideoStatus status) {
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            return LPError.getNewError(-13, "老师或助教才有权限");
        }
        LPPlayCloudVideoModel model = cloudVideoModels.get(fid);
        if (model == null) {
            model = createCloudVideoModel(fid);
            cloudVideoModels.put(fid, model);
        }
        model.status = status.getStatus();
        getLPSDKContext().getRoomServer().requestBroadcastSend("play_cloud_video", LPJsonUtils.toJsonObject(model), true, true);
        return null;
    }

    /**
     * The media source type value is turned into a string and mapped back through LPMediaIdUtils
     * before sending. Non-teachers get the permission error and nothing is sent.
     */
    @Override
    public LPError sendBroadcastOfTerminateExtraStream(LPConstants.MediaSourceType type) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject payload = new JsonObject();
            payload.addProperty("type", LPMediaIdUtils.transferBackMediaId(type.getValue() + ""));
            getLPSDKContext().getRoomServer().requestBroadcastSend("terminate_extra_stream", payload, false, true);
            return null;
        } else {
            return LPError.getNewError(-13, "老师或助教才有权限");
        }
    }

    @Override
    public Observable<String> getObservableOfTerminateExtraStream() {
        return getLPSDKContext().getGlobalVM().getObservableOfTerminateExtraStream();
    }

    @Override
    public Observable<IMediaModel> getObservableOfCloudVideo() {
        return cloudVideoSubject;
    }

    /**
     * Returns the same subject as getObservableOfCloudVideo, typed as PublishSubject so the holder
     * can also emit into it.
     */
    public PublishSubject<IMediaModel> getPlayCloudVideoPublishSubject() {
        return cloudVideoSubject;
    }


    /**
     * Creates fresh subjects each time it runs, so emitters and subscribers must use the instances
     * made by the latest call. Every subscription is bound with AutoDispose to this view model.
     */
    public void start() {
        mediaSubject = PublishSubject.create();
        mediaIdSubject = PublishSubject.create();
        republishSubject = PublishSubject.create();
        mediaExtSubject = PublishSubject.create();
        cloudVideoSubject = PublishSubject.create();
        avManager = getLPSDKContext().getAVManager();

        // 连麦线路发生改变
        if (avManager.getRecorder() != null) {
            // A change of link type republishes the media state through onLinkTypeChanged, but
            // only when a recorder existed at start time.
            avManager.getRecorder().getObservableOfLinkType()
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(this::onLinkTypeChanged);
        }

        // 收到mediaModel消息的时候
        getLPSDKContext().getRoomServer().getObservableOfMedia()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::isOtherUserMediaFilter)
                .doOnNext(this::emitMediaWithId)
                .filter(this::isNotUsingWebRtc)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::emitMediaDirect);

        // 扩展流
        getLPSDKContext().getRoomServer().getObservableOfMediaExt()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::emitMediaExt)
                .filter(this::isNotUsingWebRtc)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::emitMedia);

        // 重新发布
        getLPSDKContext().getRoomServer().getObservableOfMediaRepublish()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::isOtherUserMedia)
                .delay(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnNext(this::emitMediaRepublish)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::emitMediaRepublishExt);

        // 扩展流重新发布
        getLPSDKContext().getRoomServer().getObservableOfMediaRepublishExt()
                .observeOn(AndroidSchedulers.mainThread())
                .delay(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnNext(this::emitMediaExtRepublish)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::emitRepublish);

        /**
         * 发送心跳
         */
        Observable.interval(10, 30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::sendHeartbeat);

        /**
         * 累加统计计数
         */
        Observable.interval(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::accumulateStats);

        // The 60-second report flushes what the 2-second accumulator and the lag callbacks
        // gathered. The heartbeat timer above first fires after 10 seconds and then every 30.
        Observable.interval(60, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::reportStats);

        // 监听播放器事件
        avManager.setLPPlayerListener(new LPAVListener() {
            @Override
            public void onAVDownDisconnect(String s) {
                // The error type passed is 3 for downstream disconnect and connect failure, 4 for
                // play failure and 5 for publish failure. Each goes to reportStreamError, which
                // reports only for streams the player knows.
                reportStreamError(3, s);
            }

            @Override
            public void onAVConnectFailed(String s) {
                reportStreamError(3, s);
                if (avManager != null && !avManager.isUseWebRTC()) {
                    // The room error listener is called through a main-looper Handler post, and
                    // only when WebRTC is not in use. The stream report above runs on the
                    // callback's own thread.
                    new Handler(Looper.getMainLooper()).post(() -> reportServerConnectError());
                }
            }

            @Override
            public void onAVPlayFailed(String s) {
                reportStreamError(4, s);
                if (avManager != null && !avManager.isUseWebRTC()) {
                    new Handler(Looper.getMainLooper()).post(() -> reportPlayError());
                }
            }

            @Override
            public void onAVPublishFailed(String s) {
                reportStreamError(5, s);
            }

            @Override
            public void onAVAudioData(byte[] data) {
                ((LPRecorderImpl) avManager.getRecorder()).audioDataSubject.setParameter(data);
            }

            // Maps the raw level to four buckets. For example, 7 gives HIGH, 5 gives MIDDLE, 2
            // gives LOW and 0 gives NONE. A negative level leaves the current value unchanged.
            @Override
            public void onAVSpeechLevelReport(int level) {
                if (level > 6) {
                    volumeLevelSubject.setParameter(LPConstants.VolumeLevel.HIGH);
                } else if (level > 3) {
                    volumeLevelSubject.setParameter(LPConstants.VolumeLevel.MIDDLE);
                } else if (level > 0) {
                    volumeLevelSubject.setParameter(LPConstants.VolumeLevel.LOW);
                } else if (level == 0) {
                    volumeLevelSubject.setParameter(LPConstants.VolumeLevel.NONE);
                }
            }

            // Recorded only while the network is connected. The lag state and counters are updated
            // before the stream lookup, so a stream unknown to the player still counts but gets no
            // tag, definition or link type entry.
            @Override
            public void onPlayLag(String streamId, int level) {
                if (avManager == null) {
                    return;
                }
                if (getLPSDKContext().getGlobalVM().isNetworkConnected()) {
                    if (getLPSDKContext().getCurrentUser() != null
                            && TextUtils.equals(getLPSDKContext().getCurrentUser().userId, streamId)) {
                        userLagStateMap.put(streamId, "0");
                        // The uplink tag is stored only for the current user's own stream, so
                        // upLinkTagMap holds at most one meaningful entry per report.
                        String upLinkServerTag = avManager.getRecorder().getUpLinkServer().tag;
                        upLinkTagMap.put(streamId, upLinkServerTag);
                        selfLagCount++;
                    } else {
                        userLagStateMap.put(streamId, "1");
                        otherLagCount++;
                    }
                    LPAVMediaModel avMediaModel = avManager.getPlayer().getChmUserStream().get(streamId);
                    if (avMediaModel == null) {
                        return;
                    }
                    String userTag = avMediaModel.tag;
                    if (TextUtils.isEmpty(userTag)) {
                        userTagMap.put(streamId, "");
                    } else {
                        userTagMap.put(streamId, userTag);
                    }
                    // Under WebRTC, link type is written only when the media is off ("-1"). A
                    // stream with media on gets a definition level but no link type entry.
                    if (avManager.isUseWebRTC()) {
                        LPMediaModel lpMediaModel = avManager.getPlayer().getChmUserMediaModel().get(streamId);
                        if (lpMediaModel == null || !(lpMediaModel.videoOn || lpMediaModel.audioOn)) {
                            userDefinitionMap.put(streamId, "-1");
                            userLinkTypeMap.put(streamId, "-1");
                        } else {
                            userDefinitionMap.put(streamId, String.valueOf(getDefinitionLevel(streamId)));
                        }
                    } else {
                        // For example, video on at Super gives "3", audio only gives "0", and
                        // neither gives "-1". The link type is "1" for TCP and "0" for any other
                        // type while a track is on.
                        userDefinitionMap.put(streamId, String.valueOf(avMediaModel.isVideoOn ? getDefinitionLevel(streamId) : (avMediaModel.isAudioOn ? 0 : "-1")));
                        if (avMediaModel.isVideoOn || avMediaModel.isAudioOn) {
                            userLinkTypeMap.put(streamId, String.valueOf(avMediaModel.userLinkType == LPConstants.LPLinkType.TCP ? 1 : 0));
                        } else {
                            userLinkTypeMap.put(streamId, "-1");
                        }
                    }
                    if (avManager != null && !avManager.isUseWebRTC()) {
                        new Handler(Looper.getMainLooper()).post(() -> reportErrorMessage(streamId));
                    }
                    // Only lag on the teacher's stream is also reported as a downstream block,
                    // along with the stream's address, media type and link type.
                    if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(streamId)) {
                        getLPSDKContext().getHubbleManager().onUDPDownBlock(avMediaModel.mediaType == LPConstants.LPMediaType.Audio, new LPIpAddress(avMediaModel.userIpAddr, avMediaModel.userPort).getAll(), streamId, level, avMediaModel.userLinkType);
                    }
                }
            }

            // Only counts lag events. Unlike onPlayLag, it does not check network state and fills
            // no map.
            @Override
            public void onPlayLagV1(String streamId, int level) {
                if (getLPSDKContext().getCurrentUser() != null
                        && TextUtils.equals(getLPSDKContext().getCurrentUser().userId, streamId)) {
                    selfLagV1Count++;
                } else {
                    otherLagV1Count++;
                }
            }

            /**
             * 链路切换
             */
            @Override
            public void onPlaySwitch(String streamId, LPConstants.LPLinkType linkType, LPConstants.LPMediaType mediaType, int level) {
                // Passes the stream's own address as both the old and the new server address.
                // Streams the player does not know are ignored.
                LPAVMediaModel avMediaModel = avManager.getPlayer().getChmUserStream().get(streamId);
                if (avMediaModel == null) {
                    return;
                }
                String defaultIp = new LPIpAddress(avMediaModel.userIpAddr, avMediaModel.userPort).getAll();
                getLPSDKContext().getHubbleManager().onMediaServerChange(1, mediaType == LPConstants.LPMediaType.Audio, defaultIp, defaultIp, level, linkType);
            }

            // Uses the fixed key "-1" for mix-stream lag and stores the delay value in the
            // definition map. The tag is the mix stream URL when the player is an
            // LPRTCPlayerReplaceImpl, and the link type is always "1".
            @Override
            public void onRtmpLag(int delay) {
                if (avManager != null && avManager.getPlayer() != null && getLPSDKContext().getGlobalVM().isNetworkConnected()) {
                    userDefinitionMap.put("-1", String.valueOf(delay));
                    userLagStateMap.put("-1", "1");
                    otherLagCount++;
                    LPPlayer player = avManager.getPlayer();
                    if (player instanceof LPRTCPlayerReplaceImpl) {
                        LPRTCPlayerReplaceImpl rtcPlayer = (LPRTCPlayerReplaceImpl) player;
                        userTagMap.put("-1", rtcPlayer.getMixStreamUrl());
                    }
                    userLinkTypeMap.put("-1", "1");
                }
            }

            private void reportMicOpenError() {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-8, "打开麦克风失败"));
            }

            private void reportCameraOpenError() {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-9, "打开摄像头失败"));
            }

            private void reportServerConnectError() {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-16, "音视频服务器连接错误"));
            }

            private void reportPlayError() {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-17, "音视频播放失败"));
            }

            // When the failure is not an operation failure, audio on the live player is detached
            // and attached again. A NullPointerException from that attempt is swallowed, so
            // nothing is reported.
            @Override
            public void onOpenAudioRecordFailed(boolean isOperateFailed) {
                if (isOperateFailed) {
                    new Handler(Looper.getMainLooper()).post(() -> reportMicOpenError());
                } else {
                    try {
                        avManager.getLivePlayer().detachAudio();
                        avManager.getLivePlayer().attachAudio();
                    } catch (NullPointerException ignored) {

                    }
                }
            }

            @Override
            public void onOpenCameraFailed(boolean isOperateFailed) {
                if (isOperateFailed) {
                    new Handler(Looper.getMainLooper()).post(() -> reportCameraOpenError());
                }
            }

            // Sends error code -33 with the lagging stream id as its message.
            private void reportErrorMessage(String streamId) {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-33, streamId));
            }
        });

        // 静音
        getLPSDKContext().getGlobalVM().getObservableOfQuickMute()
                .filter(this::isStudentUser)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onAudioMuteChanged);

        // 自己收到上麦允许
        getLPSDKContext().getRoomServer().getObservableOfSpeakApplyRes()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onSpeakApplyRes);

        // 远程控制音视频
        getLPSDKContext().getRoomServer().getObservableOfMediaRemoteControl()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onMediaRemoteControl);

        // 老师下课
        getLPSDKContext().getRoomServer().getObservableOfClassEnd()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onClassEnd);
    }

    /**
     * Calls the base destroy() first, then detaches the player listener and drops the AV manager.
     * Finally it completes every subject, which then ignores further onNext calls. Using this
     * instance again needs another start(), which builds new subjects.
     */
    public void stop() {
        destroy();

        if (avManager != null) {
            avManager.setLPPlayerListener(null);
        }
        avManager = null;
        mediaSubject.onComplete();
        mediaIdSubject.onComplete();
        republishSubject.onComplete();
        mediaExtSubject.onComplete();
        cloudVideoSubject.onComplete();
    }

    /**
     * Sends the current state as a republish request rather than a publish. skipRelease is always
     * 0, and hasLowStream is 1 only when dual-stream mode is on.
     */
    public void republishMedia() {
        LPMediaModel media = createPublishModel();
        if (media == null) {
            return;
        }
        media.skipRelease = 0;
        media.hasLowStream = getLPSDKContext().isDualStreamModelEnabled() ? 1 : 0;
        getLPSDKContext().getRoomServer().requestMediaRepublish(media);
    }

    public PublishSubject<LPMediaModel> getMediaSubject() {
        return mediaSubject;
    }

    public PublishSubject<LPMediaModel> getMediaIdSubject() {
        return mediaIdSubject;
    }

    public PublishSubject<LPMediaModel> getRepublishSubject() {
        return republishSubject;
    }

    public PublishSubject<LPMediaModel> getMediaExtSubject() {
        return mediaExtSubject;
    }

    public Flowable<LPConstants.VolumeLevel> getVolumeLevelObservable() {
        return volumeLevelSubject.newObservableOfParameterChanged();
    }

    /**
     * Resends the publish state after a link type change, but only while publishing with at least
     * one of audio or video attached.
     */
    private void onLinkTypeChanged(LPConstants.LPLinkType lpLinkType) throws Exception {
        if (avManager.getRecorder().isPublishing()
                && (avManager.getRecorder().isAudioAttached() || avManager.getRecorder().isVideoAttached())) {
            sendMediaPublish(true);
        }
    }

    /**
     * Runs every 2 seconds and adds nothing unless the class has started and the room socket
     * reports Connected. The room server must be a RoomSocketServer for the cast. For example, a
     * client publishing with three remote streams on adds 1 and 3.
     */
    private void accumulateStats(Long timeValue) throws Exception {
        if (getLPSDKContext() != null && getLPSDKContext().getGlobalVM() != null) {
            if (!getLPSDKContext().getGlobalVM().isClassStarted())
                return;
            if (((RoomSocketServer) getLPSDKContext().getRoomServer()).getWSConnectionState()
                    != BJNetworkClientState.Connected)
                return;
            int[] stats = getStreamStats();
            activeSelfSum += stats[0];
            activeStreamSum += stats[1];
        }
    }

    /**
     * Uses onNewHeartbeat when no lag was recorded and onUpLoadBlock with the joined maps
     * otherwise. All counters and maps are reset only after a report, so a tick skipped by a guard
     * carries its data into the next report.
     */
    private void reportStats(Long timeValue) throws Exception {
        if (getLPSDKContext() != null && getLPSDKContext().getGlobalVM() != null) {
            if (!getLPSDKContext().getGlobalVM().isClassStarted())
                return;
            if (((RoomSocketServer) getLPSDKContext().getRoomServer()).getWSConnectionState()
                    != BJNetworkClientState.Connected)
                return;
            int[] stats = getStreamStats();
            if (userLagStateMap.isEmpty()) {
                getLPSDKContext().getHubbleManager().onNewHeartbeat(selfLagCount, otherLagCount, stats[0], stats[1], selfLagV1Count, otherLagV1Count, activeSelfSum, activeStreamSum);
            } else {
                getLPSDKContext().getHubbleManager().onUpLoadBlock(joinMapValues(userLagStateMap), joinMapValues(userDefinitionMap), joinMapValues(userLinkTypeMap), joinMapValues(userTagMap), joinMapValues(upLinkTagMap), selfLagCount, otherLagCount, stats[0], stats[1], selfLagV1Count, otherLagV1Count, activeSelfSum, activeStreamSum);
            }
            selfLagCount = 0;
            otherLagCount = 0;
            selfLagV1Count = 0;
            otherLagV1Count = 0;
            activeSelfSum = 0;
            activeStreamSum = 0;
            userLagStateMap.clear();
            userDefinitionMap.clear();
            userLinkTypeMap.clear();
            userTagMap.clear();
            upLinkTagMap.clear();
        }
    }

    /**
     * The total passed on is upLink (1 if this client publishes audio or video) plus downLink (one
     * per stream the player holds). For example, publishing while receiving two streams gives 3. A
     * detail model is built only for the teacher's stream and only if both player maps contain it.
     * It is withheld when the current user is the teacher.
     */
    private void sendHeartbeat(Long aLong) throws Exception {
        if (getLPSDKContext() != null && getLPSDKContext().getGlobalVM() != null) {
            if (!getLPSDKContext().getGlobalVM().isClassStarted())
                return;
            if (((RoomSocketServer) getLPSDKContext().getRoomServer()).getWSConnectionState()
                    != BJNetworkClientState.Connected)
                return;
            int upLink = 0;
            int downLink = 0;
            LPHeartBeatModel heartBeatModel = null;

            LPMediaModel currentMediaModel = createPublishModel();
            // 有音视频在推流
            if (currentMediaModel != null && (currentMediaModel.audioOn || currentMediaModel.videoOn)) {
                upLink++;
            }

            if (getLPSDKContext().getTeacherUser() == null) {
                getLPSDKContext().getHubbleManager().onHeartbeat(null, upLink + downLink);
                return;
            }
            String teacherId;
            try {
                teacherId = getLPSDKContext().getTeacherUser().getUserId();
            } catch (Exception e) {
                getLPSDKContext().getHubbleManager().onHeartbeat(null, upLink + downLink);
                return;
            }

            LPPlayer player;
            try {
                player = avManager.getPlayer();
            } catch (NotInitializedException e) {
                getLPSDKContext().getHubbleManager().onHeartbeat(null, upLink + downLink);
                return;
            }

            // Every stream id adds to downLink, so the loop keeps going after the teacher's stream
            // is found.
            for (String streamId : player.getChmUserStream().keySet()) {
                downLink++;
                if (player.getChmUserMediaModel().containsKey(streamId) && streamId.equals(teacherId)) {
                    LPAVMediaModel avMediaModel = player.getChmUserStream().get(streamId);
                    LPMediaModel mediaModel = player.getChmUserMediaModel().get(streamId);
                    heartBeatModel = new LPHeartBeatModel();
                    heartBeatModel.audioOnly = avMediaModel.mediaType == LPConstants.LPMediaType.Audio;
                    heartBeatModel.upOrDownLink = 1;
                    heartBeatModel.userId = streamId;
                    heartBeatModel.userNumber = mediaModel.getUser().getNumber();
                    heartBeatModel.userType = mediaModel.getUser().getType();
                    heartBeatModel.ls = avMediaModel.playUrl;
                    heartBeatModel.linkType = avMediaModel.userLinkType;
                }
            }
            if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
                getLPSDKContext().getHubbleManager().onHeartbeat(null, upLink + downLink);
            } else {
                getLPSDKContext().getHubbleManager().onHeartbeat(heartBeatModel, upLink + downLink);
            }
        }
    }

    /**
     * Ignores the emitted value and lets quick-mute events through only for student users.
     */
    private boolean isStudentUser(Boolean aBoolean) throws Exception {
        return getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student;
    }

    /**
     * True detaches audio. False attaches audio again, and first publishes if the user is active
     * (in a NewSmallGroup room) or speaking (in any other room).
     */
    private void onAudioMuteChanged(Boolean quiteAudio) throws Exception {
        LPRecorder recorder = avManager.getRecorder();
        if (quiteAudio) {
            recorder.detachAudio();
        } else {
            if (getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup ? getLPSDKContext().getOnlineUserVM().isActiveUser(getLPSDKContext().getCurrentUser()) : isSpeaking) {
                recorder.publish();
            }
            recorder.attachAudio();
        }
    }

    /**
     * Only a result addressed to the current user changes the speaking flag.
     */
    private void onSpeakApplyRes(LPResRoomMediaControlModel speakControlModel) throws Exception {
        if (speakControlModel.getUser().getUserId().equals(getLPSDKContext().getCurrentUser().getUserId())) {
            isSpeaking = speakControlModel.isApplyAgreed();
        }
    }

    /**
     * Speaking becomes true when the control message turns on audio or video, and false when it
     * turns both off.
     */
    private void onMediaRemoteControl(LPResRoomMediaControlModel speakControlModel) throws Exception {
        LPLogger.d("getObservableOfMediaRemoteControl isApplyAgreed " + speakControlModel.isApplyAgreed() + ", audioOn=" + speakControlModel.audio_on + ", videoOn=" + speakControlModel.video_on);
        isSpeaking = speakControlModel.audio_on || speakControlModel.video_on;
    }

    /**
     * Marks the class ended, detaches video and stops publishing before anything else. If
     * keep-alive is enabled and the user was speaking, the flag is cleared first, so the publish
     * model sent carries keepAlive false. Class-end subscribers are notified last, after this
     * teardown.
     */
    private void onClassEnd(LPResRoomClassEndModel lpResRoomClassEndModel) throws Exception {
        getLPSDKContext().getGlobalVM().setClassEnd();
        if (getLPSDKContext().getAVManager().getRecorder().isVideoAttached()) {
            getLPSDKContext().getAVManager().getRecorder().detachVideo();
        }
        if (getLPSDKContext().getAVManager().getRecorder().isPublishing()) {
            getLPSDKContext().getAVManager().getRecorder().stopPublishing();
        }
        if (!getLPSDKContext().getPartnerConfig().disableKeepAlive && isSpeaking) {
            isSpeaking = false;
            sendMediaPublish(true);
        }
        getLPSDKContext().getGlobalVM().getPublishSubjectClassEnd().onNext(0);
    }

    /**
     * Turning speaking off sends a publish update only while the recorder is not publishing.
     * Turning it on only sets the flag.
     */
    @Override
    public void updateSpeakStatus(boolean isOn) {
        isSpeaking = isOn;
        if (!isOn) {
            if (!avManager.getRecorder().isPublishing()) {
                sendMediaPublish(true);
            }
        }
    }

    /**
     * skipRelease is 0 when the publish can be controlled and 1 otherwise. Nothing is sent when no
     * recorder exists.
     */
    @Override
    public void sendMediaPublish(boolean isCanControl) {
        LPMediaModel lpMediaModel = createPublishModel();
        if (lpMediaModel == null)
            return;
        lpMediaModel.skipRelease = isCanControl ? 0 : 1;
        lpMediaModel.hasLowStream = getLPSDKContext().isDualStreamModelEnabled() ? 1 : 0;
        getLPSDKContext().getRoomServer().requestMediaPublish(lpMediaModel);
    }

    /**
     * Overrides the recorder resolution with a fixed size: 1920x1080 when the screen-share
     * definition is 3, otherwise 1280x720. Unlike sendMediaPublish, it leaves hasLowStream unset.
     */
    public void publishVideo(boolean isVideoOn, boolean isFullScreen) {
        LPMediaModel lpMediaModel = createPublishModel();
        if (lpMediaModel == null)
            return;
        lpMediaModel.user.videoFit = isFullScreen ? 1 : 0;
        lpMediaModel.videoOn = isVideoOn;
        lpMediaModel.skipRelease = 0;
        int standardWidth;
        int standardHeight;
        if (getLPSDKContext().getPartnerConfig().getScreenShareDefinition() == 3) {
            standardWidth = 1920;
            standardHeight = 1080;
        } else {
            standardWidth = 1280;
            standardHeight = 720;
        }
        LPMediaResolutionModel mediaResolutionModel = new LPMediaResolutionModel(standardWidth, standardHeight);
        lpMediaModel.width = standardWidth;
        lpMediaModel.height = standardHeight;
        lpMediaModel.setVideoResolution(mediaResolutionModel);
        getLPSDKContext().getRoomServer().requestMediaPublish(lpMediaModel);
    }

    /**
     * Returns null when there is no recorder. The user object is the context's current user,
     * changed in place with media states and the publish session. TCP publishes to the uplink IP
     * on port 1935, UDP uses the uplink server as is, and any other link type leaves publishServer
     * unset.
     */
    public final LPMediaModel createPublishModel() {
        LPMediaModel media;
        LPRecorder recorder = avManager.getRecorder();
        if (recorder == null)
            return null;
        media = new LPMediaModel();
        media.user = fillUserMediaState(getLPSDKContext().getCurrentUser());
        media.user.session = recorder.getPublishSession();
        media.publishIndex = recorder.getPublishIndex();
        media.link_type = recorder.getLinkType();
        if (media.link_type == LPConstants.LPLinkType.TCP) {
            media.publishServer = new LPIpAddress();
            media.publishServer.ipAddr = recorder.getUpLinkServer().ipAddr;
            media.publishServer.port = 1935;
        } else if (media.link_type == LPConstants.LPLinkType.UDP) {
            media.publishServer = recorder.getUpLinkServer();
        }

        media.videoOn = recorder.isVideoAttached();
        media.audioOn = recorder.isAudioAttached();
        // keepAlive is always true for a user with a replace number, and equals the active-user
        // check in NewSmallGroup rooms. Elsewhere it follows isSpeaking unless keep-alive is
        // disabled by config.
        if (TextUtils.isEmpty(getLPSDKContext().getCurrentUser().replaceUserNumber)) {
            if (getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
                media.keepAlive = getLPSDKContext().getOnlineUserVM().isActiveUser(getLPSDKContext().getCurrentUser());
            } else {
                if (getLPSDKContext().getPartnerConfig().disableKeepAlive) {
                    media.keepAlive = false;
                } else {
                    media.keepAlive = isSpeaking;
                }
                // With no keep-alive and no tracks, both states are forced to Normal. This
                // overrides any Backstage or PermissionDeny set by fillUserMediaState.
                if (!media.keepAlive && !media.audioOn && !media.videoOn) {
                    media.user.audioState = media.user.videoState = LPConstants.MediaState.Normal;
                }
            }
        } else {
            media.keepAlive = true;
        }

        LPMediaResolutionModel currentResolutionSize = recorder.getResolution();
        media.width = currentResolutionSize.width;
        media.height = currentResolutionSize.height;
        media.setVideoResolution(currentResolutionSize);
        return media;
    }

    /**
     * Backstage takes precedence: when the app is not in the foreground, permissions are not
     * checked. Otherwise camera and microphone states are set separately from their runtime
     * permission grants. The passed object is changed and returned.
     */
    public final LPUserModel fillUserMediaState(LPUserModel user) {
        // 不在前台时为backstage
        if (!CommonUtils.isAppForeground(getLPSDKContext().getContext())) {
            user.videoState = user.audioState = LPConstants.MediaState.Backstage;
            return user;
        }
        if (ContextCompat.checkSelfPermission(getLPSDKContext().getContext(), "android.permission.CAMERA") == PermissionChecker.PERMISSION_GRANTED) {
            user.videoState = LPConstants.MediaState.Normal;
        } else {
            user.videoState = LPConstants.MediaState.PermissionDeny;
        }
        if (ContextCompat.checkSelfPermission(getLPSDKContext().getContext(), "android.permission.RECORD_AUDIO") == PermissionChecker.PERMISSION_GRANTED) {
            user.audioState = LPConstants.MediaState.Normal;
        } else {
            user.audioState = LPConstants.MediaState.PermissionDeny;
        }
        return user;
    }

    /**
     * Drops messages from the current user's own id, so this client never re-emits its own media
     * or republish.
     */
    private boolean isOtherUserMedia(LPMediaModel mediaModel) throws Exception {
        return !mediaModel.getUser().getUserId().equals(getLPSDKContext().getCurrentUser().getUserId());
    }

    private boolean isOtherUserMediaFilter(LPMediaModel mediaModel) throws Exception {
        return !mediaModel.getUser().getUserId().equals(getLPSDKContext().getCurrentUser().getUserId());
    }

    /**
     * Ignores the message and checks the context's current AV manager at the time each item
     * arrives.
     */
    private boolean isNotUsingWebRtc(LPMediaModel mediaModel) throws Exception {
        return !getLPSDKContext().getAVManager().isUseWebRTC();
    }

    /**
     * Changes mediaId in place before emitting. In the same chain, mediaSubject later receives
     * this already-converted object.
     */
    private void emitMediaWithId(LPMediaModel mediaModel) throws Exception {
        mediaModel.mediaId = LPMediaIdUtils.transferMediaId(mediaModel.mediaId);
        mediaIdSubject.onNext(mediaModel);
    }

    /**
     * Extension media gets the same in-place id conversion before going to mediaExtSubject and,
     * when WebRTC is off, to mediaSubject.
     */
    private void emitMediaExt(LPMediaModel mediaModel) throws Exception {
        mediaModel.mediaId = LPMediaIdUtils.transferMediaId(mediaModel.mediaId);
        mediaExtSubject.onNext(mediaModel);
    }

    private void emitMediaDirect(LPMediaModel mediaModel) throws Exception {
        mediaSubject.onNext(mediaModel);
    }

    private void emitMedia(LPMediaModel mediaModel) throws Exception {
        mediaSubject.onNext(mediaModel);
    }

    /**
     * Called for other users' republish messages after a one-second delay. Their mediaId is not
     * converted, unlike first-time media messages.
     */
    private void emitMediaRepublish(LPMediaModel mediaModel) throws Exception {
        mediaIdSubject.onNext(mediaModel);
    }

    private void emitMediaRepublishExt(LPMediaModel mediaModel) throws Exception {
        republishSubject.onNext(mediaModel);
    }

    /**
     * Extension republish messages skip the own-user filter and pass through mediaExtSubject
     * before republishSubject.
     */
    private void emitMediaExtRepublish(LPMediaModel mediaModel) throws Exception {
        mediaExtSubject.onNext(mediaModel);
    }

    private void emitRepublish(LPMediaModel mediaModel) throws Exception {
        republishSubject.onNext(mediaModel);
    }

    /**
     * Reports only while the network is connected and only for streams the player holds.
     * Definition and link type default to "-1" when no track is on. Under WebRTC, link type is "2"
     * when the media model shows audio or video. The current counters and stream stats go along
     * but are not reset.
     */
    public final void reportStreamError(int errorType, String streamId) {
        if (getLPSDKContext().getGlobalVM().isNetworkConnected()) {
            LPAVMediaModel avMediaModel = avManager.getPlayer().getChmUserStream().get(streamId);
            if (avMediaModel != null) {
                String tagStr = avMediaModel.tag;
                String userDefinition = "-1";
                String userLinkType = "-1";
                if (TextUtils.isEmpty(tagStr)) {
                    tagStr = "";
                }
                if (!avManager.isUseWebRTC()) {
                    userDefinition = String.valueOf(avMediaModel.isVideoOn ? getDefinitionLevel(streamId) : (avMediaModel.isAudioOn ? 0 : "-1"));
                    if (avMediaModel.isVideoOn || avMediaModel.isAudioOn) {
                        userLinkType = String.valueOf(avManager.isUseWebRTC() ? 2 : (avMediaModel.userLinkType == LPConstants.LPLinkType.TCP ? 1 : 0));
                    }
                } else {
                    LPMediaModel mediaModel = avManager.getPlayer().getChmUserMediaModel().get(streamId);
                    if (mediaModel == null || !(mediaModel.videoOn || mediaModel.audioOn)) {
                        userDefinition = "-1";
                        userLinkType = "-1";
                    } else {
                        userDefinition = String.valueOf(getDefinitionLevel(streamId));
                        userLinkType = "2";
                    }
                }
                int[] stats = getStreamStats();
                getLPSDKContext().getHubbleManager().onUpLoadFail(errorType, userDefinition, userLinkType, tagStr, selfLagCount, otherLagCount, stats[0], stats[1], selfLagV1Count, otherLagV1Count, activeSelfSum, activeStreamSum);
            }
        }
    }

    /**
     * Ranks the player's definition from 1 (Std or Low) to 5 (_1080P). It returns -1 when there is
     * no player, and 0 when the definition is null or not listed. For example, _720P gives 4.
     */
    public final int getDefinitionLevel(String streamId) {
        int definition = 0; // 0是最差，5是最好
        LPPlayer activePlayer = avManager.getPlayer();
        if (activePlayer == null) {
            return -1;
        }
        LPConstants.VideoDefinition videoDefinition = activePlayer.getVideoDefinition(streamId);
        if (videoDefinition == null) {
            return 0;
        }
        switch (videoDefinition) {
            case Std:
            case Low:
                definition = 1;
                break;
            case High:
                definition = 2;
                break;
            case Super:
                definition = 3;
                break;
            case _720P:
                definition = 4;
                break;
            case _1080P:
                definition = 5;
                break;
        }
        return definition;
    }

    /**
     * In mix mode it returns 0 for self, and 1 for all when a presenter user or presenter id
     * exists. Otherwise self is 1 when the publish model has audio or video, and all counts the
     * player's media models with either on. Building the publish model also refreshes the current
     * user's media states.
     */
    public final int[] getStreamStats() {
        if (getLPSDKContext().getSpeakQueueVM().isMixModeOn()) {
            return new int[]{0, (getLPSDKContext().getPresenterUser() != null || !TextUtils.isEmpty(getLPSDKContext().getSpeakQueueVM().getPresenter())) ? 1 : 0};
        } else {
            LPMediaModel lpMediaModel = createPublishModel();
            int selfStream = lpMediaModel != null && (lpMediaModel.audioOn || lpMediaModel.videoOn) ? 1 : 0;
            int allStream = 0;
            LPPlayer lpPlayer = avManager.getPlayer();
            if (lpPlayer != null && lpPlayer.getChmUserMediaModel() != null) {
                for (Map.Entry<String, LPMediaModel> entry : lpPlayer.getChmUserMediaModel().entrySet()) {
                    LPMediaModel mediaModel = entry.getValue();
                    if (mediaModel != null) {
                        if (mediaModel.audioOn || mediaModel.videoOn) {
                            allStream++;
                        }
                    }
                }
            }
            return new int[]{selfStream, allStream};
        }
    }

    /**
     * Entries with empty keys are skipped. Commas depend on the full map size, and order follows
     * HashMap iteration. For example, {a:"0", b:"1"} gives "0,1" or "1,0".
     */
    public final String joinMapValues(HashMap<String, String> hashMap) {
        StringBuilder value = new StringBuilder();
        int size = hashMap.size();
        int index = 0;
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            value.append(entry.getValue());
            if (size > 1 && index < size - 1) {
                value.append(",");
            }
            index++;
        }
        return !TextUtils.isEmpty(value.toString()) ? value.toString() : "";
    }

    /**
     * A new model starts at playback rate 1.0 and is sent from the current user. Its single "mp4"
     * URL comes from getMediaCoursewareUrl, so it is "" when the fid is found in neither list.
     */
    public final LPPlayCloudVideoModel createCloudVideoModel(String fid) {
        LPPlayCloudVideoModel model = new LPPlayCloudVideoModel();
        model.fid = fid;
        model.fromId = getLPSDKContext().getCurrentUser().userId;
        model.playbackRate = 1.0f;
        HashMap<String, String> urlMap = new HashMap<>();
        urlMap.put("mp4", getMediaCoursewareUrl(fid));
        model.urlList = urlMap;
        return model;
    }

}
