/*
 * Runs the local capture and publish side of a live room on top of an RTC engine. It remembers
 * which audio and video the user wants, and it defers preview, publishing, camera switching and
 * screen sharing until the engine reports that the room was joined or that publishing finished.
 * Public callbacks drive that path: postJoinRoomSuccess posts onJoinRoomSuccess to the main-thread
 * handler, which starts any pending publish and preview, and onPublishResult then attaches the
 * wanted media and starts a pending screen capture. Camera, mic, volume, stats, screenshot and
 * screen-share state are exposed through subjects. Resolutions are clamped by role and partner
 * config and sent to the engine as integer codes, and release drops the engine and context
 * references.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.baijia.baijiashilian.liveplayer.LivePlayerInfo;
import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon.VideoMirrorMode;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;
import com.baijiayun.livecore.DebugConfig;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPConstants.LPAspectRatio;
import com.baijiayun.livecore.context.LPConstants.LPLinkType;
import com.baijiayun.livecore.context.LPConstants.LPResolutionType;
import com.baijiayun.livecore.context.LPConstants.LPRoomType;
import com.baijiayun.livecore.context.LPConstants.LPScreenShareState;
import com.baijiayun.livecore.context.LPConstants.LPUserType;
import com.baijiayun.livecore.context.LPConstants.LPVideoViewType;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMediaResolutionModel;
import com.baijiayun.livecore.models.LPVideoScreenshot;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.debug.IDebugLink;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.listener.LPRecorderListener;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.brtc.sdk.BRTCListener;

/**
 * Serves both the recorder contract and the debug-link contract. Most methods dereference
 * sdkContext, so they must not be called after release.
 */
public class LPRTCRecorderImpl implements LPRecorder, IDebugLink {

    public final String logTag = "LPRTCRecorderImpl";
    /**
     * Bound to the main looper, so work posted here (join success, publish retries) runs on the UI
     * thread. release clears its queue and nulls it.
     */
    public Handler handler;
    public BJYRtcEngine rtcEngine;
    /**
     * Created anew by each startPreviewInternal call. The previous one is disposed before a new
     * preview is set up, and again on release.
     */
    public BJYRtcEngine.BJYVideoCanvas videoCanvas;
    public LPSDKContext sdkContext;
    /**
     * The camera and mic subjects start at false. Observers get values through
     * newObservableOfParameterChanged.
     */
    public LPKVOSubject<Boolean> cameraOnSubject;
    public LPKVOSubject<Boolean> micOnSubject;
    public LPKVOSubject<LPConstants.VolumeLevel> volumeSubject;
    public LPKVOSubject<BJYRtcEventObserver.LocalStreamStats> localStreamStatsSubject;
    public LPKVOSubject<LPVideoScreenshot> videoScreenshotSubject;
    /**
     * Starts at true. It is changed only by AV-switch debug configs in handleDebugConfig.
     */
    public LPKVOSubject<Boolean> debugStateSubject;
    /**
     * Created without an initial value. getScreenShareState reports INIT while it is empty, and
     * also after disposeSubscriptions completes it, because a terminated BehaviorSubject returns
     * null from getValue.
     */
    public BehaviorSubject<LPScreenShareState> screenShareStateSubject;

    /**
     * These are static, so the levels are shared by every recorder instance. The constructor
     * resets both to 0.5 when beauty is enabled, and startPreviewInternal reapplies them only when
     * they are positive.
     */
    public static float beautyLevel;
    public static float whitenessLevel;
    public LPCameraView cameraView;

    /**
     * Set by publish and cleared by stopPublishing. While it is true, isPublishing reports true
     * even though the engine has not finished publishing.
     */
    public boolean publishRequested;
    /**
     * Set in onJoinRoomSuccess and cleared by leaveRoom or by a null engine. While it is false,
     * preview and the first publish are deferred.
     */
    public boolean joinedRoom;
    /**
     * Counts publish retries after engine error 20004. onOccurError stops scheduling retries once
     * the count reaches 3.
     */
    public int publishRetryCount;
    /**
     * Each pending flag records a request made before the engine could serve it. previewPending is
     * consumed by onJoinRoomSuccess or onPublishResult, cameraSwitchPending and screenSharePending
     * by onPublishResult.
     */
    public boolean previewPending;
    public boolean cameraSwitchPending;
    public boolean screenSharePending;

    /**
     * Captured when screen capture starts. If video was off at that point, it is detached again
     * when sharing stops or errors.
     */
    public boolean videoAttachedBeforeScreenShare;
    public View screenShareView;
    /**
     * The media the user asked for. attach*Internal records these when the engine is not yet
     * published, onPublishResult acts on them, and republish passes them to the engine.
     */
    public boolean videoWanted;
    public boolean audioWanted;
    /**
     * setResolutionInternal always stores the role-adjusted value here, so it can differ from the
     * value a caller passed in.
     */
    public LPResolutionType currentDefinition = LPResolutionType.LOW;
    /**
     * Upper bound on capture height used by setCaptureVideoDefinition and getMaxVideoDefinition.
     * It is chosen in the constructor and can be replaced by setMaxVideoDefinition.
     */
    public int maxResolutionHeight = LPResolutionType._720.getResolutionHeight();
    public boolean frontCamera;
    public Disposable remoteControlDisposable;
    public Disposable remoteControlDenyDisposable;
    public Disposable debugPublishDisposable;
    /**
     * Relays remote media-control commands and denials from the room server to subscribers on the
     * main thread.
     */
    public PublishSubject<LPResRoomMediaControlModel> remoteControlDenySubject;
    public PublishSubject<LPResRoomMediaControlModel> remoteControlSubject;
    public PublishSubject<DebugConfig> debugPublishSubject;
    /**
     * Set by a link-switch debug config. On the next join success, if publishing was requested and
     * a camera view exists, linkSwitchSubject is raised so setPreview runs again.
     */
    public boolean mediaServerSwitched;
    public LPIpAddress upLinkServer;
    public LPKVOSubject<Boolean> linkSwitchSubject;
    public Disposable linkSwitchDisposable;
    public Disposable mirrorModeDisposable;
    /**
     * The mirror modes as the caller chose them. For the front camera, the local mode passes
     * through adjustMirrorMode before it reaches the engine.
     */
    public VideoMirrorMode localMirrorMode = VideoMirrorMode.AUTO_MIRROR;
    public VideoMirrorMode encodeMirrorMode = VideoMirrorMode.AUTO_MIRROR;

    /**
     * The caller's request only. Dual stream is actually enabled only when the current resolution
     * height is above the partner's low-stream height.
     */
    public boolean dualStreamEnabled;
    /**
     * Guards against publishing twice, since both publish and onJoinRoomSuccess can start the
     * engine publish. stopPublishing clears it, and republish sets it.
     */
    public boolean publishStarted;
    public ArrayList<LPRecorderListener> recorderListeners;

    /**
     * sdkContext must be non-null and already hold room info, partner config and the current user,
     * because the starting resolution and camera side are read from them here.
     */
    public LPRTCRecorderImpl(BJYRtcEngine rtcEngine, LPSDKContext sdkContext) {
        this.rtcEngine = rtcEngine;
        this.sdkContext = sdkContext;
        recorderListeners = new ArrayList<>();
        cameraOnSubject = new LPKVOSubject<>(false);
        micOnSubject = new LPKVOSubject<>(false);
        volumeSubject = new LPKVOSubject<>();
        localStreamStatsSubject = new LPKVOSubject<>();
        videoScreenshotSubject = new LPKVOSubject<>();
        debugStateSubject = new LPKVOSubject<>(true);
        handler = new Handler(Looper.getMainLooper());
        upLinkServer = new LPIpAddress();
        screenShareStateSubject = BehaviorSubject.create();

        if (sdkContext.getRoomInfo().roomType == LPRoomType.NewSmallGroup) {//小班课确定默认分辨率
            if (sdkContext.getPartnerConfig().smallCourseResolution != null) {
                maxResolutionHeight = sdkContext.getPartnerConfig().smallCourseResolution.height;
                if (sdkContext.getPartnerConfig().enableTeacherSwitchBackCamera) {
                    if (getMaxVideoDefinition().getResolutionHeight() < LPResolutionType._720.getResolutionHeight()) {
                        currentDefinition = getMaxVideoDefinition();
                    } else {
                        currentDefinition = adjustResolutionForRole(LPResolutionType._720);
                    }
                }
            }
        } else {
            // In other rooms the cap rises to 1080 only when the partner supports it and the user
            // is a teacher or assistant or has a replace number.
            if (sdkContext.getPartnerConfig().support1080p && (sdkContext.isTeacherOrAssistant() || !TextUtils.isEmpty(sdkContext.getCurrentUser().getReplaceNumber()))) {
                maxResolutionHeight = LPResolutionType._1080.getResolutionHeight();
            }
            // A user counts as a student only with no replace number and the Student type. The
            // partner default for that group is then stepped down by adjustResolutionForRole.
            boolean isStudent = TextUtils.isEmpty(sdkContext.getCurrentUser().getReplaceNumber()) && sdkContext.getCurrentUser().getType() == LPUserType.Student;
            currentDefinition = adjustResolutionForRole(sdkContext.getPartnerConfig().getDefaultDefinition(isStudent));
        }
        // A teacher, or a user with a replace number, starts on the back camera when the partner
        // enables that. Everyone else starts on the front camera.
        boolean isPresenter = sdkContext.getCurrentUser().type == LPUserType.Teacher || !TextUtils.isEmpty(sdkContext.getCurrentUser().getReplaceNumber());
        frontCamera = !(isPresenter && sdkContext.getPartnerConfig().enableTeacherSwitchBackCamera);

        LPLogger.d(logTag, "maxResolutionHeight:" + maxResolutionHeight);

        initSubscriptions();

        // When beauty is disabled, the static levels keep whatever values they already held.
        if (sdkContext.getPartnerConfig().enableBeauty) {
            beautyLevel = 0.5f;
            whitenessLevel = 0.5f;
        }
    }

    @Override
    public void addRecorderListener(LPRecorderListener recorderListener) {
        // Duplicates, judged by equals, are ignored, so each listener is notified once.
        if (!recorderListeners.contains(recorderListener)) {
            recorderListeners.add(recorderListener);
        }
    }

    @Override
    public void attachAVideo() {
        // Both internals run with sendPublish false, so a single publish message covers audio and
        // video. It is sent if either of them succeeded. Each one returns false before the engine
        // has published, but still records the wish.
        boolean attachVideo = attachVideoInternal(false);
        boolean attachAudio = attachAudioInternal(false);
        if (attachVideo || attachAudio) {
            sendMediaPublish2(true);
        }
    }

    @Override
    public void attachAudio() {
        if (!isAudioAttached()) {
            attachAudioInternal(true);
        }
    }

    @Override
    public void attachVideo() {
        // A replaced user goes through even when video is already on, so the remote stream is
        // re-bound to the current cameraView.
        if (isVideoAttached() && !sdkContext.getSpeakQueueVM().isReplacedUser()) {
            return;
        }
        attachVideoInternal(true);
    }

    /**
     * Audio is turned off by muting the mic, not by unpublishing. The publish message gets true
     * when no video is attached.
     */
    public boolean detachAudioInternal(boolean sendPublish) {
        if (rtcEngine == null)
            return false;
        audioWanted = false;
        micOnSubject.setParameter(false);
        rtcEngine.muteLocalMic(true);

        AliYunLogHelper.getInstance().addDebugLog("关闭音频成功");
        if (sendPublish) {
            sendMediaPublish2(!isVideoAttached());
        }
        return true;
    }

    @Override
    public void changeMusicModeOn(boolean on) {
        // Republishes only for an active user or the presenter. For anyone else only the engine
        // setting changes.
        rtcEngine.changeMusicMode(on);
        if (sdkContext.getOnlineUserVM().isActiveUser(sdkContext.getCurrentUser()) || sdkContext.isPresenter()) {
            republish();
        }
    }

    public boolean detachVideoInternal(boolean sendPublish) {
        if (rtcEngine == null) {
            return false;
        }
        LPLogger.d("LPRTCRecorderImpl", "detachVideoInternal");
        videoWanted = false;
        cameraOnSubject.setParameter(false);
        if (sdkContext.getSpeakQueueVM().isReplacedUser()) {
            IMediaModel mediaModel = sdkContext.getSpeakQueueVM().getAsCameraModel();
            sdkContext.getAVManager().getPlayer().playAVClose(mediaModel.getMediaId());
            if (mediaModel.isVideoOn()) {
                if (!sdkContext.getSpeakQueueVM().controlRemoteUser(mediaModel.getUser().getUserId(), false, false)) {
                    return false;
                }
            }
        } else {
            rtcEngine.muteLocalCamera(true);
            rtcEngine.stopPreview();
        }
        AliYunLogHelper.getInstance().addDebugLog("关闭视频成功");
        // No publish message is sent for a replaced user, because their video state lives with the
        // remote user.
        if (sendPublish && !sdkContext.getSpeakQueueVM().isReplacedUser()) {
            sendMediaPublish2(!isAudioAttached());
        }
        return true;
    }

    @Override
    public void detachAVideo() {
        // Uses the same single-message pattern as attachAVideo: true is sent if either detach
        // succeeded.
        boolean detachVideo = detachVideoInternal(false);
        boolean detachAudio = detachAudioInternal(false);
        if (detachVideo || detachAudio) {
            sendMediaPublish2(true);
        }
    }

    @Override
    public void detachAudio() {
        detachAudioInternal(true);
    }

    @Override
    public void detachVideo() {
        detachVideoInternal(true);
    }

    @Override
    public void enableDualStreamMode(boolean enable) {
        if (sdkContext.getPartnerConfig().shouldUseDualStream()) {
            dualStreamEnabled = enable;
            updateDualStreamMode(enable && currentDefinition.getResolutionHeight() > sdkContext.getPartnerConfig().videoStreamLowHeight, false);
        }
    }

    public void sendMediaPublish2(boolean publish) {
        sdkContext.getMediaVM().sendMediaPublish(publish);
    }

    @Override
    public void closeBeautyFilter() {
        //nothing...
    }

    @Override
    public void closeFlashLight() {
        //nothing...
    }

    @Override
    public float getBeautyLevel() {
        return beautyLevel;
    }

    /**
     * Counts the device cameras through the platform camera API, independently of the engine.
     */
    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public boolean getCameraOrientation() {
        // Returns the tracked flag without asking the engine. switchCamera and attachVideoInternal
        // refresh it from the engine.
        return frontCamera;
    }

    @Override
    public LPCameraView getCameraView() {
        return cameraView;
    }

    @Override
    public PublishSubject<DebugConfig> getDebugPublishSubject() {
        return debugPublishSubject;
    }

    @Override
    public BJYRtcCommon.VideoMirrorMode getEncodeVideoMirrorMode() {
        return encodeMirrorMode;
    }

    @Override
    public LPLinkType getLinkType() {
        // The RTC path reports UDP unconditionally, and setLinkType always answers false.
        return LPLinkType.UDP;
    }

    @Override
    public BJYRtcCommon.VideoMirrorMode getLocalVideoMirrorMode() {
        return localMirrorMode;
    }

    @Override
    public LPResolutionType getMaxVideoDefinition() {
        // Maps the height cap to a resolution type, then steps it down by role. For example, in a
        // non-small-group room a student with a 1080 cap gets _720, or _540 when the partner lacks
        // 720p.
        return adjustResolutionForRole(LPResolutionType.from(LPResolutionType.getTypeValue(maxResolutionHeight)));
    }

    @Override
    public PublishSubject<LPResRoomMediaControlModel> getMediaControlModelPublishSubject() {
        return remoteControlSubject;
    }

    @Override
    public Flowable<Boolean> getObservableDebugStateUI() {
        return debugStateSubject.newObservableOfParameterChanged();
    }

    @Override
    public Observable<byte[]> getObservableOfAudioData() {
        return Observable.empty();
    }

    @Override
    public Flowable<Boolean> getObservableOfBeautyFilterChange() {
        return Flowable.empty();
    }

    @Override
    public Flowable<Boolean> getObservableOfCameraOn() {
        return cameraOnSubject.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<LPLinkType> getObservableOfLinkType() {
        return Flowable.empty();
    }

    @Override
    public Flowable<Boolean> getObservableOfMicOn() {
        return micOnSubject.newObservableOfParameterChanged();
    }

    @Override
    public Observable<LPScreenShareState> getObservableOfScreenShareState() {
        return screenShareStateSubject;
    }

    @Override
    public Flowable<BJYRtcEventObserver.LocalStreamStats> getObservableOfUpPacketLossRate() {
        return localStreamStatsSubject.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<LPResolutionType> getObservableOfVideoDefinition() {
        return Flowable.empty();
    }

    @Override
    public Flowable<LPVideoScreenshot> getObservableOfVideoScreenshot() {
        return videoScreenshotSubject.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<LPConstants.VolumeLevel> getObservableOfVolume() {
        return volumeSubject.newObservableOfParameterChanged();
    }

    @Override
    public <T extends View> T getPreview() {
        // The cast is unchecked against the caller's expected view type. Returns null when no
        // camera view is set.
        return cameraView != null ? (T) cameraView.getHolderView() : null;
    }

    @Override
    public int getPublishIndex() {
        return 0;
    }

    @Override
    public String getPublishSession() {
        return null;
    }

    @Override
    public LPMediaResolutionModel getResolution() {
        // Reports 0x0 when there is no engine or the engine has no resolution.
        if (rtcEngine == null) {
            return new LPMediaResolutionModel(0, 0);
        }
        BJYRtcEngine.BJYVideoResolution bjyVideoResolution = rtcEngine.getVideoResolution();
        if (bjyVideoResolution == null) {
            return new LPMediaResolutionModel(0, 0);
        }
        return new LPMediaResolutionModel(bjyVideoResolution.width, bjyVideoResolution.height);
    }

    @Override
    public int getStreamId() {
        return 0;
    }

    @Override
    public String getStreamName() {
        return "";
    }

    @Override
    public LPIpAddress getUpLinkServer() {
        return upLinkServer;
    }

    @Override
    public LivePlayerInfo getUpStreamInfo(int protocol) {
        // Returns a fresh empty info object whatever protocol is requested.
        return new LivePlayerInfo();
    }

    @Override
    public LPResolutionType getVideoDefinition() {
        return currentDefinition;
    }

    @Override
    public float getWhitenessLevel() {
        return whitenessLevel;
    }

    @Override
    public void invalidVideo() {
        //nothing...
    }

    public void notifyReadyToPlay() {
        // Listeners are called in the order they were added.
        for (LPRecorderListener listenerRef : recorderListeners) {
            listenerRef.onReadyToPlay();
        }
    }

    /**
     * Ending a share this way records ERROR rather than STOP. It sends the same rollback as
     * onScreenShareStopped: video publish state, user update, detaching video that was off before,
     * and restoring beauty on engine type 5.
     */
    public void stopScreenShareIfActive() {
        if (getScreenShareState() != LPScreenShareState.STOP && getScreenShareState() != LPScreenShareState.ERROR) {
            sdkContext.getMediaVM().publishVideo(isVideoAttached(), false);
            sdkContext.getRoomServer().requestUserUpdate(String.valueOf(sdkContext.getRoomInfo().roomId),
                    sdkContext.getCurrentUser().getNumber(), false);
            screenShareStateSubject.onNext(LPScreenShareState.ERROR);
            if (!videoAttachedBeforeScreenShare) {
                detachVideo();
            }
            if (sdkContext.getRoomInfo().webRTCType == 5) {
                rtcEngine.setBeautyLevel(beautyLevel);
                rtcEngine.setWhitenessLevel(whitenessLevel);
            }
        }
    }

    @Override
    public boolean isAudioAttached() {
        if (rtcEngine == null) {
            return false;
        }
        return rtcEngine.isAudioAttached();
    }

    @Override
    public boolean isBeautyFilterOn() {
        return false;
    }

    @Override
    public boolean isMusicModeOn() {
        return rtcEngine.isMusicModeOn();
    }

    @Override
    public boolean isPublishing() {
        if (rtcEngine == null) {
            return false;
        }
        // True as soon as publish is requested, before the engine confirms. This is why a second
        // publish call returns early.
        return rtcEngine.isPublished() || publishRequested;
    }

    @Override
    public boolean isScreenSharing() {
        // Only START, PAUSE and RESUME count as sharing. INIT, STOP and ERROR do not.
        return getScreenShareState() != LPScreenShareState.STOP && getScreenShareState() != LPScreenShareState.ERROR && getScreenShareState() != LPScreenShareState.INIT;
    }

    @Override
    public boolean isVideoAttached() {
        if (rtcEngine == null) {
            return false;
        }
        // For a replaced user, video state is read from the remote camera model, not from the
        // engine.
        if (sdkContext != null && sdkContext.getSpeakQueueVM().isReplacedUser()) {
            IMediaModel mediaModel = sdkContext.getSpeakQueueVM().getAsCameraModel();
            return mediaModel.isVideoOn();
        }
        return rtcEngine.isVideoAttached();
    }

    @Override
    public void openBeautyFilter() {
    }

    @Override
    public void openFlashLight() {
    }

    /**
     * Only emits the state. Actual capture pausing goes through pauseScreenCapture.
     */
    public void pauseScreenShare() {
        screenShareStateSubject.onNext(LPScreenShareState.PAUSE);
    }

    public void resumeScreenShare() {
        screenShareStateSubject.onNext(LPScreenShareState.RESUME);
    }

    /**
     * Announces the share to the media VM and room server, then emits START, which makes
     * isScreenSharing true.
     */
    public void startScreenShare() {
        sdkContext.getMediaVM().publishVideo(true, true);
        sdkContext.getRoomServer().requestUserUpdate(String.valueOf(sdkContext.getRoomInfo().roomId),
                sdkContext.getCurrentUser().getNumber(), true);
        screenShareStateSubject.onNext(LPScreenShareState.START);
    }

    @Override
    public void leaveRoom() {
        // Only clears the flag. Later preview and publish requests wait for the next join success.
        joinedRoom = false;
    }

    /**
     * 重新推流，在此之前必须停止预览
     */
    public final void republish() {
        if (rtcEngine == null) {
            return;
        }
        // Folds the engine's current media state into the wanted flags, so media that is on before
        // the unpublish comes back afterwards. These lines can only turn the flags on.
        videoWanted = rtcEngine.isVideoAttached() || videoWanted;
        audioWanted = rtcEngine.isAudioAttached() || audioWanted;
        LPLogger.d("LPRTCRecorderImpl", "republish isVideoOn=" + videoWanted + ", isAudioOn=" + audioWanted);
        // The order matters. Preview stops and the stream unpublishes first, then setPreview
        // builds a new canvas (or marks it pending when not joined), then the engine publishes
        // with the wanted media. setPreview reports error -53 and does nothing when class has not
        // started.
        rtcEngine.stopPreview();
        rtcEngine.unpublish();
        setPreview(cameraView);
        rtcEngine.publish(audioWanted, videoWanted);
        publishStarted = true;
    }

    public void subscribeMirrorMode() {
        // Every emission overwrites both the encode and local mirror modes on the main thread,
        // through applyMirrorMode.
        mirrorModeDisposable = sdkContext.getSpeakQueueVM().getObservableOfMySelfMirrorMode().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyMirrorMode);
    }

    public final void initSubscriptions() {
        remoteControlSubject = PublishSubject.create();
        // Remote-control commands are delayed 100 ms and handled on the main thread. The handler
        // acknowledges each one to the server and then relays it.
        remoteControlDisposable = sdkContext.getRoomServer().getObservableOfMediaRemoteControl()
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleRemoteControl);

        remoteControlDenySubject = PublishSubject.create();
        remoteControlDenyDisposable = sdkContext.getRoomServer().getObservableOfMediaRemoteControlDeny()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleRemoteControlDeny);

        debugPublishSubject = PublishSubject.create();
        debugPublishDisposable = debugPublishSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleDebugConfig);

        linkSwitchSubject = new LPKVOSubject<>(false);
        // Changes in linkSwitchSubject go to onCameraOnChanged, and only a true value rebuilds the
        // preview.
        linkSwitchDisposable = linkSwitchSubject.newObservableOfParameterChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCameraOnChanged);
    }

    public final void disposeSubscriptions() {
        // Completing the relay subjects delivers onComplete to their subscribers. Once
        // screenShareStateSubject completes, later state emissions are ignored and
        // getScreenShareState reports INIT.
        remoteControlSubject.onComplete();
        remoteControlDenySubject.onComplete();
        LPRxUtils.dispose(remoteControlDisposable);
        LPRxUtils.dispose(remoteControlDenyDisposable);
        debugPublishSubject.onComplete();
        screenShareStateSubject.onComplete();
        LPRxUtils.dispose(debugPublishDisposable);
        LPRxUtils.dispose(linkSwitchDisposable);
        LPRxUtils.dispose(mirrorModeDisposable);
    }

    @Override
    public void pauseScreenCapture() {
        if (rtcEngine == null) {
            return;
        }
        // Engine type 1 gets no screen-capture calls. startScreenCapture refuses that type too.
        if (sdkContext.getRoomInfo().webRTCType != 1) {
            rtcEngine.pauseScreenCapture();
        }
    }

    @Override
    public void publish() {
        if (isPublishing()) {
            return;
        }

        AliYunLogHelper.getInstance().addDebugLog("invoke publish()");

        if (sdkContext == null) {
            AliYunLogHelper.getInstance().addErrorLog("LPRTCRecorderImpl.publish() sdkContext == null");
            return;
        }

        // Publishing requires the class to have started. Otherwise error -53 goes to the room
        // error listener.
        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(-53, "上课状态才能开始推流"));
            return;
        }

        // Switches the speak queue off mix mode when mix streaming is supported, and into WebRTC
        // mode otherwise.
        if (sdkContext.getSpeakQueueVM().isSupportMixStreaming()) {
            sdkContext.getSpeakQueueVM().setMixModeOn(false);
        } else {
            sdkContext.getSpeakQueueVM().setWebrtcMode(true);
        }
        publishRequested = true;
        // Publishes with no audio or video. The media is attached afterwards in onPublishResult
        // from the wanted flags. If the room is not joined yet, onJoinRoomSuccess performs this
        // publish instead.
        if (rtcEngine != null && !rtcEngine.isPublished() && joinedRoom && !publishStarted) {
            publishStarted = true;
            enableDualStreamMode(sdkContext.isDualStreamModelEnabled());
            rtcEngine.publish(false, false);
            AliYunLogHelper.getInstance().addDebugLog("开始推流");
        }
    }

    @Override
    public void release() {
        // Listeners are cleared and subscriptions disposed first. Then queued handler work (a
        // pending join success or publish retry) is dropped, the canvas is disposed, and the
        // references are nulled.
        if (recorderListeners != null) {
            recorderListeners.clear();
        }
        disposeSubscriptions();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (videoCanvas != null) {
            videoCanvas.dispose();
            videoCanvas = null;
        }
        if (rtcEngine != null) {
            rtcEngine = null;
        }
        sdkContext = null;
        cameraView = null;
    }

    @Override
    public void removeRecorderListener(LPRecorderListener recorderListener) {
        recorderListeners.remove(recorderListener);
    }

    @Override
    public void resumeScreenCapture() {
        if (rtcEngine == null) {
            return;
        }
        if (sdkContext.getRoomInfo().webRTCType != 1) {
            rtcEngine.resumeScreenCapture();
        }
    }

    @Override
    public void setAudioFrameListener(BRTCListener.BRTCAudioFrameListener audioFrameListener) {
        rtcEngine.setAudioFrameListener(audioFrameListener);
    }

    @Override
    public boolean setLinkType(LPLinkType linkType) {
        return false;
    }

    @Override
    public void setBeautyLevel(float beautyLevel) {
        // Writes the static level shared by all instances. startPreviewInternal applies it again
        // on every new preview.
        this.beautyLevel = beautyLevel;
        rtcEngine.setBeautyLevel(beautyLevel);
    }

    @Override
    public LPError setCaptureVideoDefinition(LPResolutionType preferredRatio) {
        // Refused with error -68 while sharing. Otherwise the request is clamped to the range from
        // LOW to the lower of the cap and 1080. A clamped request still applies the bound and
        // returns -38 (too high) or -37 (too low). For example, with a 720 cap, asking for _1080
        // returns -38 and applies _720. changeResolution may step the result down further by role.
        if (isScreenSharing()) {
            return LPError.getNewError(-68, "正在屏幕分享，不能切换分辨率");
        }
        LPError lpError;
        LPResolutionType resolutionType;

        int maxHeight = Math.min(maxResolutionHeight, LPResolutionType._1080.getResolutionHeight());

        if (preferredRatio.getResolutionHeight() > maxHeight) {
            lpError = LPError.getNewError(-38, "超出可设置分辨率范围，已设置最高分辨率");
            resolutionType = LPResolutionType.from(LPResolutionType.getTypeValue(maxHeight));
        } else if (preferredRatio.getResolutionHeight() < LPResolutionType.LOW.getResolutionHeight()) {
            lpError = LPError.getNewError(-37, "超出可设置分辨率范围，已设置最低分辨率");
            resolutionType = LPResolutionType.LOW;
        } else {
            lpError = null;
            resolutionType = preferredRatio;
        }

        changeResolution(resolutionType);

        return lpError;
    }

    @Override
    public void setEncVideoMirrorMode(VideoMirrorMode level) {
        // The mode is stored only when an engine exists, so a call without an engine is lost.
        if (rtcEngine != null) {
            encodeMirrorMode = level;
            rtcEngine.setEncVideoMirrorMode(level);
        }
    }

    @Override
    public void setLocalVideoMirrorMode(VideoMirrorMode mirrorMode) {
        if (rtcEngine != null) {
            localMirrorMode = mirrorMode;
            rtcEngine.setLocalVideoMirror(mirrorMode);
        }
    }

    @Override
    public void setMaxVideoDefinition(LPResolutionType maxVideoDefinition) {
        // Changes only the cap. The current resolution is untouched until the next clamp or
        // change.
        maxResolutionHeight = maxVideoDefinition.getResolutionHeight();
    }

    @Override
    public void setPreview(LPCameraView cameraView) {
        setPreview(this.frontCamera, cameraView);
    }

    @Override
    public void setPreview(boolean isFrontCamera, LPCameraView cameraView) {
        // Needs class to have started, otherwise it reports -53. The view and camera side are
        // recorded before any early return, so a deferred preview later uses them.
        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(-53, "上课状态才能开始推流"));
            return;
        }
        this.cameraView = cameraView;
        this.frontCamera = isFrontCamera;
        // On engine type 1, a back-camera request is served by switchCamera, which flips from
        // whatever side the engine currently reports.
        if (!isFrontCamera && sdkContext.getRoomInfo().webRTCType == 1) {
            switchCamera();
        }
        // The old canvas is disposed even when the new view is null or the engine is missing.
        if (videoCanvas != null) {
            videoCanvas.dispose();
        }
        if (rtcEngine == null || cameraView == null) {
            return;
        }

        // Not joined yet, so onJoinRoomSuccess or onPublishResult starts the preview later.
        if (!joinedRoom) {
            previewPending = true;
            return;
        }

        startPreviewInternal(isFrontCamera);
    }

    @Override
    public boolean setTcpWithCdn(String domain) {
        return false;
    }

    @Override
    public void switchUDPLink(String address, int port) {
    }

    // PCM data comes only from the native LivePlayer; over RTC getObservableOfAudioData stays empty
    @Override
    public void setAudioPcmEnable(boolean enable) {
    }

    @Override
    public void setWebrtcEngine(BJYRtcEngine rtcEngine) {
        // Clearing the engine also clears the joined flag, so a new engine must report a join
        // before preview or publish runs.
        this.rtcEngine = rtcEngine;
        if (rtcEngine == null) {
            joinedRoom = false;
        }
    }

    @Override
    public void setWhitenessLevel(float whitenessLevel) {
        this.whitenessLevel = whitenessLevel;
        rtcEngine.setWhitenessLevel(whitenessLevel);
    }

    @Override
    public void startLocalPreview(LPCameraView cameraView) {
        startLocalPreview(frontCamera, cameraView);
    }

    @Override
    public void startLocalPreview(boolean isFrontCamera, LPCameraView cameraView) {
        // Unlike setPreview, this does not check whether class has started. It sets the
        // resolution, which needs an engine, and mutes the camera, so the preview shows locally
        // without publishing video.
        sdkContext.getSpeakQueueVM().setWebrtcMode(true);
        if (rtcEngine == null) {
            return;
        }
        setResolutionInternal(currentDefinition);
        rtcEngine.muteLocalCamera(true);
        this.cameraView = cameraView;
        this.frontCamera = isFrontCamera;

        setLocalMirrorInternal(isFrontCamera ? adjustMirrorMode(localMirrorMode) : localMirrorMode);
        if (videoCanvas != null) {
            videoCanvas.dispose();
        }
        if (cameraView == null) {
            return;
        }

        if (!joinedRoom) {
            previewPending = true;
            return;
        }

        startPreviewInternal(isFrontCamera);
    }

    @Override
    public boolean startScreenCapture(View targetView) {
        // Refused on engine type 1, for a replaced user, and for an inactive user in a small-group
        // room.
        if (sdkContext.getRoomInfo().webRTCType == 1) {
            return false;
        }
        if (sdkContext.getSpeakQueueVM().isReplacedUser()) {
            return false;
        }
        if (sdkContext.getRoomInfo().roomType == LPRoomType.NewSmallGroup &&
                !sdkContext.getOnlineUserVM().isActiveUser(sdkContext.getCurrentUser())) {
            return false;
        }

        screenShareView = targetView;
        videoAttachedBeforeScreenShare = isVideoAttached();

        // If the engine is not published, the share is queued. Wanting video and flagging preview
        // and capture as pending lets onPublishResult start the capture after publish. The method
        // returns true whether capture starts now or is deferred.
        if (rtcEngine == null || !rtcEngine.isPublished()) {
            videoWanted = true;
            previewPending = true;
            screenSharePending = true;
            publish();
        } else {
            screenSharePending = false;
            if (!isVideoAttached()) {
                attachVideoInternal(false);
            }
            // Beauty and whitening are zeroed during a share on engine type 5, and restored when
            // the share stops.
            if (sdkContext.getRoomInfo().webRTCType == 5) {
                rtcEngine.setBeautyLevel(0);
                rtcEngine.setWhitenessLevel(0);
            }
            rtcEngine.startScreenCapture(0, sdkContext.getPartnerConfig().getScreenShareDefinition(), targetView);
        }

        return true;
    }

    @Override
    public void stopLocalPreview() {
        if (rtcEngine != null) {
            rtcEngine.stopPreview();
        }
    }

    @Override
    public void stopPublishing() {
        // Does nothing unless publishing is requested or active. The wanted flags are cleared
        // before the engine check, so a late publish result attaches nothing.
        if (!isPublishing()) {
            return;
        }
        publishStarted = false;
        videoWanted = false;
        audioWanted = false;
        if (rtcEngine == null) {
            return;
        }
        if (micOnSubject.getParameter()) {
            micOnSubject.setParameter(false);
        }
        if (cameraOnSubject.getParameter()) {
            cameraOnSubject.setParameter(false);
        }
        if (isScreenSharing()) {
            stopScreenCapture();
        }
        // Unpublishes, stops preview, sends the publish message, then clears the request and
        // preview flags, stops the speak queue and turns off dual stream in the context.
        rtcEngine.unpublish();
        rtcEngine.stopPreview();
        sendMediaPublish2(true);
        publishRequested = false;
        previewPending = false;
        sdkContext.getSpeakQueueVM().stopPublish();
        sdkContext.setDualStreamModeEnabled(false);
        AliYunLogHelper.getInstance().addDebugLog(logTag, "stop publishing");
    }

    @Override
    public void stopScreenCapture() {
        if (rtcEngine == null) {
            return;
        }
        if (sdkContext.getRoomInfo().webRTCType != 1) {
            // Only cancels any pending share and stops capture. The state change to STOP arrives
            // through onScreenShareStopped.
            screenSharePending = false;
            rtcEngine.stopScreenCapture();
        }
    }

    @Override
    public void switchCamera() {
        // Without an engine, the switch is queued and onPublishResult performs it. It is ignored
        // while sharing.
        if (rtcEngine == null) {
            cameraSwitchPending = true;
            return;
        }
        if (isScreenSharing()) {
            return;
        }
        cameraSwitchPending = false;
        // Reads the engine's side before switching, then inverts it. The front camera gets the
        // adjusted local mirror, and the encode mirror and rotation are reapplied after the
        // switch.
        frontCamera = rtcEngine.isFrontCamera();
        rtcEngine.switchCamera();
        frontCamera = !frontCamera;
        if (frontCamera) {
            setLocalMirrorInternal(adjustMirrorMode(localMirrorMode));
        } else {
            setLocalMirrorInternal(localMirrorMode);
        }
        rtcEngine.setEncVideoMirrorMode(encodeMirrorMode);
        updateVideoRotation();
    }

    @Override
    public void takeVideoScreenshot(String fileName) {
        // Does nothing without an engine.
        if (rtcEngine != null) {
            rtcEngine.saveScreenshot(fileName, 0);
        }
    }

    private void applyMirrorMode(VideoMirrorMode videoMirrorMode) throws Exception {
        // Both stored modes take the new value. Encoding uses it as is, while local preview
        // adjusts it for the front camera.
        encodeMirrorMode = videoMirrorMode;
        localMirrorMode = videoMirrorMode;
        setEncVideoMirrorMode(videoMirrorMode);
        setLocalMirrorInternal(getCameraOrientation() ? adjustMirrorMode(videoMirrorMode) : videoMirrorMode);
    }

    public final void changeResolution(LPResolutionType resolutionType) {
        // Applies the resolution, recomputes dual stream for the new height, then notifies cloud
        // recording of the new size. That notification happens only for the presenter outside
        // small-group rooms during class. An active publish is redone through the media VM.
        setResolutionInternal(resolutionType);
        updateDualStreamMode(dualStreamEnabled && currentDefinition.getResolutionHeight() > sdkContext.getPartnerConfig().videoStreamLowHeight, false);
        if (sdkContext.getRoomInfo().roomType != LPRoomType.NewSmallGroup && sdkContext.getCurrentUser().equals(sdkContext.getPresenterUser()) && sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomServer().requestCloudRecordChangeResolution(sdkContext.getCurrentUser().userId, resolutionType.getResolutionWidth(), resolutionType.getResolutionHeight());
        }

        if (sdkContext.getGlobalVM().isClassStarted() && isPublishing()) {
            sdkContext.getMediaVM().republishMedia();
        }
    }

    private void handleDebugConfig(DebugConfig debugConfig) throws Exception {
        // For an AV-switch config, switchEnabled sets debugStateSubject to true only when video is
        // off, and to false only when video is on. debugEnabled attaches or detaches audio.
        if (debugConfig.debugType == DebugConfig.DebugType.TYPE_DEBUG_AV_SWITCH) {
            if (debugConfig.switchEnabled) {
                if (!isVideoAttached()) {
                    debugStateSubject.setParameter(true);
                }
            } else {
                if (isVideoAttached()) {
                    debugStateSubject.setParameter(false);
                }
            }
            if (debugConfig.debugEnabled) {
                if (!isAudioAttached()) {
                    attachAudio();
                }
            } else {
                if (isAudioAttached()) {
                    detachAudio();
                }
            }
        } else if (debugConfig.debugType == DebugConfig.DebugType.TYPE_DEBUG_LINK_SWITCH) {
            LPLogger.d(logTag, "mediaServers : " + (rtcEngine != null ? rtcEngine.getMediaServers() : null));
            // For a link-switch config, the engine moves to the media server named by streamName.
            // The flag makes the next join success refresh the preview.
            mediaServerSwitched = true;
            if (rtcEngine != null) {
                rtcEngine.switchMediaServer(debugConfig.streamName);
            }
        }
    }

    public final LPResolutionType adjustResolutionForRole(LPResolutionType resolutionType) {
        // Small-group rooms keep any value. Elsewhere the value steps down recursively. For
        // example, a student asking for _1080 where 720p is unsupported goes _1080 to _720 to
        // _540. The recursion stops because _540 is never rewritten.
        if (sdkContext.getRoomInfo().roomType == LPRoomType.NewSmallGroup) {
            return resolutionType;
        } else {
            boolean isTeacherRole = sdkContext.getCurrentUser().type == LPUserType.Teacher ||
                    sdkContext.getCurrentUser().type == LPUserType.Assistant;
            if (resolutionType == LPResolutionType._1080 && (!isTeacherRole || !sdkContext.getPartnerConfig().support1080p)) {
                return adjustResolutionForRole(LPResolutionType._720);
            }
            if (!sdkContext.getPartnerConfig().support720p && resolutionType == LPResolutionType._720) {
                return adjustResolutionForRole(LPResolutionType._540);
            }
            return resolutionType;
        }
    }

    public final BJYRtcCommon.VideoMirrorMode adjustMirrorMode(BJYRtcCommon.VideoMirrorMode videoMirrorMode) {
        // Dual-teacher rooms keep the mode unchanged. Otherwise AUTO becomes HORIZONTAL and
        // VERTICAL becomes HORIZONTAL_VERTICAL, so front-camera preview always mirrors
        // horizontally.
        if (sdkContext.isDualTeacher()) {
            return videoMirrorMode;
        } else {
            if (videoMirrorMode == VideoMirrorMode.AUTO_MIRROR) {
                videoMirrorMode = VideoMirrorMode.HORIZONTAL_MIRROR;
            } else if (videoMirrorMode == VideoMirrorMode.VERTICAL_MIRROR) {
                videoMirrorMode = VideoMirrorMode.HORIZONTAL_VERTICAL_MIRROR;
            }
            return videoMirrorMode;
        }
    }

    public final int toResolutionCode(LPResolutionType resolutionType) {
        // The engine codes do not follow height order, for example _720 is 2 and _540 is 5. LOW
        // and any unlisted type map to 0.
        switch (resolutionType) {
            case HIGH:
                return 1;
            case _360:
                return 4;
            case _540:
                return 5;
            case _720:
                return 2;
            case _1080:
                return 3;
            default:
                return 0;
        }
    }

    private void onJoinRoomSuccess() {
        AliYunLogHelper.getInstance().addDebugLog(logTag, "onJoinRoomSuccess");
        // Runs on the main thread via the handler. It reapplies the resolution and force-pushes
        // the dual-stream setting, which the engine may not have held before the join.
        joinedRoom = true;
        setResolutionInternal(currentDefinition);
        updateDualStreamMode(dualStreamEnabled && currentDefinition.getResolutionHeight() > sdkContext.getPartnerConfig().videoStreamLowHeight, true);
        // Performs the publish that publish() deferred while the room was not joined.
        if (!rtcEngine.isPublished() && publishRequested && !publishStarted) {
            rtcEngine.publish(false, false);
            LPLogger.d(logTag, "rtcEngine publishing...");
            if (mediaServerSwitched && cameraView != null) {
                linkSwitchSubject.setParameter(true);
            }
        }
        // Starts a preview that setPreview or startLocalPreview deferred.
        if (previewPending) {
            startPreviewInternal(frontCamera);
            previewPending = false;
        }
    }

    private void onCameraOnChanged(Boolean cameraOn) throws Exception {
        // Only a true value rebuilds the preview, and only when a view exists.
        if (cameraOn) {
            if (cameraView != null) {
                setPreview(cameraView);
            }
        }
    }

    public final void setLocalMirrorInternal(VideoMirrorMode videoMirrorMode) {
        if (rtcEngine != null) {
            rtcEngine.setLocalVideoMirror(videoMirrorMode);
        }
    }

    /**
     * Needs a non-null engine. The stored currentDefinition is the role-adjusted value, not the
     * argument.
     */
    public final void setResolutionInternal(LPResolutionType resolutionType) {
        LPResolutionType newResolutionType = adjustResolutionForRole(resolutionType);
        currentDefinition = newResolutionType;
        rtcEngine.setVideoResolution(toResolutionCode(newResolutionType));
    }

    public final boolean attachVideoInternal(boolean sendPublish) {
        // Needs class to have started, otherwise it reports -53.
        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(-53, "上课状态才能开始推流"));
            return false;
        }
        // A replaced user's camera is a remote stream played into cameraView. The remote user is
        // asked to turn video on if it is off, and a failed request returns false.
        if (sdkContext.getSpeakQueueVM().isReplacedUser()) {
            IMediaModel mediaModel = sdkContext.getSpeakQueueVM().getAsCameraModel();
            sdkContext.getAVManager().getPlayer().playVideo(mediaModel.getMediaId(), cameraView);
            cameraOnSubject.setParameter(true);
            if (!mediaModel.isVideoOn()) {
                if (!sdkContext.getSpeakQueueVM().controlRemoteUser(mediaModel.getUser().getUserId(), true, false)) {
                    return false;
                }
            }
            return true;
        }
        if (!isVideoAttached()) {
            // Before publish, only the wish is recorded and false is returned. onPublishResult
            // retries the attach.
            if (!rtcEngine.isPublished()) {
                videoWanted = true;
                AliYunLogHelper.getInstance().addDebugLog("打开视频 isPublished=false");
                return false;
            }
            videoWanted = true;
            LPLogger.d(logTag, "attachVideoInternal isVideoAttached()" + isVideoAttached());
            rtcEngine.muteLocalCamera(false);
            // Refreshes the camera side from the engine so the mirror choice below matches the
            // actual camera.
            frontCamera = rtcEngine.isFrontCamera();
            AliYunLogHelper.getInstance().addDebugLog("打开视频成功");
            setLocalMirrorInternal(getCameraOrientation() ? adjustMirrorMode(localMirrorMode) : localMirrorMode);
            updateVideoRotation();
            cameraOnSubject.setParameter(true);
            if (sendPublish && !sdkContext.getSpeakQueueVM().isReplacedUser()) {
                sendMediaPublish2(true);
            }
        }
        return true;
    }

    public final boolean attachAudioInternal(boolean sendPublish) {

        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(-53, "上课状态才能开始推流"));
            return false;
        }

        // Same deferral as video. After success audioWanted is cleared, so republish restores
        // audio only through the engine's attached state.
        if (!rtcEngine.isPublished()) {
            AliYunLogHelper.getInstance().addDebugLog("打开音频 isPublished=false");
            audioWanted = true;
            return false;
        }
        audioWanted = false;
        micOnSubject.setParameter(true);
        rtcEngine.muteLocalMic(false);
        AliYunLogHelper.getInstance().addDebugLog("打开音频成功");
        if (sendPublish) {
            sendMediaPublish2(true);
        }
        return true;
    }

    private void retryPublish() {
        // The count rises after the attempt, so onOccurError allows three retries in all.
        republish();
        publishRetryCount++;
        LPLogger.d("LPRTCRecorderImpl", "onOccurError: publish failed,try again count=" + publishRetryCount);
    }

    public final LPScreenShareState getScreenShareState() {
        LPScreenShareState state = screenShareStateSubject.getValue();
        return state == null ? LPScreenShareState.INIT : state;
    }

    public final void startPreviewInternal(boolean isFrontCamera) {
        if (cameraView == null) {
            return;
        }
        // The canvas is created for the current user id, as a surface view when the camera view
        // prefers one. A null canvas leaves preview unstarted.
        videoCanvas = rtcEngine.createVideoCanvas(sdkContext.getCurrentUser().userId,
                cameraView.getPreferredViewType() == LPVideoViewType.SURFACE_VIEW);
        if (videoCanvas == null) {
            return;
        }
        LPLogger.d(logTag, "doSetPreView");
        videoCanvas.setRenderMode(cameraView.getAspectRatio() == LPAspectRatio.Fit ? BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFit : BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFill);
        // The holder view is set before starting preview, so getPreview returns the canvas that
        // receives frames.
        cameraView.setHolderView(videoCanvas.getCanvas());
        rtcEngine.startPreview(isFrontCamera, videoCanvas);
        if (beautyLevel > 0) {
            rtcEngine.setBeautyLevel(beautyLevel);
        }
        if (whitenessLevel > 0) {
            rtcEngine.setWhitenessLevel(whitenessLevel);
        }
    }

    public void onScreenShareStopped(int resultCode) {
        // Returns at once when the state is already STOP, so a repeated stop does not resend the
        // updates.
        if (getScreenShareState() == LPScreenShareState.STOP) {
            return;
        }

        sdkContext.getMediaVM().publishVideo(isVideoAttached(), false);
        sdkContext.getRoomServer().requestUserUpdate(String.valueOf(sdkContext.getRoomInfo().roomId),
                sdkContext.getCurrentUser().getNumber(), false);

        screenShareStateSubject.onNext(LPScreenShareState.STOP);

        if (!videoAttachedBeforeScreenShare) {
            detachVideo();
        }
        if (sdkContext.getRoomInfo().webRTCType == 5) {
            rtcEngine.setBeautyLevel(beautyLevel);
            rtcEngine.setWhitenessLevel(whitenessLevel);
        }
    }

    public void onUnpublishResult(int resultcode, String id) {
        AliYunLogHelper.getInstance().addDebugLog("unpublish result......uid=" + id);
    }

    public void onPublishResult(int resultcode, String uid) {
        // Starts a deferred preview first, so the attached video below has a canvas.
        if (previewPending) {
            startPreviewInternal(frontCamera);
            previewPending = false;
        }
        AliYunLogHelper.getInstance().addDebugLog("LPRTCRecorderImpl onPublishResult uid=" + uid
                + ", shouldAttachVideo=" + videoWanted + ", shouldAttachAudio=" + audioWanted);
        // Attaches the recorded wishes. For example, video wanted without audio calls attachVideo
        // only.
        if (audioWanted && videoWanted) {
            attachAVideo();
        } else if (videoWanted) {
            attachVideo();
        } else if (audioWanted) {
            attachAudio();
        }
        if (cameraSwitchPending) {
            switchCamera();
        }
        // Starts a deferred screen capture on the view remembered by startScreenCapture. Video is
        // turned on first if it is off.
        if (rtcEngine != null && screenSharePending) {
            screenSharePending = false;
            if (!isVideoAttached()) {
                attachVideoInternal(false);
            }
            if (sdkContext.getRoomInfo().webRTCType == 5) {
                rtcEngine.setBeautyLevel(0);
                rtcEngine.setWhitenessLevel(0);
            }
            rtcEngine.startScreenCapture(0, sdkContext.getPartnerConfig().getScreenShareDefinition(), screenShareView);
        }
        // Reapplies the stored encode mirror, so the new stream uses it.
        setEncVideoMirrorMode(encodeMirrorMode);
    }

    public void onOccurError(BJYRtcErrors error) {
        LPLogger.e("LPRTCRecorderImpl", "onOccurError: " + error.toString());
        // Only code 20004 is retried, every 2 seconds on the handler. Retries are scheduled while
        // the count is 0, 1 or 2. Other codes are only logged.
        if (error.getErrCode() == 20004) {
            if (publishRetryCount >= 3) {
                LPLogger.e("LPRTCRecorderImpl", "publish again three times,camera may be used.....");
                return;
            }
            handler.postDelayed(this::retryPublish, 2000);
        }
    }

    public void postJoinRoomSuccess(int resultcode) {
        // The result code is not examined. Join handling always moves to the main thread.
        handler.post(this::onJoinRoomSuccess);
    }

    public void onStreamInfo(HashMap<String, String> hashMap) {
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            LPLogger.d(logTag, "onStreamInfo: " + entry.getKey() + " = " + entry.getValue());
        }
    }

    public void setUpLinkServerAddress(String domain) {
        // The same domain string fills the tag, address and URL fields.
        upLinkServer.tag = domain;
        upLinkServer.ipAddr = domain;
        upLinkServer.url = domain;
    }

    private void handleRemoteControl(LPResRoomMediaControlModel remoteControlModel) throws Exception {
        // Acknowledges the command to the server with the requested audio and video states, then
        // relays it. Media is not changed here.
        sdkContext.getRoomServer().sendRemoteControl(sdkContext.getCurrentUser().getUserId(),
                remoteControlModel.isAudioOn(), remoteControlModel.isVideoOn());
        remoteControlSubject.onNext(remoteControlModel);
    }

    private void handleRemoteControlDeny(LPResRoomMediaControlModel remoteControlModel) throws Exception {
        remoteControlDenySubject.onNext(remoteControlModel);
    }

    public final void updateDualStreamMode(boolean enable, boolean forceUpdate) {
        // Acts only when the partner allows dual stream and the wanted state differs from the
        // context's, or when forced. The context is updated only if the engine accepts with a
        // non-negative result, and an existing stream is republished so the change takes effect.
        if (sdkContext.getPartnerConfig().shouldUseDualStream()) {
            if (enable != sdkContext.isDualStreamModelEnabled() || forceUpdate) {
                if (rtcEngine.enableDualStreamMode(enable) >= 0) {
                    if (rtcEngine.isPublished()) {
                        republish();
                    }
                    sdkContext.setDualStreamModeEnabled(enable);
                }
            }
        }
    }

    public final void updateVideoRotation() {
        // Rotation is applied only on engine types 3 and 4. ROTATION_NULL leaves that direction
        // untouched.
        if (sdkContext.getRoomInfo().webRTCType == 3 || sdkContext.getRoomInfo().webRTCType == 4) {
            if (LiveSDK.localVideoRotation != BJYRtcCommon.VideoRotation.ROTATION_NULL) {
                rtcEngine.setLocalViewRotation(LiveSDK.localVideoRotation);
            }
            if (LiveSDK.remoteVideoRotation != BJYRtcCommon.VideoRotation.ROTATION_NULL) {
                rtcEngine.setVideoEncoderRotation(LiveSDK.remoteVideoRotation);
            }
        }
    }

    /**
     * These getters expose the subjects themselves rather than observables, so callers can push
     * values into them.
     */
    public LPKVOSubject<BJYRtcEventObserver.LocalStreamStats> getLocalStreamStatsSubject() {
        return localStreamStatsSubject;
    }

    public LPKVOSubject<LPConstants.VolumeLevel> getVolumeSubject() {
        return volumeSubject;
    }

    public LPKVOSubject<LPVideoScreenshot> getVideoScreenshotSubject() {
        return videoScreenshotSubject;
    }
}
