/*
 * Captures local camera and microphone through a LivePlayer and pushes them to a media server over
 * TCP (RTMP URL) or UDP (RTP URL). Publishing takes two steps: without a publish session,
 * publish() only sends a publish request and sets publishRequested. The room server's reply in
 * onMediaPublishRes stores the session and uplink address, calls publish() again to open the
 * stream, then replays any camera or mic attach that was deferred. Attach and detach calls keep
 * mic, camera, definition and link-type state in KVO subjects and report changes through the media
 * view model. Link-type switches and debug link configs tear the stream down and go through the
 * same request and reply cycle, with all server callbacks handled on the Android main thread.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.hardware.Camera;
import android.text.TextUtils;
import android.view.View;

import com.baijia.baijiashilian.liveplayer.LivePlayer;
import com.baijia.baijiashilian.liveplayer.LivePlayerInfo;
import com.baijia.baijiashilian.liveplayer.camera.CameraGLSurfaceView;
import com.baijia.baijiashilian.liveplayer.camera.CameraGLTextureView;
import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.DebugConfig;
import com.baijiayun.livecore.StreamUrlUtils;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMediaPublishReqModel;
import com.baijiayun.livecore.models.LPMediaResolutionModel;
import com.baijiayun.livecore.models.LPVideoScreenshot;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaPublishResModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.debug.IDebugLink;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.listener.LPAVListener;
import com.baijiayun.livecore.wrapper.listener.LPRecorderListener;
import com.baijiayun.livecore.wrapper.model.LPMediaServerInfoModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.brtc.sdk.BRTCListener;

public class LPRecorderImpl implements LPRecorder, IDebugLink {

    /**
     * The tag is the simple name of the LPRecorder interface, so log lines carry the interface
     * name, not this class name.
     */
    public final String logTag = LPRecorder.class.getSimpleName();

    public LivePlayer livePlayer;
    /**
     * audioPendingAttach and videoPendingAttach record an attach asked for before a publish
     * session existed; onMediaPublishRes replays and clears them. audioMuted means the player
     * still has audio attached but muted, because the camera is on. linkTypeChanging suppresses
     * media-publish signals until the next publish response. frontCamera is only toggled locally
     * by switchCamera.
     */
    public boolean audioPendingAttach, videoPendingAttach, audioMuted, linkTypeSwitchable, linkTypeChanging, frontCamera = true;
    public LPSDKContext sdkContext;
    public LPMediaServerInfoModel serverInfo;
    /**
     * publishSession stays null until a publish response arrives and is nulled on every unpublish;
     * upIp, upPort and upTag come from that response.
     */
    public String preferredCdn, upIp, upTag, streamName = "", publishSession;
    /**
     * streamId -1 means no stream has been opened; getUpStreamInfo returns null for it.
     * publishIndex feeds the stream name modulo 999.
     */
    public int streamId = -1, upPort, publishIndex;
    public View preview;

    public LPCameraView cameraView;
    public LPKVOSubject<LPConstants.LPLinkType> linkTypeSubject;
    public LPKVOSubject<Boolean> cameraOnSubject, micOnSubject, debugStateSubject, beautyFilterSubject;
    public LPKVOSubject<LPConstants.LPResolutionType> videoDefinitionSubject;
    public LPKVOSubject<byte[]> audioDataSubject;//音频数据监听

    /**
     * mediaControlSubject re-emits remote control commands only after handleMediaControl has
     * applied them; the deny subject forwards denials unchanged.
     */
    public PublishSubject<LPResRoomMediaControlModel> mediaControlSubject, mediaControlDenySubject;
    public PublishSubject<DebugConfig> debugPublishSubject;
    public Disposable mediaRemoteControlDisposable, mediaRemoteControlDenyDisposable, mediaPublishResDisposable, debugPublishDisposable;
    public ArrayList<LPRecorderListener> recorderListeners;
    public LPMediaResolutionModel resolution;
    /**
     * While non-null, this debug config overrides the link type and uplink host and port, and
     * setLinkType refuses every switch.
     */
    public DebugConfig debugLinkInfo;
    /**
     * True from requestMediaPublish until the reply arrives, so repeated publish() calls do not
     * send duplicate requests.
     */
    public boolean publishRequested;

    /**
     * currentDefinition is the single definition sent with each publish request; switchResolution
     * points it at one of the three presets.
     */
    public LPMediaPublishReqModel.LPMediaPublishReqDefinitionModel lowDefinition, highDefinition, definition720p, currentDefinition;

    public LPRecorderImpl(LivePlayer livePlayer, LPMediaServerInfoModel serverInfoModel, LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
        this.livePlayer = livePlayer;
        this.serverInfo = serverInfoModel;
        publishIndex = 0;
        // The initial link type comes from the server info; publish() later reads this subject to
        // pick TCP or UDP.
        linkTypeSubject = new LPKVOSubject<>(serverInfoModel.upLinkType);
        cameraOnSubject = new LPKVOSubject<>(false);
        micOnSubject = new LPKVOSubject<>(false);
        debugStateSubject = new LPKVOSubject<>(true);
        beautyFilterSubject = new LPKVOSubject<>(false);
        videoDefinitionSubject = new LPKVOSubject<>(LPConstants.LPResolutionType.LOW);
        audioDataSubject = new LPKVOSubject<>();
        this.linkTypeSubject.setParameter(serverInfoModel.upLinkType);
        // 标清
        lowDefinition = new LPMediaPublishReqModel.LPMediaPublishReqDefinitionModel(LPConstants.VideoDefinition.Std, 320, 240, 15, 196, sdkContext.getRoomInfo().audioCodec);
        // 高清
        highDefinition = new LPMediaPublishReqModel.LPMediaPublishReqDefinitionModel(LPConstants.VideoDefinition.High, 640, 480, 15, 400, sdkContext.getRoomInfo().audioCodec);
        // 720p
        definition720p = new LPMediaPublishReqModel.LPMediaPublishReqDefinitionModel(LPConstants.VideoDefinition._720P, 1280, 720, 25, 1000, sdkContext.getRoomInfo().audioCodec);

        // Starts at the low preset; the default-definition call at the end of the constructor may
        // replace it.
        this.currentDefinition = lowDefinition;

        recorderListeners = new ArrayList<>();

        initLinkType();
        // Creates the subjects that the getters and disposeSubscriptions use, so it must run
        // before any of them.
        subscribeSignals();
        // 非新小班课使用后台设置的默认分辨率
        if (sdkContext.getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
            // The flag passed is true only for a student with an empty replace number. The call
            // goes through switchResolution, so it also drives the player and may notify cloud
            // recording during construction.
            setCaptureVideoDefinition(sdkContext.getPartnerConfig().getDefaultDefinition(TextUtils.isEmpty(sdkContext.getCurrentUser().getReplaceNumber()) && sdkContext.getCurrentUser().getType() == LPConstants.LPUserType.Student));
        }
    }

    @Override
    public void addRecorderListener(LPRecorderListener recorderListener) {
        // Duplicates are ignored, so each listener gets each onReadyToPlay callback once.
        if (!recorderListeners.contains(recorderListener)) {
            recorderListeners.add(recorderListener);
        }
    }

    // we are just interested in open camera and turn on mic
    @Override
    public void attachAVideo() {
        // Both helpers always run, because each result goes to its own variable. Their own signals
        // are turned off so that at most one combined signal is sent.
        boolean ret1 = attachVideoInternal(false);
        boolean ret2 = attachAudioInternal(false);
        if (ret1 || ret2) {//有打开动作才发信令
            sendMediaPublish3(true);
        }
    }

    @Override
    public void attachAudio() {
        // Sends its own media-publish signal when it changes anything.
        attachAudioInternal(true);
    }

    @Override
    public void attachVideo() {

        // Attaches only while the camera is off; the helper returns false in the same case.
        if (!isVideoAttached()) {
            attachVideoInternal(true);
        }
    }

    /**
     * Applies a remote mute or unmute order, reports the resulting state back to the room server,
     * then re-emits the model. Under forbid-all, forbidMe becomes the inverse of the audio flag: a
     * model with audio off sets forbidMe to true.
     */
    private void handleMediaControl(LPResRoomMediaControlModel model) throws Exception {
        //全体禁音时，根据远程控制的音频状态更新自己的禁音状态
        if (sdkContext.getGlobalVM().isForbidAll()) {
            sdkContext.getGlobalVM().setForbidMe(!model.isAudioOn() && sdkContext.getGlobalVM().isForbidAll());
        }
        sdkContext.getRoomServer().sendRemoteControl(sdkContext.getCurrentUser().getUserId(), model.isAudioOn(), model.isVideoOn());
        mediaControlSubject.onNext(model);
    }

    @Override
    public PublishSubject<LPResRoomMediaControlModel> getMediaControlModelPublishSubject() {
        return mediaControlSubject;
    }

    public PublishSubject<LPResRoomMediaControlModel> getMediaControlDenySubject() {
        return mediaControlDenySubject;
    }

    /**
     * Denials are only forwarded; no local state changes.
     */
    private void handleMediaControlDeny(LPResRoomMediaControlModel model) throws Exception {
        mediaControlDenySubject.onNext(model);
    }

    /**
     * Consistency 0 lets anyone switch link types. Otherwise only a teacher may switch, and only
     * when the login model's teacherSwitchable is 1; every other user is locked.
     */
    public final void initLinkType() {
        LPConstants.LPUserType userType = sdkContext.getCurrentUser().getType();

        if (sdkContext.getPartnerConfig().liveLinkTypeConsistency == 0) {
            this.linkTypeSwitchable = true;
        } else if (userType == LPConstants.LPUserType.Teacher) {
            this.linkTypeSwitchable = (sdkContext.getRoomLoginModel().teacherSwitchable == 1);
        } else {
            this.linkTypeSwitchable = false;
        }
    }

    @Override
    public void closeBeautyFilter() {
        //关闭美颜
        livePlayer.setBeautyLevel(0);
        beautyFilterSubject.setParameter(false);
    }

    @Override
    public void closeFlashLight() {
        livePlayer.setFlashLightStatus(false);
    }

    /**
     * Returns false with no effect in audition, mock or push-live rooms, with no player, or when
     * the camera is already off. Returns true when the camera was actually closed.
     */
    public final boolean detachVideoInternal(boolean needPublish) {
        if (sdkContext.isAudition() || sdkContext.isMockLive() || sdkContext.isPushLive()) {
            return false;
        }
        if (livePlayer == null) {
            return false;
        }
        if (!livePlayer.isVideoAttached()) {
            return false;
        }

        AliYunLogHelper.getInstance().addDebugLog("关闭摄像头");
        livePlayer.detachVideo();
        videoPendingAttach = false;
        // Muted audio exists only to keep audio attached beside video. Once the camera closes,
        // that audio is fully detached, so audioMuted never stays true without video.
        if (livePlayer.isAudioAttached() && audioMuted) {
            livePlayer.detachAudio();
            audioMuted = false;
            audioPendingAttach = false;
        }

        cameraOnSubject.setParameter(false);

        if (needPublish) {
            // The flag is true when no unmuted audio remains after the camera closes.
            sendMediaPublish3(!isAudioAttached());
        }
        return true;
    }

    // we are just interested in close camera and turn off mic
    @Override
    public void detachAVideo() {
        // Video goes first, so audio that was only muted is detached inside detachVideoInternal.
        // detachAudioInternal then finds nothing attached and returns false, and still exactly one
        // signal is sent.
        boolean ret1 = detachVideoInternal(false);
        boolean ret2 = detachAudioInternal(false);
        if (ret1 || ret2) {//有关闭动作才发信令
            sendMediaPublish3(true);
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

    /**
     * While a link-type switch waits for its publish response, signals are dropped;
     * onMediaPublishRes clears the flag.
     */
    public final void sendMediaPublish3(boolean audioDetached) {
        if (!linkTypeChanging) {
            sdkContext.getMediaVM().sendMediaPublish(audioDetached);
        }
    }

    /**
     * 停止推流
     *
     * @return 之前是否有音频或视频开启
     */
    public final boolean stopPublishingInternal() {
        //确保音视频一定是close状态
        boolean wasAudioAttached = livePlayer.isAudioAttached();
        // Both flags read the player directly, so muted audio counts as attached and the return
        // value is true for it.
        boolean wasVideoAttached = livePlayer.isVideoAttached();
        if (wasAudioAttached) {
            livePlayer.detachAudio();
            micOnSubject.setParameter(false);
        }
        if (wasVideoAttached) {
            livePlayer.detachVideo();
            cameraOnSubject.setParameter(false);
        }
        audioMuted = false;

        // 无论如何都发送unpublish信令
        sdkContext.getRoomServer().requestMediaUnPublish(String.valueOf(sdkContext.getRoomInfo().roomId), sdkContext.getCurrentUser().userId, publishSession);
        //将push session置空
        publishSession = null;

        livePlayer.publishAVClose();
        LPLogger.d(logTag, "stopPublishingInternal : publishAVClose");
        AliYunLogHelper.getInstance().addDebugLog("stopPublishingInternal : publishAVClose");
        return wasVideoAttached || wasAudioAttached;
    }

    /**
     * Remote control events are delayed 100 ms and, like all the other streams here, handled on
     * the main thread. debugPublishSubject is fed by callers through getDebugPublishSubject.
     */
    public final void subscribeSignals() {
        mediaControlSubject = PublishSubject.create();

        mediaRemoteControlDisposable = sdkContext.getRoomServer().getObservableOfMediaRemoteControl().delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleMediaControl);

        mediaControlDenySubject = PublishSubject.create();

        mediaRemoteControlDenyDisposable = sdkContext.getRoomServer().getObservableOfMediaRemoteControlDeny()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleMediaControlDeny);

        mediaPublishResDisposable = sdkContext.getRoomServer().getObservableOfMediaPublishRes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMediaPublishRes);

        debugPublishSubject = PublishSubject.create();
        debugPublishDisposable = debugPublishSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(this::onDebugPublish);
    }

    @Override
    public int getCameraCount() {
        // Counts device cameras through the platform Camera API, independent of the player.
        return Camera.getNumberOfCameras();
    }

    @Override
    public boolean getCameraOrientation() {
        // Reports the locally tracked flag, which starts true and flips on each switchCamera; the
        // player is not queried.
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
        return BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR;
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        // A debug link config wins over the negotiated link type, matching what publish() uses for
        // the address.
        if (debugLinkInfo != null) {
            return debugLinkInfo.linkType;
        }
        return linkTypeSubject.getParameter();
    }

    @Override
    public BJYRtcCommon.VideoMirrorMode getLocalVideoMirrorMode() {
        return BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR;
    }

    @Override
    public LPConstants.LPResolutionType getMaxVideoDefinition() {
        //不支持720p的老师或助教最高为HIGH，其余最高720p
        if (!sdkContext.getPartnerConfig().support720p && sdkContext.isTeacherOrAssistant()) {
            return LPConstants.LPResolutionType.HIGH;
        }
        return LPConstants.LPResolutionType._720;
    }

    @Override
    public Flowable<Boolean> getObservableDebugStateUI() {
        return debugStateSubject.newObservableOfParameterChanged();
    }

    @Override
    public Observable<byte[]> getObservableOfAudioData() {
        return audioDataSubject.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public Flowable<Boolean> getObservableOfBeautyFilterChange() {
        return beautyFilterSubject.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<Boolean> getObservableOfCameraOn() {
        return cameraOnSubject.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return linkTypeSubject.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<Boolean> getObservableOfMicOn() {
        return micOnSubject.newObservableOfParameterChanged();
    }

    @Override
    public Observable<LPConstants.LPScreenShareState> getObservableOfScreenShareState() {
        // Screen share, packet loss and screenshot streams are empty: they complete at once
        // without emitting, since this recorder provides none of them.
        return Observable.empty();
    }

    @Override
    public Flowable<BJYRtcEventObserver.LocalStreamStats> getObservableOfUpPacketLossRate() {
        return Flowable.empty();
    }

    @Override
    public Flowable<LPConstants.LPResolutionType> getObservableOfVideoDefinition() {
        return videoDefinitionSubject.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<LPVideoScreenshot> getObservableOfVideoScreenshot() {
        return Flowable.empty();
    }

    @Override
    public Flowable<LPConstants.VolumeLevel> getObservableOfVolume() {
        // Volume levels come from the media view model, not from this recorder's player.
        return sdkContext.getMediaVM().getVolumeLevelObservable();
    }

    @Override
    public View getPreview() {
        return preview;
    }

    @Override
    public int getPublishIndex() {
        return publishIndex;
    }

    @Override
    public String getPublishSession() {
        return publishSession;
    }

    @Override
    public LPMediaResolutionModel getResolution() {
        // One model instance is reused and refreshed from the player on each call, so a caller
        // holding an earlier result sees later sizes too.
        if (resolution == null) {
            resolution = new LPMediaResolutionModel(livePlayer.getVideoWidth(), livePlayer.getVideoHeight());
        } else {
            resolution.height = livePlayer.getVideoHeight();
            resolution.width = livePlayer.getVideoWidth();
        }
        return resolution;
    }

    @Override
    public int getStreamId() {
        return streamId;
    }

    @Override
    public String getStreamName() {
        return streamName;
    }

    @Override
    public LPIpAddress getUpLinkServer() {
        LPIpAddress ipAddress;
        if (debugLinkInfo == null) {
            ipAddress = new LPIpAddress(upIp, upPort);
        } else {
            ipAddress = new LPIpAddress(debugLinkInfo.host, debugLinkInfo.port);
        }
        // The tag is always the server-reported upTag, even when the host and port come from a
        // debug config.
        ipAddress.tag = upTag;
        return ipAddress;
    }

    @Override
    public LivePlayerInfo getUpStreamInfo(int streamId) {
        if (streamId == -1) {
            return null;
        }
        return livePlayer.getStreamInfo(streamId);
    }

    @Override
    public LPConstants.LPResolutionType getVideoDefinition() {
        return videoDefinitionSubject.getParameter();
    }

    public final void disposeSubscriptions() {
        // Completing the subjects ends downstream observers before the upstream subscriptions are
        // disposed; after this, none of these subjects can emit again.
        mediaControlSubject.onComplete();
        mediaControlDenySubject.onComplete();

        debugPublishSubject.onComplete();

        LPRxUtils.dispose(mediaRemoteControlDisposable);
        LPRxUtils.dispose(mediaRemoteControlDenyDisposable);
        LPRxUtils.dispose(mediaPublishResDisposable);
        LPRxUtils.dispose(debugPublishDisposable);
    }

    /**
     * Restarts capture by detaching and reattaching video while leaving cameraOnSubject and the
     * publish signal untouched; it does nothing when the camera is off.
     */
    @Override
    public void invalidVideo() {
        // 没有播放器，直接返回
        if (livePlayer == null) {
            return;
        }

        if (!livePlayer.isVideoAttached()) {
            return;
        }

        livePlayer.detachVideo();
        livePlayer.attachVideo();
    }

    @Override
    public boolean isAudioAttached() {
        if (livePlayer == null) {
            return false;
        }
        // Muted audio is reported as not attached, even though the player still holds it.
        return !audioMuted && livePlayer.isAudioAttached();
    }

    @Override
    public boolean isBeautyFilterOn() {
        return beautyFilterSubject.getParameter();
    }

    @Override
    public boolean isPublishing() {
        if (livePlayer == null) {
            return false;
        }
        return livePlayer.isPublishing();
    }

    @Override
    public boolean isVideoAttached() {
        if (livePlayer == null) {
            return false;
        }
        return livePlayer.isVideoAttached();
    }

    @Override
    public void openBeautyFilter() {
        //打开美颜
        livePlayer.setBeautyLevel(1);
        beautyFilterSubject.setParameter(true);
    }

    @Override
    public void openFlashLight() {
        livePlayer.setFlashLightStatus(true);
    }

    @Override
    public void publish() {
        // Already publishing means nothing to do; class not started raises error -53 and stops.
        if (isPublishing()) {
            return;
        }

        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(-53, "上课状态才能开始推流"));
            return;
        }

        if (sdkContext.isAudition() || sdkContext.isMockLive() || sdkContext.isPushLive()) {
            return;
        }

        // A debug link config supplies the host, port and transport in place of the negotiated
        // uplink.
        if (this.debugLinkInfo != null) {
            String roomId = String.valueOf(serverInfo.roomId);
            String ip = debugLinkInfo.host;
            int port = debugLinkInfo.port;
            boolean isTcp = debugLinkInfo.linkType == LPConstants.LPLinkType.TCP;

            if (isTcp) {
                publishOnTCP(roomId, ip, port);
            } else {
                publishOnUDP(roomId, ip, port);
            }

        } else {
            // When no session exists, either branch only sends a publish request; the actual
            // stream opens when publish() runs again from onMediaPublishRes.
            if (linkTypeSubject.getParameter() == LPConstants.LPLinkType.TCP) {
                publishOnTCP(String.valueOf(serverInfo.roomId), upIp, upPort);
                linkTypeSubject.setParameter(LPConstants.LPLinkType.TCP);
            } else {
                publishOnUDP(String.valueOf(serverInfo.roomId), upIp, upPort);
                linkTypeSubject.setParameter(LPConstants.LPLinkType.UDP);
            }
        }
        // If the call above only requested a session and so is not yet publishing, the
        // LPPlayerImpl player is asked to downgrade to UDP for the student.
        if (sdkContext.getAVManager().getPlayer() instanceof LPPlayerImpl) {
            if (!isPublishing()) {
                ((LPPlayerImpl) sdkContext.getAVManager().getPlayer()).downgradeToUdpForStudent();
            }
        }
    }

    @Override
    public void release() {
        // Listeners are cleared and server subscriptions disposed before stopping, so a publish
        // response that arrives later is not handled.
        if (null != recorderListeners) {
            recorderListeners.clear();
        }
        disposeSubscriptions();

        //退出时仍在推流则停止推流
        if (livePlayer.isPublishing()) {
            stopPublishing();
        }
    }

    @Override
    public void removeRecorderListener(LPRecorderListener recorderListener) {
        recorderListeners.remove(recorderListener);
    }

    @Override
    public void setAudioFrameListener(BRTCListener.BRTCAudioFrameListener audioFrameListener) {

    }

    @Override
    public void setAudioPcmEnable(boolean enable) {
        // Passes the PCM flag straight to the player; nothing in this class feeds
        // audioDataSubject.
        livePlayer.setAudioPcmEnable(enable);
    }

    @Override
    public void setMaxVideoDefinition(LPConstants.LPResolutionType resolutionType) {
    }

    @Override
    public LPError setCaptureVideoDefinition(LPConstants.LPResolutionType resolutionType) {

        // Requests are clamped by height. A _1080 request is taller than _720, so 720p is applied
        // and error -38 is returned; anything shorter than LOW is raised to LOW with error -37.
        // In-range requests return null, though adjustResolution may still lower them.
        if (resolutionType.getResolutionHeight() > LPConstants.LPResolutionType._720.getResolutionHeight()) {
            switchResolution(LPConstants.LPResolutionType._720);
            return LPError.getNewError(-38, "超出可设置分辨率范围，已设置最高分辨率");
        } else if (resolutionType.getResolutionHeight() < LPConstants.LPResolutionType.LOW.getResolutionHeight()) {
            switchResolution(LPConstants.LPResolutionType.LOW);
            return LPError.getNewError(-37, "超出可设置分辨率范围，已设置最低分辨率");
        }

        switchResolution(resolutionType);
        return null;
    }

    @Override
    public boolean setLinkType(LPConstants.LPLinkType linkType) {
        // Returns false without changing anything when switching is locked or a debug link config
        // is active.
        if (!linkTypeSwitchable || debugLinkInfo != null) {
            LPLogger.d(logTag, "setLinkType : " + linkTypeSwitchable + " ; " + (debugLinkInfo != null));
            return false;
        }

        if (linkType == LPConstants.LPLinkType.UDP) {
            // A UDP switch drops the preferred CDN, so the next publish request carries none.
            this.preferredCdn = null;
        }

        // Stored without notifying observers; onMediaPublishRes re-applies the value once the new
        // session arrives.
        this.linkTypeSubject.setParameterWithoutNotify(linkType);
        this.linkTypeChanging = true;

        AliYunLogHelper.getInstance().addDebugLog("setLinkType " + linkType);
        // 如果推流了才需要切换
        if (isPublishing()) {
            boolean audioOpen = livePlayer.isAudioAttached();
            boolean videoOpen = livePlayer.isVideoAttached();
            if (audioOpen) {
                livePlayer.detachAudio();
            }
            if (videoOpen) {
                livePlayer.detachVideo();
            }
            // Tears down the current stream in the same order as stopPublishingInternal, but keeps
            // audioMuted and the subjects as they are.
            sdkContext.getRoomServer().requestMediaUnPublish(String.valueOf(sdkContext.getRoomInfo().roomId), sdkContext.getCurrentUser().userId, publishSession);
            publishSession = null;
            livePlayer.publishAVClose();

            //indexChange为0时推流序号自增
            if (sdkContext.getPartnerConfig().avConfig.indexChange == 0) {
                publishIndex++;
            }

            // The session was just nulled, so these calls only send a new publish request.
            if (linkType == LPConstants.LPLinkType.TCP) {
                publishOnTCP(String.valueOf(serverInfo.roomId), upIp, upPort);
            } else {
                publishOnUDP(String.valueOf(serverInfo.roomId), upIp, upPort);
            }
            if (audioOpen) {
                // The session is still empty here, so attachAudio and attachVideo only set their
                // pending flags. The real attach happens in onMediaPublishRes.
                attachAudio();
                if (audioMuted) {
                    livePlayer.muteAudio();
                }
            }
            if (videoOpen) {
                attachVideo();
            }
        }
        return true;
    }

    @Override
    public void setPreview(LPCameraView cameraView) {
        // Previews can only be set during class; otherwise error -53 is raised and no view is
        // created.
        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(-53, "上课状态才能开始推流"));
            return;
        }

        if (cameraView.getPreferredViewType() == LPConstants.LPVideoViewType.SURFACE_VIEW) {
            CameraGLSurfaceView cameraGLSurfaceView = new CameraGLSurfaceView(cameraView.getContext());
            // Puts the GL surface on the media overlay layer so it shows above other surface views
            // in the window.
            cameraGLSurfaceView.setZOrderMediaOverlay(true);
            preview = cameraGLSurfaceView;
            livePlayer.setLocalPreview(cameraGLSurfaceView);
        } else {
            CameraGLTextureView cameraGLTextureView = new CameraGLTextureView(cameraView.getContext());
            preview = cameraGLTextureView;
            livePlayer.setLocalPreview(cameraGLTextureView);
        }
        // The same GL view is handed to both the player and the camera view, and preview must be
        // set before attachVideoInternal runs.
        cameraView.setHolderView(preview);
        this.cameraView = cameraView;
    }

    @Override
    public void setPreview(boolean enable, LPCameraView cameraView) {
        // The enable flag is ignored.
        setPreview(cameraView);
    }

    @Override
    public boolean setTcpWithCdn(String cdnId) {
        // Asking again for the current CDN returns false with no switch. Otherwise the CDN is
        // stored even if setLinkType then refuses the switch.
        if (cdnId.equals(this.preferredCdn)) {
            return false;
        }
        this.preferredCdn = cdnId;
        return this.setLinkType(LPConstants.LPLinkType.TCP);
    }

    @Override
    public void pauseScreenCapture() {

    }

    @Override
    public void resumeScreenCapture() {

    }

    @Override
    public boolean startScreenCapture(View screenShareView) {
        return false;
    }

    @Override
    public void startLocalPreview(LPCameraView cameraView) {
        // Same view setup as setPreview, but without the class-started check.
        if (cameraView.getPreferredViewType() == LPConstants.LPVideoViewType.SURFACE_VIEW) {
            CameraGLSurfaceView cameraGLSurfaceView = new CameraGLSurfaceView(cameraView.getContext());
            cameraGLSurfaceView.setZOrderMediaOverlay(true);
            preview = cameraGLSurfaceView;
            livePlayer.setLocalPreview(cameraGLSurfaceView);
        } else {
            CameraGLTextureView cameraGLTextureView = new CameraGLTextureView(cameraView.getContext());
            preview = cameraGLTextureView;
            livePlayer.setLocalPreview(cameraGLTextureView);
        }
        cameraView.setHolderView(preview);
        this.cameraView = cameraView;
    }

    @Override
    public void startLocalPreview(boolean enable, LPCameraView cameraView) {
        startLocalPreview(cameraView);
    }

    @Override
    public void stopLocalPreview() {
        // Detaches the camera without updating cameraOnSubject or sending a media-publish signal.
        if (livePlayer != null) {
            livePlayer.detachVideo();
        }
    }

    @Override
    public void stopPublishing() {
        if (isPublishing()) {
            LPLogger.d(logTag, "stopPublishing");
            AliYunLogHelper.getInstance().addDebugLog("stopPublishing");
            // A signal is sent only if audio or video had been open; the unpublish request itself
            // is always sent.
            boolean needSendPublish = stopPublishingInternal();
            if (needSendPublish) {
                sendMediaPublish3(true);
            }

            // The LPPlayerImpl player is told about the cleanup after the recorder has stopped.
            if (sdkContext.getAVManager().getPlayer() instanceof LPPlayerImpl) {
                ((LPPlayerImpl) sdkContext.getAVManager().getPlayer()).onRoomCleanup();
            }
        }
    }

    @Override
    public void takeVideoScreenshot(String picturePath) {

    }

    @Override
    public void switchCamera() {
        // Audition rooms cannot switch cameras; elsewhere the player switches and the local flag
        // flips.
        if (sdkContext.isAudition()) {
            return;
        }
        livePlayer.switchCamera();
        frontCamera = !frontCamera;
    }

    @Override
    public void switchUDPLink(String cdn, int index) {
        // The cdn string and index act as the RTP host and port, and become the stored uplink.
        // Unlike publishOnUDP, streamName is not updated and no session is checked.
        int streamIndex = publishIndex % 999;
        String roomId = String.valueOf(sdkContext.getRoomInfo().roomId);
        String userId = sdkContext.getCurrentUser().getUserId();
        String name = StreamUrlUtils.buildStreamName(roomId, userId, streamIndex);
        String publishUrl = StreamUrlUtils.buildRtpUrl(cdn, index);
        this.upIp = cdn;
        this.upTag = cdn;
        this.upPort = index;
        // getUserId must parse as an int, or parseInt throws NumberFormatException.
        streamId = this.livePlayer.publishAV(publishUrl, Integer.parseInt(sdkContext.getCurrentUser().getUserId()), name);
        // Restarts capture so video flows into the newly opened stream.
        this.invalidVideo();
    }

    @Override
    public void enableDualStreamMode(boolean enable) {

    }

    /**
     * Beauty and whiteness levels are not tracked: the getters return 0 and the setters do
     * nothing. Beauty is toggled only through openBeautyFilter and closeBeautyFilter.
     */
    @Override
    public float getBeautyLevel() {
        return 0;
    }

    @Override
    public void setBeautyLevel(float beautyLevel) {

    }

    @Override
    public float getWhitenessLevel() {
        return 0;
    }

    @Override
    public void setWhitenessLevel(float whitenessLevel) {

    }

    @Override
    public void setLocalVideoMirrorMode(BJYRtcCommon.VideoMirrorMode videoMirrorMode) {

    }

    @Override
    public void setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode videoMirrorMode) {

    }

    @Override
    public boolean isScreenSharing() {
        return false;
    }

    @Override
    public void stopScreenCapture() {

    }

    @Override
    public boolean isMusicModeOn() {
        return false;
    }

    @Override
    public void changeMusicModeOn(boolean bMusicMode) {

    }

    @Override
    public void leaveRoom() {

    }

    @Override
    public void setWebrtcEngine(BJYRtcEngine webrtcEngine) {

    }

    /**
     * 切换分辨率
     * resolutionType: 设置的分辨率
     *
     */
    public final void switchResolution(LPConstants.LPResolutionType resolutionType) {

        // Room capabilities may lower the request before it reaches the player.
        resolutionType = adjustResolution(resolutionType);

        // HIGH maps to player definition 2 and _720 to 3. LOW and every other value map to 1 with
        // the low preset.
        switch (resolutionType) {
            case HIGH:
                livePlayer.setCaptureVideoDefinition(2);
                currentDefinition = highDefinition;
                break;
            case _720:
                livePlayer.setCaptureVideoDefinition(3);
                currentDefinition = definition720p;
                break;
            default:
                livePlayer.setCaptureVideoDefinition(1);
                currentDefinition = lowDefinition;
                break;
        }

        AliYunLogHelper.getInstance().addDebugLog("switchResolution " + currentDefinition);
        // Capture is restarted only when the camera is on, so the new definition takes effect at
        // once.
        if (livePlayer.isVideoAttached()) {
            livePlayer.detachVideo();
            livePlayer.attachVideo();
        }

        videoDefinitionSubject.setParameter(resolutionType);
        // 切换分辨率的时候，通知云端录制使用切换后的分辨率
        if (sdkContext.getCurrentUser().equals(sdkContext.getPresenterUser()) && sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomServer().requestCloudRecordChangeResolution(sdkContext.getCurrentUser().userId, resolutionType.getResolutionWidth(), resolutionType.getResolutionHeight());
        }
        // 更新pub信令
        if (sdkContext.getGlobalVM().isClassStarted() && isPublishing()) {
            // Republishing updates the server with the new definition while the stream is live.
            sdkContext.getMediaVM().republishMedia();
        }
    }

    /**
     * Recursion steps down one level at a time: _1080 without 1080p support becomes _720, and if
     * 720p is also unsupported that becomes HIGH. New small group rooms keep the requested value.
     */
    public final LPConstants.LPResolutionType adjustResolution(LPConstants.LPResolutionType originRes) {

        //新小班课不调整
        if (sdkContext.getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
            return originRes;
        }

        if (!sdkContext.getPartnerConfig().support1080p && originRes == LPConstants.LPResolutionType._1080) {
            return adjustResolution(LPConstants.LPResolutionType._720);
        }

        if (!sdkContext.getPartnerConfig().support720p && originRes == LPConstants.LPResolutionType._720) {
            return adjustResolution(LPConstants.LPResolutionType.HIGH);
        }

        return originRes;
    }

    public void onReadyToPlay() {
        // Fans the player's ready event out to each registered recorder listener.
        for (LPRecorderListener listener : recorderListeners) {
            listener.onReadyToPlay();
        }
    }

    /**
     * The streamId argument is unused; the lag is reported under the current user's id.
     */
    public void notifyPlayLag(int streamId, int lagTime, LPAVListener listener) {
        if (listener != null) {
            listener.onPlayLag(sdkContext.getCurrentUser().userId, lagTime);
        }
    }

    public LivePlayer getLivePlayer() {
        return livePlayer;
    }

    public final boolean attachAudioInternal(boolean needPublish) {
        // Checks run in this order: class started (error -53), room mode, teacher ban for
        // non-staff (error -32), player present, already unmuted.
        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(-53, "上课状态才能开始推流"));
            return false;
        }
        if (sdkContext.isAudition() || sdkContext.isMockLive() || sdkContext.isPushLive()) {
            return false;
        }

        if (!sdkContext.isTeacherOrAssistant() && (sdkContext.getGlobalVM().isForbidMe() || sdkContext.getGlobalVM().getForbidAllAudioStatus())) {
            sdkContext.getRoomErrorListener().onError(new LPError(-32, "老师禁止打开麦克风"));
            return false;
        }

        if (livePlayer == null) {
            return false;
        }

        if (livePlayer.isAudioAttached() && !audioMuted) {
            return false;
        }

        // Without a session the mic cannot open yet, so the call returns false and
        // onMediaPublishRes attaches it later.
        if (TextUtils.isEmpty(publishSession)) {
            // 等publish_response回来后再打开音频
            audioPendingAttach = true;
            return false;
        }

        // With the camera on, muted audio is unmuted rather than attached again. The signal
        // carries false, while a fresh attach below carries true.
        if (isVideoAttached() && audioMuted) {
            AliYunLogHelper.getInstance().addDebugLog("livePlayer unMuteAudio");
            livePlayer.unmuteAudio();
            audioMuted = false;

            if (needPublish) {
                sendMediaPublish3(false);
            }
        } else {
            if (!livePlayer.isAudioAttached()) {
                AliYunLogHelper.getInstance().addDebugLog("livePlayer attachAudio");
                livePlayer.attachAudio();
                audioMuted = false;

                if (needPublish) {
                    sendMediaPublish3(true);
                }
            } else if (audioMuted) {
                // 之前mute了音频
            } else {
                return false;
            }
        }
        // Reached only when audio was unmuted, freshly attached or already muted; each of these
        // marks the mic as on and returns true.
        micOnSubject.setParameter(true);
        return true;
    }

    public final boolean attachVideoInternal(boolean needPublish) {
        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(-53, "上课状态才能开始推流"));
            return false;
        }
        if (sdkContext.isAudition() || sdkContext.isMockLive() || sdkContext.isPushLive()) {
            return false;
        }
        // A preview must be set through setPreview or startLocalPreview first, otherwise this
        // throws.
        if (preview == null) {
            throw new NullPointerException("cameraGLSurfaceView is null");
        }
        if (livePlayer == null) {
            return false;
        }
        if (livePlayer.isVideoAttached()) {
            return false;
        }
        // Without a session, the camera opens later from onMediaPublishRes.
        if (TextUtils.isEmpty(publishSession)) {
            // 等publish_response回来后再打开视频
            videoPendingAttach = true;
            return false;
        }

        AliYunLogHelper.getInstance().addDebugLog("打开摄像头");
        livePlayer.attachVideo();
        // Display mode 1 is used for every aspect ratio except Fit, which uses 0; cameraView must
        // have been set together with the preview.
        livePlayer.setLocalDisplayMode(cameraView.getAspectRatio() != LPConstants.LPAspectRatio.Fit ? 1 : 0);
        cameraOnSubject.setParameter(true);

        if (needPublish) {
            sendMediaPublish3(true);
        }
        return true;
    }

    public final void publishOnTCP(String roomId, String ip, int port) {
        // A request already in flight means the response will call publish() again, so nothing is
        // done now.
        if (publishRequested) {
            return;
        }

        if (TextUtils.isEmpty(publishSession)) {
            requestMediaPublish();
            return;
        }

        // The index wraps at 999: publishIndex 1000 gives stream index 1.
        int streamIndex = publishIndex % 999;
        streamName = StreamUrlUtils.buildStreamName(roomId, sdkContext.getCurrentUser().getUserId(), streamIndex);

        LPIpAddress ipAddress = new LPIpAddress(ip, port);
        String publishUrl = StreamUrlUtils.buildRtmpPlayUrl(ipAddress.getAll(), streamName);

        // The RTMP URL already carries the stream name, so the player gets 0 and an empty name.
        streamId = livePlayer.publishAV(publishUrl, 0, "");

        LPLogger.d(logTag, "publishOnTCP : roomId " + roomId + " : ip " + ip + " : port " + port + " : streamId " + streamId);
        AliYunLogHelper.getInstance().addDebugLog("publishOnTCP : roomId " + roomId + " : ip " + ip + " : port " + port + " : streamId " + streamId);
    }

    public final void publishOnUDP(String roomId, String ip, int port) {
        if (publishRequested) {
            return;
        }

        // Same session gating as publishOnTCP.
        if (TextUtils.isEmpty(publishSession)) {
            requestMediaPublish();
            return;
        }

        int streamIndex = publishIndex % 999;
        streamName = StreamUrlUtils.buildStreamName(roomId, sdkContext.getCurrentUser().getUserId(), streamIndex);
        String rtpPublishUrl = StreamUrlUtils.buildRtpUrl(ip, port);

        // RTP needs the numeric user id and the stream name passed separately; a non-numeric id
        // makes parseInt throw.
        streamId = livePlayer.publishAV(rtpPublishUrl, Integer.parseInt(sdkContext.getCurrentUser().getUserId()), streamName);

        AliYunLogHelper.getInstance().addDebugLog("publishOnUDP : roomId " + roomId + " : ip " + ip
                + " : port " + port + " : streamId " + streamId);
    }

    private void onMediaPublishRes(LPResRoomMediaPublishResModel model) throws Exception {
        // Clearing the flag first lets the publish() below open the stream instead of returning
        // early.
        this.publishRequested = false;
        LPLogger.d("******LPRecorderImpl", "getObservableOfMediaPublishRes : " + model.session);
        this.publishSession = model.session;
        this.upIp = model.ip;
        this.upTag = model.tag;
        // An empty tag falls back to the server IP, so getUpLinkServer always has a tag to report.
        if (TextUtils.isEmpty(upTag)) {
            this.upTag = model.ip;
        }
        this.upPort = model.port;

        // The session is set now, so publish() opens the stream over the stored link type and
        // address.
        publish();

        // linkTypeChanging is still set at this point, so media-publish signals from these
        // replayed attaches are dropped during a link switch.
        if (audioPendingAttach) {
            attachAudio();
            audioPendingAttach = false;
        }

        if (videoPendingAttach) {
            attachVideo();
            videoPendingAttach = false;
        }

        // Ends the switch and re-applies the value setLinkType stored without notifying observers.
        if (linkTypeChanging) {
            linkTypeChanging = false;
            LPConstants.LPLinkType linkType = this.linkTypeSubject.getParameter();
            this.linkTypeSubject.setParameter(linkType);
        }
    }

    private void onDebugPublish(DebugConfig debugConfig) throws Exception {
        LPLogger.d(logTag, "mDebugPublishSubject : accept");
        // A link switch stores the debug config so getLinkType, getUpLinkServer and publish() use
        // its host, port and transport; when not publishing, it only takes effect on the next
        // publish().
        if (debugConfig.debugType == DebugConfig.DebugType.TYPE_DEBUG_LINK_SWITCH) {
            debugLinkInfo = debugConfig;
            if (!isPublishing()) {
                return;
            }

            boolean audioOpen = livePlayer.isAudioAttached();
            boolean videoOpen = livePlayer.isVideoAttached();

            // A full stop, then publish() with no session, which requests a new one; the attaches
            // below only set their pending flags.
            stopPublishingInternal();
            publishSession = null;
            publish();

            if (audioOpen) {
                attachAudio();
                if (audioMuted) {
                    livePlayer.muteAudio();
                }
            }
            if (videoOpen) {
                attachVideo();
            }
        } else if (debugConfig.debugType == DebugConfig.DebugType.TYPE_DEBUG_AV_SWITCH) {
            // switchEnabled only updates the debug UI state subject and does not touch the camera.
            // debugEnabled attaches or detaches the microphone.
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
        } else if (debugConfig.debugType == DebugConfig.DebugType.TYPE_DEBUG_SWITCH_UPLINK) {
            // Goes through the normal switch rules, so it returns false while a debug link config
            // is stored.
            setLinkType(debugConfig.linkType);
        }
    }

    public final boolean detachAudioInternal(boolean needPublish) {
        if (sdkContext.isAudition() || sdkContext.isMockLive() || sdkContext.isPushLive()) {
            return false;
        }
        if (livePlayer == null) {
            return false;
        }

        if (!livePlayer.isAudioAttached()) {
            return false;
        }
        // With the camera on, audio is muted instead of detached, so it can come back by unmuting;
        // the signal then carries false.
        if (isVideoAttached()) {
            AliYunLogHelper.getInstance().addDebugLog("livePlayer muteAudio");
            livePlayer.muteAudio();
            audioMuted = true;
            if (needPublish) {
                sendMediaPublish3(false);
            }
        } else {
            AliYunLogHelper.getInstance().addDebugLog("livePlayer detachAudio");
            // Without video the audio is fully detached, and any deferred attach is cancelled.
            livePlayer.detachAudio();
            audioPendingAttach = false;

            if (needPublish) {
                sendMediaPublish3(true);
            }
        }
        micOnSubject.setParameter(false);
        return true;
    }

    public void onLinkTypeChange(LPResRoomLinkTypeChangeModel model) {
        if (sdkContext == null) {
            return;
        }
        // Switching is forced on so that a server-ordered change always applies, then the lock is
        // restored below.
        linkTypeSwitchable = true;
        setLinkType(model.linkType);

        // Mirrors initLinkType but takes teacherSwitchable from the change model; with consistency
        // 0 the recorder stays switchable.
        if (sdkContext.getPartnerConfig().liveLinkTypeConsistency != 0) {
            linkTypeSwitchable = sdkContext.getCurrentUser().getType() == LPConstants.LPUserType.Teacher && model.teacherSwitchable == 1;
        }
    }

    /**
     * 向服务器请求推流地址
     */
    public final void requestMediaPublish() {
        LPMediaPublishReqModel publishReqModel = new LPMediaPublishReqModel();
        publishReqModel.definitions = new ArrayList<>();
        // Only the current definition is offered, so the server picks the stream for that size.
        publishReqModel.definitions.add(currentDefinition);
        publishReqModel.classId = String.valueOf(sdkContext.getRoomInfo().roomId);
        publishReqModel.userId = sdkContext.getCurrentUser().userId;
        publishReqModel.linkType = getLinkType();
        // The session is null after a teardown, which asks the server for a new one.
        publishReqModel.session = publishSession;
        publishReqModel.specialCustomer = sdkContext.getPartnerConfig().specialCustomer;
        publishReqModel.udpForeignProxy = sdkContext.getPartnerConfig().liveUDPForeignProxy;
        publishReqModel.tcpForeignProxy = sdkContext.getPartnerConfig().liveTCPForeignProxy;
        publishReqModel.msConfig = sdkContext.getPartnerConfig().msConfig;
        publishReqModel.userNumber = sdkContext.getCurrentUser().number;
        // The preferred CDN is sent only when non-empty; a UDP switch clears it.
        if (!TextUtils.isEmpty(preferredCdn)) {
            publishReqModel.preferredCDN = preferredCdn;
        }
        sdkContext.getRoomServer().requestMediaPublishReq(publishReqModel);
        // Set after the request is sent; onMediaPublishRes clears it.
        publishRequested = true;
    }
}
