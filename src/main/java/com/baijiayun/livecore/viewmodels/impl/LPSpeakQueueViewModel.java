package com.baijiayun.livecore.viewmodels.impl;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.listener.OnSpeakApplyCountDownListener;
import com.baijiayun.livecore.models.LPBroadcastModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPMirrorModeListModel;
import com.baijiayun.livecore.models.LPMirrorModeModel;
import com.baijiayun.livecore.models.LPPresenterChangeModel;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPWarmingUpVideoModel;
import com.baijiayun.livecore.models.imodels.IMediaControlModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomStudentAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomActiveUserListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomActiveUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomStuSpeakApplyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPMediaIdUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.impl.LPPlayerBase;
import com.baijiayun.livecore.wrapper.impl.LPRecorderImpl;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class LPSpeakQueueViewModel extends LPBaseViewModel implements SpeakQueueVM {

    /**
     * Emits each applying student after addApplyUser; created in subscribeObservers, or earlier by
     * getObservableOfSpeakApply if a caller asks first.
     */
    public PublishSubject<IMediaModel> speakApplySubject;
    public PublishSubject<IMediaModel> speakApplyDenySubject;
    /**
     * A ReplaySubject, so late subscribers receive every earlier value of whether the current
     * user's number is in the drawing grant set; getDrawingAuth reads its latest value.
     */
    public ReplaySubject<Boolean> drawingAuthSubject;
    /**
     * Main output for media state: carries either a single user's media or the shared
     * mixedStreamModel, depending on mixModeState.
     */
    public PublishSubject<IMediaModel> mediaPublishSubject;
    /**
     * Receives raw media and republish events, but only while mixModeState is 1 (see
     * isMixModeEnabled).
     */
    public PublishSubject<IMediaModel> mixModeMediaPublishSubject;
    /**
     * Serves as both user id and number of the synthetic mixed-stream user, and as the placeholder
     * presenter value written into the global VM presenter subject while the mixed stream stands
     * in for the presenter.
     */
    public static final String FAKE_MIX_STREAM_USER_ID = "-1";
    /**
     * Starts false; setWebrtcMode writes it only when mixed streaming is not supported, while the
     * mix and broadcast paths set it directly.
     */
    public final LPKVOSubject<Boolean> webrtcModeSubject = new LPKVOSubject<>(false);
    public PublishSubject<IUserModel> mixModePresenterChangeSubject;
    /**
     * Holds user numbers, not user ids: every writer and the check in updateStudentDrawingAuth use
     * getNumber(). A server update replaces its whole content.
     */
    public Set<String> studentsDrawingAuthSet;
    public PublishSubject<List<IMediaModel>> activeUsersSubject;
    /**
     * Synchronized list of active media, with extra streams listed as separate entries that carry
     * their owner's user id; rebuilt on every active-user snapshot and edited one entry at a time
     * by updateMediaState and the user-in/out handlers.
     */
    public List<IMediaModel> activeUserList;
    /**
     * Students waiting for an answer to a speak request; addApplyUser keeps at most one entry per
     * user id, and entries leave on a response, a deny or the user leaving.
     */
    public List<LPUserModel> applyList;
    /**
     * Last real presenter id received from the server; unlike the global presenter subject it
     * never holds the "-1" placeholder unless the server sent it.
     */
    public String presenterId;
    public PublishSubject<String> presenterInSubject;
    /**
     * Media of a device joined with a replace number, acting as the camera for another user; null
     * when no such device is known.
     */
    public IMediaModel asCameraModel;
    /**
     * User whose main camera the as-camera device stands in for; set by enableAsCamera,
     * updateActiveMediaList and setAsCameraMedia.
     */
    public IUserModel replacedUser;
    public PublishSubject<IMediaControlModel> speakApplyResResultSubject;
    public PublishSubject<IMediaControlModel> speakResponseSubject;
    public PublishSubject<IMediaModel> mediaDenySubject;
    /**
     * Raise-hand countdown started by requestSpeakApply(listener); disposed on a speak response
     * for this user, on cancel, on a remote audio-on control and in unSubscribeObservers.
     */
    public Disposable countDownDisposable;
    /**
     * Bound to the constructing thread's Looper; only used to delay enableWebrtcMode by 1000 ms,
     * and its pending callbacks are dropped in destroy.
     */
    public Handler handler;
    /**
     * Makes notifyActiveUsers call subscribeWarmingUp once, on the first active-user snapshot.
     */
    private boolean warmingUpSubscribed;
    /**
     * Presenter's entry from the last snapshot; its extra streams are copied onto the mixed model
     * in updateMixStreamList.
     */
    public LPResRoomActiveUserModel presenterActiveUser;
    /**
     * One shared instance, mutated in place and republished whenever the mixed view changes, so
     * subscribers may receive the same object repeatedly.
     */
    public final LPResRoomActiveUserModel mixedStreamModel;
    /**
     * -1 means not yet decided, 0 shows individual streams, 1 shows the mixed stream; several
     * handlers switch from -1 to 1 on their first event.
     */
    public int mixModeState = -1;
    public LPPlayer player;
    /**
     * Last mirror mode computed for the current user; mySelfMirrorModeSubject emits only when a
     * new value differs from it.
     */
    public BJYRtcCommon.VideoMirrorMode currentMirrorMode = BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR;
    /**
     * BehaviorSubject, so a new subscriber immediately receives the current user's latest mirror
     * mode.
     */
    public BehaviorSubject<BJYRtcCommon.VideoMirrorMode> mySelfMirrorModeSubject;
    /**
     * Forwards every mirror-mode switch from the server unchanged, replaying the latest to new
     * subscribers.
     */
    public BehaviorSubject<LPMirrorModeModel> mirrorModeSubject;
    /**
     * User numbers shown mirrored horizontally; maintained by handleMirrorMode and replaced by
     * handleMirrorModeList.
     */
    public final Set<String> horizontalMirrorModeSet = new HashSet<>();
    public final Set<String> verticalMirrorModeSet = new HashSet<>();

    /**
     * Needs a thread with a Looper, since new Handler() binds to the calling thread's Looper and
     * throws without one.
     */
    public LPSpeakQueueViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        handler = new Handler();
        // Both lists are synchronized because the speak-apply deny and response streams edit
        // applyList without moving to the main thread.
        applyList = Collections.synchronizedList(new Vector<>());
        activeUserList = Collections.synchronizedList(new ArrayList<>());
        studentsDrawingAuthSet = new HashSet<>();
        // The mixed model uses "-1" as id and number so it can never match a real user in id-based
        // lookups.
        mixedStreamModel = new LPResRoomActiveUserModel();
        mixedStreamModel.userId = FAKE_MIX_STREAM_USER_ID;
        mixedStreamModel.number = FAKE_MIX_STREAM_USER_ID;
    }

    @Override
    public void destroy() {
        // Subjects are completed before the lists are cleared, so subscribers see completion
        // rather than further events from a half-torn-down state.
        super.destroy();
        AliYunLogHelper.getInstance().addDebugLog("LPSpeakQueueViewModel destroy");
        unSubscribeObservers();
        applyList.clear();
        activeUserList.clear();
        // Removes the delayed enableWebrtcMode posted by stopMixStreamMode so it cannot fire after
        // destroy.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * observers register
     */
    @Override
    public void start() {
        // A null player is only logged, with the calling stack trace to show where start was
        // reached from; subscription goes ahead either way.
        player = getLPSDKContext().getAVManager().getPlayer();
        if (player == null) {
            StringBuilder sb = new StringBuilder();
            for (StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
                sb.append(stackTraceElement.toString());
                sb.append("\n");
            }
            AliYunLogHelper.getInstance().addErrorLog("LPSpeakVM player == null:\n" + sb);
        }
        subscribeObservers();
    }

    @Override
    public List<IMediaModel> getSpeakQueueList() {
        if (player != null && player.getChmUserMediaModel() != null) {
            return new ArrayList<>(player.getChmUserMediaModel().values());
        }
        return new ArrayList<>();
    }

    @Override
    public List<IMediaModel> getActiveUserList() {
        return activeUserList;
    }

    @Override
    public List<IUserModel> getApplyList() {
        List<IUserModel> list = new ArrayList<>(applyList);
        return list;
    }


    @Override
    @Nullable
    public String getPresenter() {
        return getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().getParameter();
    }

    @Override
    public boolean isCloseOldPresenterMedia() {
        return getLPSDKContext().getPartnerConfig().enableAutoCloseOldPresenterMedia;
    }

    @Override
    public Observable<IMediaControlModel> getObservableOfMediaControl() {
        return getLPSDKContext().getAVManager().getRecorder()
                .getMediaControlModelPublishSubject().map(item -> {
                    item.user = new LPUserModel(item.sendTo);
                    return item;
                });
    }

    /**
     * False before class start; afterwards true if userId is the current user's id, or if the
     * local recorder has audio or video attached, which is checked whatever userId is.
     */
    public final boolean isUserOnStage(String userId) {
        if (!getLPSDKContext().getGlobalVM().isClassStarted()) {
            return false;
        }
        boolean selfInSpeakList = getLPSDKContext().getCurrentUser().getUserId().equals(userId);
        LPRecorder recorder = getLPSDKContext().getAVManager().getRecorder();
        boolean selfInCameraList = false;
        if (recorder != null) {
            selfInCameraList = recorder.isVideoAttached() || recorder.isAudioAttached();
        }
        return selfInSpeakList || selfInCameraList;
    }

    /**
     * Works on activeUserList, passed in by notifyPresenterIn. When an as-camera device is known,
     * it finds the main camera it replaces; if that camera is gone the as-camera model is dropped,
     * otherwise the camera's video flag follows the as-camera device.
     */
    private List updateActiveMediaList(List list) throws Exception {
        if (asCameraModel != null) {
            IMediaModel cameraMedia = findCameraMediaForUser(list, asCameraModel.getUser());
            if (cameraMedia == null) {
                asCameraModel = null;
            } else {
                replacedUser = cameraMedia.getUser();
                boolean allowShow = true;
                // As-camera video on forces the replaced camera's videoOn to true so the
                // substitute picture shows in that user's slot.
                if (this.asCameraModel.isVideoOn()) {
                    if (cameraMedia instanceof LPResRoomActiveUserModel) {
                        ((LPResRoomActiveUserModel) cameraMedia).videoOn = true;
                    }
                    if (cameraMedia instanceof LPMediaModel) {
                        ((LPMediaModel) cameraMedia).videoOn = true;
                    }
                } else {
                    // Outside NewSmallGroup rooms, a screen share or media stream from the same
                    // user number leaves the camera's video flag alone, since that flag may have
                    // been merged from the share in applyActiveUserList.
                    if (getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
                        for (IMediaModel item : (List<IMediaModel>) list) {
                            if (TextUtils.equals(cameraMedia.getUser().getNumber(), item.getUser().getNumber())) {
                                if (item.getMediaSourceType() == LPConstants.MediaSourceType.MainScreenShare
                                        || item.getMediaSourceType() == LPConstants.MediaSourceType.Media) {
                                    allowShow = false;
                                    break;
                                }
                            }
                        }
                    }

                    if (allowShow) {
                        if (cameraMedia instanceof LPResRoomActiveUserModel) {
                            ((LPResRoomActiveUserModel) cameraMedia).videoOn = false;
                        }
                        if (cameraMedia instanceof LPMediaModel) {
                            ((LPMediaModel) cameraMedia).videoOn = false;
                        }
                    }
                }
            }
        }

        // Drops the first entry that has a replace number; breaking right after the remove keeps
        // the for-each from touching the modified list again, and only one such entry is removed.
        for (IMediaModel item : (List<IMediaModel>) list) {
            if (!TextUtils.isEmpty(item.getUser().getReplaceNumber())) {
                list.remove(item);
                break;
            }
        }

        return list;
    }

    // reads the replaced user number from the as-camera url
    private void updateReplacedNumberFromUri(String uri) throws Exception {
        String replaceNumber = Uri.parse(uri).getQueryParameter("user_number");
        // getQueryParameter yields null when the parameter is absent; isEmpty treats null and ""
        // alike, leaving the replaced number untouched.
        if (TextUtils.isEmpty(replaceNumber)) {
            return;
        }
        getLPSDKContext().getOnlineUserVM().updateReplacedNumber(replaceNumber);
    }

    @Override
    public void requestActiveUsers() {
        getLPSDKContext().getRoomServer().requestUserActive();
    }

    @Override
    public boolean enableAttachPhoneCamera() {
        return getLPSDKContext().getAVManager().isUseWebRTC()
                && getLPSDKContext().getPartnerConfig().enableAttachPhoneCamera == 1
                && TextUtils.equals(presenterId, getLPSDKContext().getCurrentUser().userId);
    }

    @Override
    public boolean enableAsCamera() {
        IMediaModel cameraMedia = findCameraMediaForUser(activeUserList, getLPSDKContext().getCurrentUser());
        if (cameraMedia == null) {
            return false;
        }

        if (getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
            for (IMediaModel item : getSpeakQueueList()) {
                if (TextUtils.equals(cameraMedia.getUser().getNumber(), item.getUser().getNumber())) {
                    if (item.getMediaSourceType() == LPConstants.MediaSourceType.MainScreenShare
                            || item.getMediaSourceType() == LPConstants.MediaSourceType.Media) {
                        return false;
                    }
                }
            }
        }
        replacedUser = cameraMedia.getUser();
        return true;
    }

    @Override
    public boolean hasAsCameraUser() {
        return asCameraModel != null;
    }

    @Override
    public boolean isReplacedUser() {
        return hasAsCameraUser() && asCameraModel.getUser().canReplaceOtherUser(getLPSDKContext().getCurrentUser());
    }

    @Override
    public IUserModel getReplacedUser() {
        if (hasAsCameraUser() || !TextUtils.isEmpty(getLPSDKContext().getCurrentUser().replaceUserNumber)) {
            return replacedUser;
        } else {
            return null;
        }
    }

    @Override
    public IMediaModel getAsCameraModel() {
        return asCameraModel;
    }

    @Override
    public void sendSpeakInvite(int state) {
        getLPSDKContext().getGlobalVM().sendSpeakInviteRes(state);
    }

    @Override
    public void stopAsCameraUser() {
        if (hasAsCameraUser()) {
            getLPSDKContext().getRoomServer()
                    .requestThrowScreenStop(getLPSDKContext().getCurrentUser().getUserId(),
                            asCameraModel.getUser().getUserId());
            getLPSDKContext().getOnlineUserVM().updateReplacedNumber("");
        }
    }

    @Override
    public boolean getDrawingAuth() {
        return drawingAuthSubject != null
                && drawingAuthSubject.getValue() != null
                && drawingAuthSubject.getValue();
    }

    @Override
    public Observable<Boolean> getPublishSubjectOfDrawingAuth() {
        return drawingAuthSubject;
    }

    @Override
    public Set<String> getStudentsDrawingAuthSet() {
        return studentsDrawingAuthSet;
    }

    @Override
    public LPError requestStudentDrawingAuthChange(boolean isGranted, String user) {
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            return LPError.getNewError(-28);
        }
        LPReRoomStudentAuthModel model = new LPReRoomStudentAuthModel();
        if (isGranted && !studentsDrawingAuthSet.contains(user)) {
            studentsDrawingAuthSet.add(user);
        } else if (!isGranted && studentsDrawingAuthSet.contains(user)) {
            studentsDrawingAuthSet.remove(user);
        } else {
            return LPError.getNewError(-29);
        }
        model.studentsPaintAuth = studentsDrawingAuthSet;
        getLPSDKContext().getRoomServer().requestStudentDrawingAuth(true, model);
        return null;
    }

    @Override
    public void requestSwitchPresenter(String presenterId) {

        if (TextUtils.isEmpty(presenterId)
                || presenterId.equals(this.getPresenter())) {
            return;
        }

        if (getLPSDKContext().getPartnerConfig().isEnableSwitchPresenter == 0) {
            return;
        }

        if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Teacher
                || (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant
                && getLPSDKContext().getPartnerConfig().enableAssistantTurnPresenter
                && getLPSDKContext().isPresenter())) {
            getLPSDKContext().getRoomServer().requestSwitchPresenter(presenterId);
        }
    }

    @Override
    public boolean sendSpeakInviteReq(String userId, boolean isSpeakInviteAllow) {
        IUserModel model = getLPSDKContext().getOnlineUserVM().getUserById(userId);
        if (model != null && isSpeakInviteAllow) {
            LPError error = CommonUtils.getMediaState(getLPSDKContext().getContext(), (LPUserModel) model);
            if (error != null) {
                getLPSDKContext().getRoomErrorListener().onError(error);
            }
        }
        LPSpeakInviteModel speakInviteModel = new LPSpeakInviteModel();
        speakInviteModel.to = userId;
        speakInviteModel.invite = isSpeakInviteAllow ? 1 : 0;
        getLPSDKContext().getRoomServer().sendSpeakInviteReq(speakInviteModel);
        return true;
    }

    @Override
    public Observable<LPSpeakInviteModel> getObservableOfSpeakInvite() {
        return getLPSDKContext().getGlobalVM().getPublishSubjectOfSpeakInvite();
    }

    @Override
    public Observable<LPSpeakInviteConfirmModel> getObservableOfSpeakInviteRes() {
        return getLPSDKContext().getRoomServer().getObservableOfSpeakInviteRes();
    }

    @Override
    public void agreeSpeakApply(String userId) {
        for (LPUserModel model : applyList) {
            if (model.getUserId().equals(userId)) {
                IUserModel userModel = getLPSDKContext().getOnlineUserVM().getUserById(userId);
                if (userModel != null) {
                    LPError error = CommonUtils.getMediaState(getLPSDKContext().getContext(), (LPUserModel) userModel);
                    if (error != null) {
                        getLPSDKContext().getRoomErrorListener().onError(error);
                    }
                }
                getLPSDKContext().getRoomServer().responseStuSpeakApply(model, true);
                break;
            }
        }
    }

    @Override
    public Observable<Boolean> getObservableOfWebrtcMode() {
        return webrtcModeSubject.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public void setWebrtcMode(boolean newWebrtcMode) {
        if (!isSupportMixStreaming()) {
            webrtcModeSubject.setParameter(newWebrtcMode || isSelfOnStage());
        }
    }

    @Override
    public boolean isMixScreenShowOtherUser() {
        return Boolean.TRUE.equals(getLPSDKContext().getGlobalVM().getObservableOfMixScreenChange().getValue());
    }

    @Override
    public void disagreeSpeakApply(String userId) {
        for (LPUserModel model : applyList) {
            if (model.getUserId().equals(userId)) {
                getLPSDKContext().getRoomServer().responseStuSpeakApply(model, false);
                break;
            }
        }
    }


    @Override
    public void closeOtherSpeak(String toUserId) {
        if (TextUtils.isEmpty(toUserId)) {
            return;
        }
        if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(toUserId)) {
            return;
        }
        LPResRoomMediaControlModel model = new LPResRoomMediaControlModel();
        LPMediaModel mediaModel = getPlayerMediaModel(toUserId);
        if (mediaModel == null) {
            return;
        }
        model.user = mediaModel.user;
        model.audio_on = false;
        model.video_on = false;
        model.speak_state = 1;
        getLPSDKContext().getRoomServer().requestMediaRemoteControlTrigger(model);
    }

    @Override
    public void controlRemoteSpeak(String userId, boolean video_on, boolean audio_on) {
        controlRemoteUser(userId, video_on, audio_on);
    }

    @Override
    public boolean controlRemoteUser(String toUserId, boolean video_on, boolean audio_on) {
        boolean canControlTeacher = false;
        if (TextUtils.isEmpty(toUserId)) {
            return canControlTeacher;
        }
        if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(toUserId)) {
            return canControlTeacher;
        }
        IUserModel model = getUserById(toUserId);
        if (model != null) {
            LPError error = CommonUtils.getMediaState(getLPSDKContext().getContext(), (LPUserModel) model, video_on, audio_on);
            if (error != null) {
                if (isReplacedUser() && TextUtils.equals(asCameraModel.getUser().getUserId(), toUserId)) {
                    error.setMessage(getLPSDKContext().getContext().getString(R.string.live_acamera_backstage_cannot_control));
                }
                getLPSDKContext().getRoomErrorListener().onError(error);
            }
        }
        LPResRoomMediaControlModel controlModel = new LPResRoomMediaControlModel();
        controlModel.user = new LPUserModel(toUserId);
        controlModel.audio_on = audio_on;
        controlModel.video_on = video_on;
        controlModel.speak_state = 0;
        getLPSDKContext().getRoomServer().requestMediaRemoteControlTrigger(controlModel);
        return true;
    }

    @Override
    public Observable<IMediaModel> getObservableOfMediaDeny() {
        // Created on first request if a caller subscribes before start; subscribeObservers does
        // not recreate this subject, so such a subscriber keeps receiving.
        if (mediaDenySubject == null) {
            mediaDenySubject = PublishSubject.create();
        }
        return mediaDenySubject;
    }

    @Override
    public Observable<IMediaControlModel> getObservableOfSpeakApplyResResult() {
        if (speakApplyResResultSubject == null) {
            speakApplyResResultSubject = PublishSubject.create();
        }
        return speakApplyResResultSubject;
    }

    @Override
    public Observable<IMediaControlModel> getObservableOfSpeakResponse() {
        if (speakResponseSubject == null) {
            speakResponseSubject = PublishSubject.create();
        }
        return speakResponseSubject;
    }

    @Override
    @Deprecated
    public Observable<IMediaModel> getObservableOfSpeakApplyDeny() {
        if (speakApplyDenySubject == null) {
            speakApplyDenySubject = PublishSubject.create();
        }
        return speakApplyDenySubject;
    }

    @Override
    public Observable<List<IMediaModel>> getObservableOfActiveUsers() {
        return activeUsersSubject.observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> getObservableOfEnableWarmingUpVideo() {
        return getLPSDKContext().getGlobalVM().getObservableOfEnableWarmingUpVideo();
    }

    @Override
    public boolean enableWarmingUpVideo() {
        return getLPSDKContext().getGlobalVM().enableWarmingUpVideo();
    }

    @Override
    public Observable<String> getObservableOfAsCameraUrl(int size) {
        return getLPSDKContext().getWebServer().getRoomEnterUrl(
                getLPSDKContext().getRoomInfo().roomId,
                getLPSDKContext().getRoomToken(),
                getLPSDKContext().getCurrentUser().getNumber(),
                size,
                getLPSDKContext().getCurrentUser().getType().getType()
        ).doOnNext(this::updateReplacedNumberFromUri);
    }


    /**
     * subscribe observers
     */
    public final void subscribeObservers() {
        // All subjects are created anew here; a second call would replace them, leaving
        // subscribers of the old instances without further events.
        activeUsersSubject = PublishSubject.create();
        presenterInSubject = PublishSubject.create();
        speakApplySubject = PublishSubject.create();
        speakApplyDenySubject = PublishSubject.create();
        drawingAuthSubject = ReplaySubject.create();
        mediaPublishSubject = PublishSubject.create();
        mixModeMediaPublishSubject = PublishSubject.create();
        mixModePresenterChangeSubject = PublishSubject.create();
        mySelfMirrorModeSubject = BehaviorSubject.create();
        mirrorModeSubject = BehaviorSubject.create();

        // Media changes go to onMediaChanged on the main thread, except, while broadcasting, media
        // whose user id is the mixed-stream id "-1".
        getLPSDKContext().getMediaVM()
                .getMediaSubject()
                .filter(this::isNotSelfBroadcast)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this)).subscribe(this::onMediaChanged);
        //close remote media when remote user is removed from room
        getLPSDKContext().getRoomServer()
                .getObservableOfActiveUserRemove()
                .filter(this::isRoomNotNewSmallGroup)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::closeActiveUserMedia);
        // The same media stream merged with republish events is forwarded raw, without a
        // main-thread hop, and only while mix mode is on.
        getLPSDKContext().getMediaVM().getMediaSubject()
                .mergeWith(getLPSDKContext().getMediaVM().getRepublishSubject())
                .filter(this::isNotSelfBroadcastMedia)
                .filter(this::isMixModeEnabled)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::pushMixModeMedia);
        // Both publish denies and republish denies are handled on the main thread and end up on
        // mediaDenySubject.
        getLPSDKContext().getRoomServer()
                .getObservableOfMediaPublishDeny()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mediaModel -> handleMediaDeny(mediaModel));

        getLPSDKContext().getRoomServer()
                .getObservableOfMediaRepublishDeny()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleMediaRepublishDeny);

        // User-in and user-out notices reconcile the player's map, the apply list and the active
        // list on the main thread.
        getLPSDKContext().getGlobalVM()
                .getPublishSubjectUserIn()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleUserIn);
        // The active-user snapshot pipeline below replaces activeUserList and the presenter id,
        // then emits the list (or the mixed placeholder) through activeUsersSubject.
        getLPSDKContext().getGlobalVM()
                .getPublishSubjectUserOut()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleUserOut);


        //on active users
        getLPSDKContext().getRoomServer()
                .getObservableOfUserActive()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::applyActiveUserList)
                .doOnNext(activeUserListModel -> setTeacherFromActiveUsers(activeUserListModel))
                .map(this::notifyPresenterIn)
                .map(this::updateActiveMediaList)
                .map(this::updateMixStreamList)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::notifyActiveUsers);


        //on user apply speak
        getLPSDKContext().getRoomServer()
                .getObservableOfStuSpeakApply()
                .map(this::addApplyUser)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(model -> onSpeakApplyPublish(model));

        // The deny removes the student from applyList before forwarding; this stream is not moved
        // to the main thread, which is why applyList is synchronized.
        getLPSDKContext().getRoomServer()
                .getObservableOfStuSpeakApplyDeny()
                .map(this::removeApplyUser)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(model -> onSpeakApplyDeny(model));

        // Speak responses are handled on the emitting thread; onSpeakResponse clears the apply
        // entry and may stop this client's countdown.
        getLPSDKContext().getRoomServer()
                .getObservableOfSpeakApplyRes()
                .map(model -> (IMediaControlModel) model)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onSpeakResponse);

        //on user grant drawing authority
        getLPSDKContext().getRoomServer()
                .getObservableOfStudentDrawingAuth()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::updateStudentDrawingAuth);

        // Presenter changes drive the switch between mixed and individual streams in
        // handlePresenterChange.
        getLPSDKContext().getRoomServer()
                .getObservableOfPresenterChange()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(presenterChangeModel -> handlePresenterChange(presenterChangeModel));

        // The cast lets onSpeakApplyResResult forward the result, but only to teachers and
        // assistants.
        getLPSDKContext().getRoomServer()
                .getObservableOfSpeakApplyResResult()
                .map(model -> (IMediaControlModel) model)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onSpeakApplyResResult);

        // Remote control messages are watched only to end a pending raise-hand countdown when
        // audio is turned on.
        getLPSDKContext().getRoomServer()
                .getObservableOfMediaRemoteControl()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleMediaControl);

        // Only updates carrying a user of type LPUserModel reach updateUserReplaceNumber.
        getLPSDKContext().getRoomServer()
                .getObservableOfUserUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(model -> model.user != null)
                .map(model -> model.user)
                .ofType(LPUserModel.class)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::updateUserReplaceNumber);

        // Single or all-user mirror switches update the mirror sets and, if addressed, this
        // client's own mode.
        getLPSDKContext().getRoomServer()
                .getObservableOfMirrorModeSwitch()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleMirrorMode);

        // A full mirror list replaces the sets wholesale.
        getLPSDKContext().getRoomServer()
                .getObservableOfMirrorModeList()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleMirrorModeList);

        // In NewSmallGroup rooms with auto-grant enabled, each joining student is granted drawing
        // rights by grantDrawingAuthOnJoin.
        getLPSDKContext().getRoomServer()
                .getObservableOfActiveUserAdd()
                .filter(this::isNewSmallGroupRoom)
                .filter(this::isAutoGrantUser)
                .filter(userModel -> userModel.user.getType() == LPConstants.LPUserType.Student)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::grantDrawingAuthOnJoin);

        // In NewSmallGroup rooms with auto-grant enabled, class start grants drawing rights to
        // every active student.
        getLPSDKContext().getRoomServer()
                .getObservableOfClassStart()
                .filter(this::isNewSmallGroupStart)
                .filter(lpReRoomClassStartModel -> isAutoGrantOnClassStart(lpReRoomClassStartModel))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::grantDrawingAuthOnClassStart);

        // Begin events and status reports share one handler, which acts only when the status is
        // true.
        getLPSDKContext().getRoomServer()
                .getObservableOfBroadcastBegin()
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfBroadcastStatus())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onBroadcastBegin);

        // End events act only when the status is false.
        getLPSDKContext().getRoomServer()
                .getObservableOfBroadcastEnd()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onBroadcastEnd);
    }


    /**
     * unsubscribe observers
     */
    public final void unSubscribeObservers() {
        // activeUsersSubject stands for the group created together in subscribeObservers; the
        // lazily created subjects below are checked one by one because they may exist without
        // start.
        if (activeUsersSubject != null) {
            activeUsersSubject.onComplete();
            speakApplySubject.onComplete();
            speakApplyDenySubject.onComplete();
            drawingAuthSubject.onComplete();
            mediaPublishSubject.onComplete();
            mixModeMediaPublishSubject.onComplete();
            mixModePresenterChangeSubject.onComplete();
            presenterInSubject.onComplete();
            mirrorModeSubject.onComplete();
            mySelfMirrorModeSubject.onComplete();
        }
        if (speakResponseSubject != null) {
            speakResponseSubject.onComplete();
        }
        if (mediaDenySubject != null) {
            mediaDenySubject.onComplete();
        }
        if (speakApplyResResultSubject != null) {
            speakApplyResResultSubject.onComplete();
        }
        LPRxUtils.dispose(countDownDisposable);
    }


    /**
     * Marks the first active entry of the removed user as fully closed, with keepAlive off, and
     * routes it through onMediaChanged so updateMediaState drops it from the list and republishes;
     * only that first match is closed.
     */
    private void closeActiveUserMedia(LPResRoomUserInModel item) throws Exception {
        for (IMediaModel model : activeUserList) {
            if (!TextUtils.equals(item.user.userId, model.getUser().getUserId())) {
                continue;
            }
            LPMediaModel mediaModel = null;
            if (model instanceof LPResRoomActiveUserModel) {
                mediaModel = ((LPResRoomActiveUserModel) model).getMediaModel();
            } else {
                mediaModel = (LPMediaModel) model;
            }
            mediaModel.audioOn = false;
            mediaModel.videoOn = false;
            mediaModel.keepAlive = false;
            onMediaChanged(mediaModel);
            break;
        }
    }


    /**
     * Emits the snapshot's presenter id, then swaps the stream item for activeUserList, so later
     * stages work on the list applyActiveUserList just filled.
     */
    private List notifyPresenterIn(LPResRoomActiveUserListModel item) throws Exception {
        if (presenterInSubject != null) {
            presenterInSubject.onNext(item.presenterId);
        }
        return activeUserList;
    }

    /**
     * buildPresenterUserModel always uses the id "-1", so while broadcasting this drops only media
     * whose user id is "-1"; outside broadcasting every item passes.
     */
    private boolean isNotSelfBroadcast(LPMediaModel model) throws Exception {
        if (!getLPSDKContext().isBroadcasting()) {
            return true;
        }

        if (!TextUtils.equals(this.buildPresenterUserModel().userId, model.userId)) {
            return true;
        }
        return false;
    }

    private boolean isNotSelfBroadcastMedia(LPMediaModel lpMediaModel) throws Exception {
        if (!getLPSDKContext().isBroadcasting()) {
            return true;
        }

        if (!TextUtils.equals(this.buildPresenterUserModel().userId, lpMediaModel.userId)) {
            return true;
        }
        return false;
    }

    /**
     * Ignores the media item; the decision rests only on mixModeState being 1.
     */
    private boolean isMixModeEnabled(LPMediaModel model) throws Exception {
        return isMixModeOn();
    }

    private void pushMixModeMedia(LPMediaModel mediaModel) throws Exception {
        mixModeMediaPublishSubject.onNext(mediaModel);
    }

    /**
     * Both branches emit the denied media; the only difference is that a media with a user and an
     * entry in the player's map is first removed from that map.
     */
    private void handleMediaDeny(LPMediaModel mediaModel) throws Exception {
        if ((mediaModel.getUser() != null) && (player.getChmUserMediaModel().containsKey(mediaModel.getMediaId()))) {
            player.getChmUserMediaModel().remove(mediaModel.getMediaId());
            if (mediaDenySubject != null) {
                mediaDenySubject.onNext(mediaModel);
            }
        } else {
            if (mediaDenySubject != null) {
                mediaDenySubject.onNext(mediaModel);
            }
        }
    }

    /**
     * Same as handleMediaDeny but without the user check before removing the player's entry.
     */
    private void handleMediaRepublishDeny(LPMediaModel mediaModel) throws Exception {
        if (player.getChmUserMediaModel().containsKey(mediaModel.getMediaId())) {
            player.getChmUserMediaModel().remove(mediaModel.getMediaId());
            if (mediaDenySubject != null) {
                mediaDenySubject.onNext(mediaModel);
            }
        } else {
            if (mediaDenySubject != null) {
                mediaDenySubject.onNext(mediaModel);
            }
        }
    }

    private void handleUserOut(LPResRoomUserOutModel item) throws Exception {
        // 如果从还没有上过麦的列表里走的，抛出disagree消息
        Iterator<LPUserModel> iterator = applyList.iterator();
        while (iterator.hasNext()) {
            LPUserModel model = iterator.next();
            if (model.getUser().getUserId().equals(item.getSenderUserId())) {
                iterator.remove();
                if (speakResponseSubject != null) {
                    LPResRoomMediaControlModel mediaModel = new LPResRoomMediaControlModel();
                    mediaModel.user = model;
                    mediaModel.speak_state = 1;
                    speakResponseSubject.onNext(mediaModel);
                }
                return;
            }
        }

        // Keys are matched by prefix, and every player entry whose key begins with the leaving
        // user's id and whose media belongs to that user is closed and published off.
        for (Map.Entry<String, LPMediaModel> entry : player.getChmUserMediaModel().entrySet()) {
            // Removing from the ConcurrentHashMap while iterating its entry set is allowed; the
            // iterator is weakly consistent and does not throw.
            if (entry.getKey().startsWith(item.userId)) {
                LPMediaModel mediaModel = entry.getValue();
                if (mediaModel != null && TextUtils.equals(mediaModel.getUser().getUserId(), item.userId)) {
                    player.playAVClose(mediaModel.getUser().getUserId());
                    player.getChmUserMediaModel().remove(entry.getKey());
                    mediaModel.videoOn = false;
                    mediaModel.audioOn = false;
                    mediaModel.keepAlive = false;
                    if (mediaPublishSubject != null) {
                        mediaPublishSubject.onNext(mediaModel);
                    }
                }
            }
        }

        // 替身检测 && 移除active user media
        if (replacedUser != null && !TextUtils.isEmpty(getLPSDKContext().getCurrentUser().replaceUserNumber)
                && TextUtils.equals(item.userId, replacedUser.getUserId())) {
            getLPSDKContext().getGlobalVM().getObservableOfScreenStop().onNext(true);
        }

        // When the as-camera device itself leaves, the replaced camera loses its substitute: local
        // video is detached if this client is the replaced user, otherwise the replaced user's
        // player entry has video turned off and is republished.
        if (asCameraModel != null && TextUtils.equals(item.userId, asCameraModel.getUser().getUserId())) {
            asCameraModel = null;
            if (replacedUser != null) {
                if (TextUtils.equals(getLPSDKContext().getCurrentUser().getNumber(), replacedUser.getNumber())) {
                    getLPSDKContext().getAVManager().getRecorder().detachVideo();
                } else {
                    LPMediaModel mediaModel = player.getChmUserMediaModel().get(replacedUser.getUserId());
                    if (mediaModel != null) {
                        mediaModel.videoOn = false;
                        onMediaChanged(mediaModel);
                    }
                }

                // In a mixed-stream class, the presenter asks the server to show its own picture
                // again in the mixed screen.
                if (isMixStreamClass() && TextUtils.equals(getLPSDKContext().getCurrentUser().getUserId(), presenterId)) {
                    getLPSDKContext().getRoomServer().requestMixScreenChange(
                            getLPSDKContext().getRoomInfo().roomId,
                            getLPSDKContext().getCurrentUser().userId,
                            getLPSDKContext().getCurrentUser().userId,
                            getLPSDKContext().getCurrentUser());
                }
            }
        }
        // Removes every active entry with this user id, extra streams included, since
        // applyActiveUserList gives them the owner's id.
        removeActiveUser(item.userId);
    }

    /**
     * Recomputes the aggregate audio and video flags and updates the WebRTC mode. With mixed
     * streaming, the returned list holds only mixedStreamModel, or nothing if the presenter is
     * absent; e.g. presenter t1 with audio on and a student with video on yields one mixed entry
     * with both flags true. Otherwise mixModeState becomes 0 and the list is returned unchanged.
     */
    private List updateMixStreamList(List list) throws Exception {
        LPLogger.d("wtf", "isMixModeOn:" + isSupportMixStreaming() + ",presenterId:" + presenterId + ",userId:" + getLPSDKContext().getCurrentUser().userId);
        boolean hasAudioOn = hasAudioOn(list);
        boolean hasVideoOn = hasVideoOn(list);
        setWebrtcMode(hasAudioOn || hasVideoOn);

        if (isSupportMixStreaming()) {
            mixModeState = 1;
            mixedStreamModel.setUser(buildPresenterUserModel());
            mixedStreamModel.audioOn = hasAudioOn;
            mixedStreamModel.videoOn = hasVideoOn;
            mixedStreamModel.isMixedStream = true;
            if (presenterActiveUser != null) {
                mixedStreamModel.extMedia = presenterActiveUser.extMedia;
            }

            // The silent write keeps presenter-change subscribers from firing while the global
            // subject points at the mixed user "-1".
            getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameterWithoutNotify(FAKE_MIX_STREAM_USER_ID);

            List tempList = new ArrayList();
            boolean containPresenter = false;
            for (IMediaModel listItem : (List<IMediaModel>) list) {
                if (listItem.getUser().getUserId().equals(presenterId)) {
                    containPresenter = true;
                    break;
                }
            }
            //如果没有老师，则不展示混流画面
            if (containPresenter) {
                tempList.add(mixedStreamModel);
            }
            return tempList;
        } else {
            mixModeState = 0;
        }
        return list;
    }

    /**
     * The first snapshot also starts the warming-up subscriptions, which therefore stay inactive
     * until active users have been received once.
     */
    private void notifyActiveUsers(List currentList) throws Exception {
        activeUsersSubject.onNext(currentList);

        if (!warmingUpSubscribed) {
            warmingUpSubscribed = true;
            subscribeWarmingUp();
        }
    }

    /**
     * Acts for a teacher, or for an assistant while no teacher is known; the grant is keyed by the
     * student's number.
     */
    private void grantDrawingAuthOnJoin(LPResRoomUserInModel userModel) throws Exception {
        if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Teacher
                || (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant
                && getLPSDKContext().getTeacherUser() == null)) {
            requestStudentDrawingAuthChange(true, userModel.getUser().getNumber());
        }
    }

    /**
     * A player entry with the same number but a different user id is taken as that account's
     * earlier session: its stream is closed, removed from the map, and a closed copy with the real
     * media id is published. The handler then returns without touching activeUserList.
     */
    private void handleUserIn(LPResRoomUserInModel item) throws Exception {
        if (player == null) {
            AliYunLogHelper.getInstance().addErrorLog("LPSpeakVM user in player==null");
        }
        for (LPMediaModel mediaModel : player.getChmUserMediaModel().values()) {
            if (item.getUser().getUserId().equals(mediaModel.getUser().getUserId())) {
                continue;
            }
            if (item.getUser().getNumber().equals(mediaModel.getUser().getNumber())) {
                // update old media state to false
                player.playAVClose(mediaModel.getUser().getUserId());
                player.getChmUserMediaModel().remove(mediaModel.getMediaId());
                LPMediaModel lpMediaModel = new LPMediaModel();
                lpMediaModel.user = mediaModel.user;
                lpMediaModel.videoOn = false;
                lpMediaModel.audioOn = false;
                lpMediaModel.keepAlive = false;
                lpMediaModel.mediaId = mediaModel.getRealMediaId();
                mediaModel.audioOn = false;
                mediaModel.videoOn = false;
                if (mediaPublishSubject != null) {
                    mediaPublishSubject.onNext(lpMediaModel);
                }
                return;
            }
        }
        if (activeUserList == null) {
            return;
        }
        // With no older session in the player, active entries carrying the entering user's number
        // are removed.
        Iterator<IMediaModel> iterator = activeUserList.iterator();
        while (iterator.hasNext()) {
            IMediaModel mediaModel = iterator.next();
            if (item.getUser().getNumber().equals(mediaModel.getUser().getNumber())) {
                iterator.remove();
            }
        }
    }

    /**
     * When a remote control turns this client's audio on while the raise-hand countdown runs, the
     * countdown stops and the pending application is withdrawn with a false response.
     */
    private void handleMediaControl(LPResRoomMediaControlModel item) throws Exception {
        if (item.isAudioOn()) {
            if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
                LPRxUtils.dispose(countDownDisposable);
                getLPSDKContext().getRoomServer().responseStuSpeakApply(getLPSDKContext().getCurrentUser(), false);
            }
        }
    }

    @Override
    public void requestSpeakApply(OnSpeakApplyCountDownListener listener) {
        if (getLPSDKContext().getGlobalVM().getForbidRaiseHandStatus()) {
            if (listener != null) {
                listener.onTimeOut();
            }
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-22));
            return;
        }

        if (requestSpeakApply()) {
            int raiseHandTimeout = getLPSDKContext().getPartnerConfig().getRaiseHandTimeout();
            // Ticks every 100 ms from 0 and takes timeout × 10 ticks; with a 5 s timeout that is
            // 50 ticks reporting 0 to 4900 ms against a total of 5000 ms, after which
            // onSpeakApplyTimeout withdraws the request.
            countDownDisposable = Observable.interval(0L, 100L, TimeUnit.MILLISECONDS)
                    .take(raiseHandTimeout * 10L)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        if (listener != null) {
                            listener.onTimeCountDown(aLong.intValue() * 100, raiseHandTimeout * 1000);
                        }
                    }, Throwable::printStackTrace, () -> onSpeakApplyTimeout(listener));
        }
    }

    @Override
    public boolean requestSpeakApply() {
        if (getLPSDKContext().getGlobalVM().getForbidRaiseHandStatus()) {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-22, "已禁止举手"));
            return true;
        }
        getLPSDKContext().getRoomServer().requestStuSpeakApply(getLPSDKContext().getCurrentUser());
        return true;
    }

    @Override
    public void cancelSpeakApply() {
        if (getLPSDKContext().isAudition()) {
            return;
        }
        LPRxUtils.dispose(countDownDisposable);
        getLPSDKContext().getRoomServer().responseStuSpeakApply(getLPSDKContext().getCurrentUser(), false);
    }


    @Override
    public boolean isPresenterUser(IUserModel user) {
        return TextUtils.equals(user.getUserId(), presenterId);
    }

    @Override
    public boolean isSupportMixStreaming() {
        return isMixStreamingForUser(this.presenterId);
    }

    @Override
    public Flowable<String> getObservableOfPresenterChange() {
        return getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().newObservableOfParameterChanged();
    }

    @Override
    public Observable<String> getObservableOfPresenterIn() {
        return presenterInSubject;
    }

    @Override
    public PublishSubject<IUserModel> getObservableOfMixModePresenterChange() {
        return mixModePresenterChangeSubject;
    }

    @Override
    public Observable<BJYRtcCommon.VideoMirrorMode> getObservableOfMySelfMirrorMode() {
        return mySelfMirrorModeSubject;
    }

    @Override
    public Observable<LPMirrorModeModel> getObservableOfMirrorMode() {
        return mirrorModeSubject;
    }

    @Override
    public Set<String> getHorizontalMirrorModeSet() {
        return horizontalMirrorModeSet;
    }

    @Override
    public Set<String> getVerticalMirrorModeSet() {
        return verticalMirrorModeSet;
    }

    @Override
    public boolean isMixModeOn() {
        return mixModeState == 1;
    }

    @Override
    public void setMixModeOn(boolean mixModeOn) {
        LPLogger.d("setMixModeOn:" + mixModeOn);
        if (!isSupportMixStreaming()) {
            return;
        }

        if (mixModeState == (mixModeOn ? 1 : 0)) {
            //no need to change
            return;
        }

        if (mixModeOn) {
            startMixStreamMode();
        } else {
            stopMixStreamMode();
        }
    }

    @Override
    public IMediaModel getMixedStreamingModel() {
        return mixedStreamModel;
    }

    /**
     * Only when warming-up video is enabled: sets the mix state from support, writes the real
     * presenter silently, resets the video index and, if the video is playing, publishes a mixed
     * model with audio, video and the warming-up flag off.
     */
    public void prepareWarmingUp() {
        if (getLPSDKContext().getGlobalVM().enableWarmingUpVideo()) {
            mixModeState = isSupportMixStreaming() ? 1 : 0;
            getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameterWithoutNotify(presenterId);
            getLPSDKContext().getGlobalVM().getLPWarmingUpVideoModel().index = 0;
            if (getLPSDKContext().getGlobalVM().getLPWarmingUpVideoModel().isPlaying) {
                LPResRoomActiveUserModel model = new LPResRoomActiveUserModel();
                model.audioOn = false;
                model.videoOn = false;
                model.isWarmingUpVideo = false;
                model.isMixedStream = true;
                model.setUser(buildPresenterUserModel());
                mediaPublishSubject.onNext(model);
            }
        }
    }

    /**
     * Publishes the mixed media as closed, then republishes every active entry so subscribers show
     * individual streams again, restores the real presenter with notification and turns WebRTC
     * mode on after 1000 ms through the handler.
     */
    public final void stopMixStreamMode() {
        LPLogger.e("stopMixStreamMode");
        mixModeState = 0;
        LPMediaModel mixedMedia = mixedStreamModel.getMediaModel();
        mixedMedia.audioOn = false;
        mixedMedia.videoOn = false;
        mediaPublishSubject.onNext(mixedMedia);

        for (IMediaModel mediaModel : activeUserList) {
            LPLogger.d("notify media publish " + mediaModel.toString());
            mediaPublishSubject.onNext(mediaModel);
        }
        // If the global subject holds a real id rather than the mixed user's id, that id becomes
        // presenterId; otherwise the stored presenterId is kept.
        if (!((String) getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().getParameter()).equals(mixedMedia.getUser().getUserId())) {
            presenterId = getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().getParameter();
        }
        getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameter(presenterId);
        handler.postDelayed(this::enableWebrtcMode, 1000);
    }

    /**
     * Before class start this only marks mix mode on, publishes closed copies of each active entry
     * and turns WebRTC mode off; after class start setPresenterMedia also republishes the mixed
     * model and presenter.
     */
    public final void startMixStreamMode() {
        if (!getLPSDKContext().getGlobalVM().isClassStarted()) {
            mixModeState = 1;
            if (activeUserList != null && !activeUserList.isEmpty()) {
                for (IMediaModel mediaModel : activeUserList) {
                    LPMediaModel model = new LPMediaModel();
                    model.user = (LPUserModel) mediaModel.getUser();
                    model.videoOn = false;
                    model.audioOn = false;
                    model.keepAlive = false;
                    model.mediaId = mediaModel.getRealMediaId();
                    mediaPublishSubject.onNext(model);
                }
            }
            webrtcModeSubject.setParameter(false);
        } else {
            setPresenterMedia(presenterId);
        }
    }

    private void enableWebrtcMode() {
        webrtcModeSubject.setParameter(true);
    }

    /**
     * Picks the first Teacher entry of the snapshot; with none, the context's teacher stays as it
     * was.
     */
    private void setTeacherFromActiveUsers(LPResRoomActiveUserListModel lpResRoomActiveUserListModel) throws Exception {
        for (LPResRoomActiveUserModel userModel : lpResRoomActiveUserListModel.user_list) {
            if (userModel.getType() == LPConstants.LPUserType.Teacher) {
                getLPSDKContext().setTeacherUser(userModel);
                break;
            }
        }
    }

    @Override
    public boolean isMixStreamClass() {
        return getLPSDKContext().getPartnerConfig().pureWebrtcLargeClass == 0 && getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.Multi
                && getLPSDKContext().getRoomInfo().webRTCType != 0;
    }

    /**
     * 是否支持混流播放：学生总是，老师或助教在给定主讲人不是自己时
     *
     * @param userId presenter user id
     * @return true if the current user plays the mixed stream
     */
    public final boolean isMixStreamingForUser(String userId) {
        // Example: in a mixed class, an assistant with id a1 gets true for presenter t1 and false
        // for presenter a1; outside a mixed class the result is false for everyone.
        if (isMixStreamClass()) {
            if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                return true;
            }
            if (!TextUtils.equals(userId, getLPSDKContext().getCurrentUser().userId)) {
                return true;
            }
        }
        return false;
    }

    private void onSpeakApplyDeny(IMediaModel model) throws Exception {
        if (speakApplyDenySubject != null) {
            speakApplyDenySubject.onNext(model);
        }
    }

    @Override
    public void requestMixScreenChange(boolean mixState) {
        getLPSDKContext().getRoomServer().requestMixScreenChange(
                getLPSDKContext().getRoomInfo().roomId,
                presenterId, presenterId,
                getLPSDKContext().getCurrentUser(),
                mixState);
    }

    private void onSpeakApplyResResult(IMediaControlModel model) throws Exception {
        // Students never receive these results; only teachers and assistants get them.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            if (speakApplyResResultSubject != null) {
                speakApplyResResultSubject.onNext(model);
            }
        }
    }

    private boolean isNewSmallGroupStart(LPResRoomClassStartModel model) throws Exception {
        return getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup;
    }

    private boolean isRoomNotNewSmallGroup(LPResRoomUserInModel model) throws Exception {
        return !(getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup);
    }

    @Override
    public boolean isSpeakersFull() {
        if (getLPSDKContext().getPartnerConfig().liveMaxSpeakers == -1) {
            return false;
        }
        return player.getChmUserMediaModel().size() >= getLPSDKContext().getPartnerConfig().liveMaxSpeakers;
    }

    @Override
    public void requestMirrorModeAllSwitch(boolean horizonMirrorMode, boolean verticalMirrorMode) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestMirrorModeAllSwitch(horizonMirrorMode, verticalMirrorMode);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-13, getLPSDKContext().getContext().getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    @Override
    public void requestMirrorModeSwitch(String userId, String userNumber, boolean isHorizonMirrorMode, boolean isVerticalMirrorMode) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestMirrorModeSwitch(userId, userNumber, isHorizonMirrorMode, isVerticalMirrorMode);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-13, getLPSDKContext().getContext().getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * Ignores the user; only the partner config decides.
     */
    private boolean isAutoGrantUser(LPResRoomUserInModel item) throws Exception {
        return getLPSDKContext().getPartnerConfig().autoGrantActiveStudentBrush;
    }

    private boolean isAutoGrantOnClassStart(LPResRoomClassStartModel item) throws Exception {
        return getLPSDKContext().getPartnerConfig().autoGrantActiveStudentBrush;
    }

    /**
     * Called once from notifyActiveUsers; warming-up video events and class end are handled only
     * while warming-up video is enabled.
     */
    public final void subscribeWarmingUp() {
        getLPSDKContext().getGlobalVM().getObservableOfWarmingUpVideo()
                .filter(this::isWarmingUpEnabled)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this)).subscribe(this::onWarmingUpVideo);

        getLPSDKContext().getGlobalVM().getPublishSubjectClassEnd()
                .filter(this::isWarmingUpEnabledOnClassEnd)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this)).subscribe(this::onClassEndWarmingUp);
    }

    /**
     * Acts only on a false status: clears broadcasting, restores the real presenter with
     * notification and recomputes the mix state. Non-presenters with mixed support rebuild the
     * mixed view by stopping and restarting it; others get a closed mixed-user model.
     */
    private void onBroadcastEnd(LPBroadcastModel model) throws Exception {
        if (!model.status) {
            getLPSDKContext().setIsBroadcasting(false);
            getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameter(presenterId);
            mixModeState = isSupportMixStreaming() ? 1 : 0;

            boolean needReset = !TextUtils.equals(getLPSDKContext().getCurrentUser().userId, presenterId) && isSupportMixStreaming();
            if (needReset) {
                stopMixStreamMode();
                startMixStreamMode();
            } else {
                LPResRoomActiveUserModel userModel = new LPResRoomActiveUserModel();
                userModel.audioOn = false;
                userModel.videoOn = false;
                userModel.keepAlive = false;
                userModel.setUser(buildPresenterUserModel());
                mediaPublishSubject.onNext(userModel);
            }
        }
    }

    private boolean isNewSmallGroupRoom(LPResRoomUserInModel item) throws Exception {
        return getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup;
    }

    /**
     * Passes presenterId, so the id check inside isUserOnStage compares the presenter with the
     * current user.
     */
    public final boolean isSelfOnStage() {
        return isUserOnStage(this.presenterId);
    }

    /**
     * Acts for a teacher, or for an assistant while no teacher is known; adds every student number
     * from the online VM to the existing set and sends the whole set.
     */
    private void grantDrawingAuthOnClassStart(LPResRoomClassStartModel model) throws Exception {
        if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Teacher
                || (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant
                && getLPSDKContext().getTeacherUser() == null)) {
            // This local list comes from the online-user view model and shadows the field of the
            // same name.
            List<IUserModel> activeUserList = getLPSDKContext().getOnlineUserVM().getActiveUserList();
            for (IUserModel userModel : activeUserList) {
                if (userModel.getType() == LPConstants.LPUserType.Student) {
                    studentsDrawingAuthSet.add(userModel.getNumber());
                }
            }
            LPReRoomStudentAuthModel lpReRoomStudentAuthModel = new LPReRoomStudentAuthModel();
            lpReRoomStudentAuthModel.studentsPaintAuth = studentsDrawingAuthSet;
            getLPSDKContext().getRoomServer().requestStudentDrawingAuth(true, lpReRoomStudentAuthModel);
        }
    }

    private void onSpeakApplyPublish(IMediaModel model) throws Exception {
        if (speakApplySubject != null) {
            speakApplySubject.onNext(model);
        }
    }

    /**
     * Removes every entry with the id, unlike closeActiveUserMedia which handles only the first.
     */
    public final void removeActiveUser(String userId) {
        Iterator<IMediaModel> iterator = activeUserList.iterator();
        while (iterator.hasNext()) {
            IMediaModel mediaModel = iterator.next();
            if (TextUtils.equals(userId, mediaModel.getUser().getUserId())) {
                iterator.remove();
            }
        }
    }

    public final void publishMediaModel(LPMediaModel mediaModel) {
        updateMediaState(mediaModel, false);
    }

    /**
     * 当前活跃用户及其附加流中是否有音频或视频开启
     *
     * @return true:有人在推流
     */
    public final boolean hasActiveMedia() {
        for (IMediaModel activeUser : activeUserList) {
            if (activeUser.isAudioOn() || activeUser.isVideoOn()) {
                return true;
            }
            // Extra streams attached to an entry are checked as well, so a user whose own flags
            // are off but whose screen share is live still counts.
            if (activeUser.hasExtraStreams()) {
                for (IMediaModel extraStream : activeUser.getExtraStreams()) {
                    if (extraStream.isAudioOn() || extraStream.isVideoOn()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Every switch is forwarded. The current user's mode is recomputed when the switch targets all
     * or this user's number, and emitted only if it changed.
     */
    private void handleMirrorMode(LPMirrorModeModel item) throws Exception {
        mirrorModeSubject.onNext(item);

        if (item.isToAll || getLPSDKContext().getCurrentUser().number.equals(item.userNumber)) {
            BJYRtcCommon.VideoMirrorMode videoMirrorMode = CommonUtils.transfer2MirrorModeEnum(item.horizonMirrorMode == 1, item.verticalMirrorMode == 1);
            if (currentMirrorMode != videoMirrorMode) {
                mySelfMirrorModeSubject.onNext(videoMirrorMode);
            }
            currentMirrorMode = videoMirrorMode;
        }
        // For all users, flag 1 adds every active number plus the current user's, while 0 clears
        // the set; e.g. horizontal 1 with active s1, s2 leaves {s1, s2, me}. A single-user switch
        // just adds or removes that number.
        if (item.isToAll) {
            if (item.horizonMirrorMode == 1) {
                for (IMediaModel model : activeUserList) {
                    horizontalMirrorModeSet.add(model.getUser().getNumber());
                }
                horizontalMirrorModeSet.add(getLPSDKContext().getCurrentUser().getNumber());
            } else {
                horizontalMirrorModeSet.clear();
            }
            if (item.verticalMirrorMode == 1) {
                for (IMediaModel model : activeUserList) {
                    verticalMirrorModeSet.add(model.getUser().getNumber());
                }
                verticalMirrorModeSet.add(getLPSDKContext().getCurrentUser().getNumber());
            } else {
                verticalMirrorModeSet.clear();
            }
        } else {
            if (item.horizonMirrorMode == 1) {
                horizontalMirrorModeSet.add(item.userNumber);
            } else {
                horizontalMirrorModeSet.remove(item.userNumber);
            }
            if (item.verticalMirrorMode == 1) {
                verticalMirrorModeSet.add(item.userNumber);
            } else {
                verticalMirrorModeSet.remove(item.userNumber);
            }
        }
    }

    /**
     * A list replaces its set wholesale, while a null list leaves that set untouched and counts as
     * not mirrored for the current user; e.g. horizontal [u1, me] and vertical null gives
     * horizontal mirroring only.
     */
    private void handleMirrorModeList(LPMirrorModeListModel item) throws Exception {
        boolean horizontal = false;
        boolean vertical = false;
        if (item.horizonUserList != null) {
            for (String number : item.horizonUserList) {
                if (getLPSDKContext().getCurrentUser().number.equals(number)) {
                    horizontal = true;
                    break;
                }
            }
            horizontalMirrorModeSet.clear();
            horizontalMirrorModeSet.addAll(item.horizonUserList);
        }
        if (item.verticalUserList != null) {
            for (String number : item.verticalUserList) {
                if (getLPSDKContext().getCurrentUser().number.equals(number)) {
                    vertical = true;
                    break;
                }
            }
            verticalMirrorModeSet.clear();
            verticalMirrorModeSet.addAll(item.verticalUserList);
        }

        BJYRtcCommon.VideoMirrorMode videoMirrorMode = CommonUtils.transfer2MirrorModeEnum(horizontal, vertical);
        if (currentMirrorMode != videoMirrorMode) {
            mySelfMirrorModeSubject.onNext(videoMirrorMode);
        }
        currentMirrorMode = videoMirrorMode;
    }

    /**
     * Acts only on a true status: marks broadcasting, silently points the presenter subject at
     * "-1" and forces mix mode on. Non-presenters with mixed support rebuild the mixed view;
     * others get a mixed-user model with audio and video on.
     */
    private void onBroadcastBegin(LPBroadcastModel model) throws Exception {
        if (model.status) {
            getLPSDKContext().setIsBroadcasting(true);
            getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameterWithoutNotify(LPSpeakQueueViewModel.FAKE_MIX_STREAM_USER_ID);
            mixModeState = 1;

            boolean needReset = !TextUtils.equals(getLPSDKContext().getCurrentUser().userId, presenterId) && isSupportMixStreaming();
            if (needReset) {
                stopMixStreamMode();
                startMixStreamMode();
            } else {
                LPResRoomActiveUserModel userModel = new LPResRoomActiveUserModel();
                userModel.audioOn = true;
                userModel.videoOn = true;
                userModel.keepAlive = false;
                userModel.setUser(buildPresenterUserModel());
                mediaPublishSubject.onNext(userModel);
            }
        }
    }


    /**
     * Deduplicates by user id, but returns the applicant either way, so a repeated application is
     * still emitted to speakApplySubject.
     */
    private IMediaModel addApplyUser(LPResRoomStuSpeakApplyModel item) throws Exception {
        for (LPUserModel model : applyList) {
            if (model.getUserId().equals(item.from.getUserId())) {
                return item.from;
            }

        }
        applyList.add(item.from);
        return item.from;
    }

    /**
     * Matches with equals rather than by id, unlike addApplyUser; the applicant is returned
     * whether or not it was found, so the deny is emitted in both cases.
     */
    private IMediaModel removeApplyUser(LPResRoomStuSpeakApplyModel item) throws Exception {
        for (LPUserModel model : applyList) {
            if (model.equals(item.from)) {
                applyList.remove(item.from);
                return item.from;
            }
        }
        return item.from;
    }

    private boolean isWarmingUpEnabled(LPWarmingUpVideoModel model) throws Exception {
        return getLPSDKContext().getGlobalVM().enableWarmingUpVideo();
    }

    private boolean isWarmingUpEnabledOnClassEnd(Integer integer) throws Exception {
        return getLPSDKContext().getGlobalVM().enableWarmingUpVideo();
    }

    /**
     * is warming up only: class not started and warming-up video enabled
     *
     * @return true if warming up only
     */
    public final boolean isWarmingUpOnly() {
        return !getLPSDKContext().getGlobalVM().isClassStarted() && getLPSDKContext().getGlobalVM().enableWarmingUpVideo();
    }

    private void onSpeakApplyTimeout(OnSpeakApplyCountDownListener listener) throws Exception {
        cancelSpeakApply();
        if (listener != null) {
            listener.onTimeOut();
        }
    }

    /**
     * Filters the student-facing drawing stream, excluding room and group teachers and assistants.
     */
    private boolean isNotTeacherOrAssistant(Boolean aBoolean) throws Exception {
        return !getLPSDKContext().isTeacherOrAssistant() && !getLPSDKContext().isGroupTeacherOrAssistant();
    }

    /**
     * Replaces the local view with a server snapshot: stores the presenter silently and locally,
     * may start cloud recording, closes and clears every player entry, clears activeUserList and
     * rebuilds both from the snapshot.
     */
    private void applyActiveUserList(LPResRoomActiveUserListModel item) throws Exception {
        getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameterWithoutNotify(item.presenterId);
        presenterId = item.presenterId;

        // Cloud recording is requested automatically only after class start and while the recorded
        // status is 0.
        if (getLPSDKContext().getGlobalVM().isClassStarted() && getLPSDKContext().getGlobalVM().getCloudRecordStatus().status == 0) {
            getLPSDKContext().getGlobalVM().autoRequestCloudRecord();
        }

        if (!player.getChmUserMediaModel().isEmpty()) {
            //close all playing media
            for (LPMediaModel lpMediaModel : player.getChmUserMediaModel().values()) {
                player.playAVClose(lpMediaModel.getUser().getUserId());
            }
            player.getChmUserMediaModel().clear();
        }
        activeUserList.clear();

        for (LPResRoomActiveUserModel activeUserModel : item.user_list) {
            ((LPPlayerBase) player).saveMediaModel(activeUserModel.getMediaModel());

            // An entry with a replace number becomes asCameraModel and is kept out of the active
            // list; with several, the last one wins.
            if (!TextUtils.isEmpty(activeUserModel.getUser().getReplaceNumber())) {
                asCameraModel = activeUserModel;
                continue;
            }
            if (activeUserModel.userId.equals(presenterId)) {
                presenterActiveUser = activeUserModel;
            }

            activeUserList.add(activeUserModel);
            if (activeUserModel.hasExtraStreams()) {
                Iterator<LPResRoomActiveUserModel> iterator = activeUserModel.extMedia.iterator();
                while (iterator.hasNext()) {
                    LPResRoomActiveUserModel extMedia = iterator.next();
                    // Extra streams with neither audio nor video are removed from the owner's
                    // extMedia and never listed.
                    if (!extMedia.videoOn && !extMedia.audioOn) {
                        iterator.remove();
                        continue;
                    }
                    activeUserList.add(extMedia);
                    // The media id is derived from the extra stream's own user id before that
                    // field is overwritten with the owner's id two lines below; swapping the order
                    // would give every extra stream its owner's id.
                    extMedia.mediaId = LPMediaIdUtils.transferMediaId(extMedia.userId);
                    extMedia.number = activeUserModel.number;
                    extMedia.avatar = activeUserModel.avatar;
                    extMedia.name = activeUserModel.name;
                    extMedia.userId = activeUserModel.userId;
                    extMedia.type = activeUserModel.type;
                    extMedia.endType = activeUserModel.endType;
                    ((LPPlayerBase) player).updateMediaModel(extMedia.getMediaModel());

                    //combine multiple video stream to one

                    LPConstants.MediaSourceType mediaSourceType = extMedia.getMediaSourceType();
                    // In Multi rooms, a live media or screen-share stream turns on the owner's
                    // flags, e.g. owner video off with a screen share video on leaves the owner
                    // videoOn true; updateMediaState undoes this when the share closes.
                    if (mediaSourceType == LPConstants.MediaSourceType.Media
                            || mediaSourceType == LPConstants.MediaSourceType.MainScreenShare) {
                        if (getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.Multi) {
                            activeUserModel.videoOn = activeUserModel.videoOn || extMedia.videoOn;
                            activeUserModel.audioOn = activeUserModel.audioOn || extMedia.audioOn;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only before class start: points the presenter subject at "-1" with notification, forces mix
     * mode on and publishes a warming-up mixed model with audio and video on.
     */
    private void onWarmingUpVideo(LPWarmingUpVideoModel model) throws Exception {
        if (!getLPSDKContext().getGlobalVM().isClassStarted()) {
            getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameter(FAKE_MIX_STREAM_USER_ID);
            mixModeState = 1;
            getLPSDKContext().getGlobalVM().getLPWarmingUpVideoModel().index = 0;
            LPResRoomActiveUserModel userModel = new LPResRoomActiveUserModel();
            userModel.audioOn = true;
            userModel.videoOn = true;
            userModel.isWarmingUpVideo = true;
            userModel.isMixedStream = true;
            userModel.setUser(buildPresenterUserModel());
            mediaPublishSubject.onNext(userModel);
        }
    }

    //on class end, publish the warming-up video as mixed stream
    private void onClassEndWarmingUp(Integer integer) throws Exception {
        // Unlike onWarmingUpVideo, this writes the placeholder presenter silently and runs whether
        // or not the class is marked started.
        getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameterWithoutNotify(FAKE_MIX_STREAM_USER_ID);
        mixModeState = 1;
        getLPSDKContext().getGlobalVM().getLPWarmingUpVideoModel().index = 0;
        LPResRoomActiveUserModel userModel = new LPResRoomActiveUserModel();
        userModel.audioOn = true;
        userModel.videoOn = true;
        userModel.isWarmingUpVideo = true;
        userModel.isMixedStream = true;
        userModel.setUser(buildPresenterUserModel());
        mediaPublishSubject.onNext(userModel);
    }

    /**
     * Ends any as-camera session first. The comparisons below use the old presenterId, which is
     * overwritten only at the end.
     */
    private void handlePresenterChange(LPPresenterChangeModel model) throws Exception {
        stopAsCameraUser();
        LPLogger.d("wtf", "isMixModeOn:" + mixModeState + ",presenterId:" + model.presenterId + ",realPresenterId:" + presenterId + ",userId:" + getLPSDKContext().getCurrentUser().userId);

        if (mixModeState == -1 && isMixStreamingForUser(model.presenterId)) {
            //init state
            mixModeState = 1;
        }
        // In a mixed class a non-student reacts to a real presenter change: the old presenter
        // switches to the mixed view if it has no local track and mix is off, and the new
        // presenter leaves mix mode so its own stream shows.
        if (isMixStreamClass() && getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Student
                && !model.presenterId.equals(presenterId)) {
            if (getLPSDKContext().getCurrentUser().getUserId().equals(presenterId)) {
                LPRecorder recorder = getLPSDKContext().getAVManager().getRecorder();
                if (recorder != null && !recorder.isVideoAttached() && !recorder.isAudioAttached() && mixModeState != 1) {
                    setPresenterMedia(model.presenterId);
                }
            }

            if (getLPSDKContext().getCurrentUser().getUserId().equals(model.presenterId) && mixModeState == 1) {
                stopMixStreamMode();
            }
        }
        // While only warming up, the placeholder stays in the presenter subject and nothing else
        // is published.
        if (isWarmingUpOnly()) {
            getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameterWithoutNotify(FAKE_MIX_STREAM_USER_ID);
        } else if (mixModeState == 1) {
            LPUserModel newPresenterUser = buildPresenterUserModel();
            IUserModel userModel = getUserById(model.presenterId);
            if (userModel != null) {
                newPresenterUser.avatar = userModel.getAvatar();
                newPresenterUser.type = userModel.getType();
                newPresenterUser.name = userModel.getName();
            }

            // An empty new presenter closes the mixed model if it was on and announces "" both as
            // presenter and on presenterInSubject.
            if (TextUtils.isEmpty(model.presenterId)) {
                if (mixedStreamModel.videoOn || mixedStreamModel.audioOn) {
                    mixedStreamModel.audioOn = false;
                    mixedStreamModel.videoOn = false;
                    mixedStreamModel.setUser(newPresenterUser);
                    mediaPublishSubject.onNext(mixedStreamModel);
                }

                getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameter("");
                if (presenterInSubject != null) {
                    presenterInSubject.onNext("");
                }
            } else if (TextUtils.isEmpty(presenterId)) {
                mixedStreamModel.setUser(newPresenterUser);
                mixedStreamModel.audioOn = hasAudioOn(activeUserList);
                mixedStreamModel.videoOn = hasVideoOn(activeUserList);
                mediaPublishSubject.onNext(mixedStreamModel);
            }
            getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameterWithoutNotify(
                    model.presenterId
            );
            mixModePresenterChangeSubject.onNext(newPresenterUser);
        } else {
            // Without mix mode the new presenter is written with notification, and an empty one is
            // also announced on presenterInSubject.
            getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameter(model.presenterId);
            if (TextUtils.isEmpty(model.presenterId)) {
                if (presenterInSubject != null) {
                    presenterInSubject.onNext("");
                }
            }
        }

        presenterId = model.presenterId;
    }


    //=============replace user
    private void updateUserReplaceNumber(LPUserModel model) throws Exception {
        IMediaModel iMediaModel = getMediaModelByUserId(model.userId, getSpeakQueueList());
        if (iMediaModel != null) {
            ((LPUserModel) iMediaModel.getUser()).userNumberReplaceMe = model.userNumberReplaceMe;
        }
        IMediaModel iMediaModel1 = getMediaModelByUserId(model.userId, activeUserList);
        if (iMediaModel1 != null) {
            ((LPUserModel) iMediaModel1.getUser()).userNumberReplaceMe = model.userNumberReplaceMe;
        }
    }

    /**
     * Looks up by the raw user id as key, so only an entry stored under exactly that key is found.
     */
    public final LPMediaModel getPlayerMediaModel(String userId) {
        if (player.getChmUserMediaModel().containsKey(userId)) {
            return player.getChmUserMediaModel().get(userId);
        }
        return null;
    }

    /**
     * Returns the first match; since an owner is added before its extra streams, an id shared by
     * both returns the owner's entry.
     */
    public final IMediaModel getMediaModelByUserId(String userId, List<IMediaModel> mediaModelList) {
        for (IMediaModel model : mediaModelList) {
            if (TextUtils.equals(model.getUser().getUserId(), userId)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Removes the first matching applicant, breaking at once so the for-each does not continue
     * over the modified list, then emits the response and stops the countdown if it concerns this
     * client.
     */
    private void onSpeakResponse(IMediaControlModel model) throws Exception {
        for (LPUserModel next : applyList) {
            if (next.getUserId().equals(model.getUser().getUserId())) {
                applyList.remove(next);
                break;
            }
        }

        if (speakResponseSubject != null) {
            speakResponseSubject.onNext(model);
        }

        if (getLPSDKContext().getCurrentUser().getUserId().equals(model.getUser().getUserId())) {
            LPRxUtils.dispose(countDownDisposable);
        }
    }

    /**
     * False for an empty list.
     */
    public final boolean hasVideoOn(List<IMediaModel> list) {
        for (IMediaModel mediaModel : list) {
            if (mediaModel.isVideoOn()) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasAudioOn(List<IMediaModel> list) {
        for (IMediaModel mediaModel : list) {
            if (mediaModel.isAudioOn()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the whole set, leaving it empty when the server sends none, then emits whether the
     * current user's number is included; e.g. {"s1","s2"} with current number s2 emits true.
     */
    private void updateStudentDrawingAuth(LPReRoomStudentAuthModel model) throws Exception {
        studentsDrawingAuthSet.clear();
        if (model.studentsPaintAuth != null) {
            studentsDrawingAuthSet.addAll(model.studentsPaintAuth);
        }
        drawingAuthSubject.onNext(studentsDrawingAuthSet.contains(getLPSDKContext().getCurrentUser().getNumber()));
    }

    /**
     * Checks the speak queue first, then the online-user VM; may return null.
     */
    public final IUserModel getUserById(String userId) {
        for (IMediaModel mediaModel : getSpeakQueueList()) {
            if (mediaModel.getUser().getUserId().equals(userId)) {
                return mediaModel.getUser();
            }
        }
        return getLPSDKContext().getOnlineUserVM().getUserById(userId);
    }

    /**
     * The parameter shadows the presenterId field. Publishes each active entry as closed, then,
     * outside warming-up-only, publishes the mixed model with flags forced on while broadcasting;
     * finally the presenter subject names the mixed user and WebRTC mode follows isUserOnStage.
     */
    public final void setPresenterMedia(String presenterId) {
        mixModeState = 1;
        //publish every active media as closed
        for (IMediaModel activeUser : activeUserList) {
            LPMediaModel model = new LPMediaModel();
            model.user = (LPUserModel) activeUser.getUser();
            model.videoOn = false;
            model.audioOn = false;
            model.keepAlive = false;
            model.mediaId = activeUser.getRealMediaId();
            mediaPublishSubject.onNext(model);
        }

        IUserModel userModel = getUserById(presenterId);
        if (userModel != null && !isWarmingUpOnly()) {
            mixedStreamModel.audioOn = getLPSDKContext().isBroadcasting() || hasAudioOn(activeUserList);
            mixedStreamModel.videoOn = getLPSDKContext().isBroadcasting() || hasVideoOn(activeUserList);
            LPUserModel newPresenterUser = buildPresenterUserModel();
            newPresenterUser.avatar = userModel.getAvatar();
            newPresenterUser.type = userModel.getType();
            newPresenterUser.name = userModel.getName();
            mixedStreamModel.setUser(newPresenterUser);
            mediaPublishSubject.onNext(mixedStreamModel);
        }
        getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameter(mixedStreamModel.getUser().getUserId());
        boolean publish = isUserOnStage(presenterId);
        webrtcModeSubject.setParameter(publish);
    }

    @Override
    public Observable<IMediaModel> getObservableOfSpeakApply() {
        // Created here only when requested before subscribeObservers has run.
        if (speakApplySubject == null) {
            speakApplySubject = PublishSubject.create();
        }
        return speakApplySubject;
    }

    @Override
    public PublishSubject<IMediaModel> getObservableOfMediaPublish() {
        return mediaPublishSubject;
    }

    @Override
    public PublishSubject<IMediaModel> getObservableOfMixModeMediaPublish() {
        return mixModeMediaPublishSubject;
    }

    @Override
    public void stopPublish() {
        if (isSupportMixStreaming()) {
            setMixModeOn(true);
        } else if (!hasActiveMedia()) {
            webrtcModeSubject.setParameter(false);
        }
    }

    @Override
    public Observable<Boolean> getObservableOfMixScreenShowOtherUser() {
        return getLPSDKContext().getGlobalVM().getObservableOfMixScreenChange();
    }

    @Override
    public Observable<Boolean> getPublishSubjectOfStudentDrawingAuth() {
        // Replays the grant history but hides it from teachers and assistants.
        return drawingAuthSubject.filter(this::isNotTeacherOrAssistant);
    }

    @Override
    public Observable<Boolean> getObservableOfStopAsCamera() {
        return getLPSDKContext().getGlobalVM().getObservableOfScreenStop();
    }


    @Override
    public Observable<IMediaControlModel> getObservableOfMediaControlDeny() {
        // Requires the recorder to be an LPRecorderImpl, or the cast throws ClassCastException.
        return ((LPRecorderImpl) getLPSDKContext().getAVManager().getRecorder())
                .getMediaControlDenySubject().map(model -> model);
    }

    /**
     * Under WebRTC, media with a replace number goes to setAsCameraMedia, and the main camera of a
     * user the as-camera device replaces takes its video flag from that device; everything else is
     * published as is.
     */
    public final void onMediaChanged(LPMediaModel model) {
        if (getLPSDKContext().getAVManager().isUseWebRTC()) {
            if (!TextUtils.isEmpty(model.user.replaceUserNumber)) {
                setAsCameraMedia(model);
                return;
            }

            if (hasAsCameraUser() && asCameraModel.getUser().canReplaceOtherUser(model.user)
                    && model.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera) {
                model.videoOn = asCameraModel.isVideoOn();
                publishMediaModel(model);
                return;
            }
        }

        publishMediaModel(model);
    }

    public final void updateMediaState(LPMediaModel model, boolean isReplaced) {
        //video and audio state of the active media list before the update
        boolean oldVideoOn = hasVideoOn(activeUserList);
        boolean oldAudioOn = hasAudioOn(activeUserList);
        boolean exist = false;
        int count = activeUserList.size();
        // A fully closed screen share or media stream makes its owner's main camera entry reload
        // its flags from the player's map, or turn off if absent, undoing flags
        // applyActiveUserList may have merged from that stream.
        if (!model.videoOn && !model.audioOn) {
            if (model.getMediaSourceType() == LPConstants.MediaSourceType.Media || model.getMediaSourceType() == LPConstants.MediaSourceType.MainScreenShare) {
                //is video player
                for (IMediaModel model1 : activeUserList) {
                    if (model1.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera) {
                        if (TextUtils.equals(model1.getUser().getUserId(), model.userId)) {
                            ConcurrentHashMap<String, LPMediaModel> chmUserVideoPlayState = player.getChmUserMediaModel();
                            LPMediaModel state = null;
                            if (chmUserVideoPlayState != null) {
                                state = chmUserVideoPlayState.get(model1.getUser().getUserId());
                            }
                            if (state != null) {
                                if (model1 instanceof LPResRoomActiveUserModel) {
                                    ((LPResRoomActiveUserModel) model1).videoOn = state.videoOn;
                                    ((LPResRoomActiveUserModel) model1).audioOn = state.audioOn;
                                } else if (model1 instanceof LPMediaModel) {
                                    ((LPMediaModel) model1).videoOn = state.videoOn;
                                    ((LPMediaModel) model1).audioOn = state.audioOn;
                                }
                            } else {
                                if (model1 instanceof LPResRoomActiveUserModel) {
                                    ((LPResRoomActiveUserModel) model1).videoOn = false;
                                    ((LPResRoomActiveUserModel) model1).audioOn = false;
                                } else if (model1 instanceof LPMediaModel) {
                                    ((LPMediaModel) model1).videoOn = false;
                                    ((LPMediaModel) model1).audioOn = false;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Iterates to the size taken before any change; the break right after a remove keeps the
        // shifted index from being used.
        for (int i = 0; i < count; i++) {
            IMediaModel activeUser = activeUserList.get(i);
            if (activeUser.getMediaId().equals(model.getMediaId())) {
                exist = true;
                if (activeUser instanceof LPResRoomActiveUserModel) {
                    ((LPResRoomActiveUserModel) activeUser).videoOn = model.videoOn;
                    ((LPResRoomActiveUserModel) activeUser).audioOn = model.audioOn;
                } else if (activeUser instanceof LPMediaModel) {
                    ((LPMediaModel) activeUser).videoOn = model.videoOn;
                    ((LPMediaModel) activeUser).audioOn = model.audioOn;
                }
                // A fully closed media without keepAlive leaves the list, except the presenter's
                // main camera, which stays even when closed.
                if (!model.videoOn && !model.audioOn && !model.keepAlive && (!TextUtils.equals(model.user.userId, this.presenterId) || model.getMediaSourceType() != LPConstants.MediaSourceType.MainCamera)) {
                    activeUserList.remove(i);
                }
                break;
            }
        }

        // A media not yet listed is appended even if it is closed.
        if (!exist) {
            //if currently not exist, add to list
            activeUserList.add(model);
        }

        boolean newVideoOn = hasVideoOn(activeUserList);
        boolean newAudioOn = hasAudioOn(activeUserList);
        // WebRTC mode stays on while any active media is live or the local recorder is publishing.
        setWebrtcMode(newVideoOn || newAudioOn || getLPSDKContext().getAVManager().getRecorder().isPublishing());

        // The first media update settles the undecided state to mix mode on when mixed streaming
        // is supported.
        if (mixModeState == -1 && isSupportMixStreaming()) {
            mixModeState = 1;
        }

        // buildPresenterUserModel uses id "-1", so while broadcasting any media from a real user
        // switches mix mode off and is published individually.
        if (getLPSDKContext().isBroadcasting() && !TextUtils.equals(model.userId, this.buildPresenterUserModel().userId)) {
            mixModeState = 0;
        }

        if (mediaPublishSubject == null) {
            return;
        }

        // In mix mode the mixed model is republished only for a video-fit user, a replaced camera
        // or a change in the aggregate flags, e.g. the first video turning on; never while only
        // warming up.
        if (mixModeState == 1) {
            mixedStreamModel.audioOn = newAudioOn;
            mixedStreamModel.videoOn = newVideoOn;
            boolean videoFit = false;
            if (model.getUser() instanceof LPUserModel && ((LPUserModel) model.getUser()).videoFit == 1) {
                videoFit = true;
            }
            if (videoFit || isReplaced || (oldVideoOn != newVideoOn || oldAudioOn != newAudioOn)) {
                mixedStreamModel.setUser(buildPresenterUserModel());
                if (videoFit) {
                    mixedStreamModel.getUser().videoFit = ((LPUserModel) model.getUser()).videoFit;
                }
                if (!isWarmingUpOnly()) {
                    mediaPublishSubject.onNext(mixedStreamModel);
                }
            }
        } else {
            mediaPublishSubject.onNext(model);
        }

    }

    /**
     * If the as-camera device substitutes the current user, local video is switched over and the
     * mixed screen pointed at the device. Otherwise the replaced user's main camera takes the
     * device's video flag and goes through updateMediaState with isReplaced true, which forces a
     * mixed republish.
     */
    public final void setAsCameraMedia(LPMediaModel model) {
        LPUserModel currentUser = getLPSDKContext().getCurrentUser();
        if (model.user.canReplaceOtherUser(currentUser)) {
            LPRecorder recorder = getLPSDKContext().getAVManager().getRecorder();
            if (model.isVideoOn()) {
                // Detaches the local camera only when no earlier as-camera session exists and
                // video is attached, before attaching again for the substitute.
                if (asCameraModel == null && recorder.isVideoAttached()) {
                    recorder.detachVideo();
                }
                if (isMixStreamClass()) {
                    getLPSDKContext().getRoomServer().requestMixScreenChange(
                            getLPSDKContext().getRoomInfo().roomId,
                            model.user.userId,
                            model.user.userId,
                            getLPSDKContext().getCurrentUser());
                }

                asCameraModel = model;
                replacedUser = currentUser;
                recorder.attachVideo();
            } else {
                asCameraModel = model;
                replacedUser = currentUser;
                recorder.detachVideo();
            }
        } else {
            IMediaModel cameraMedia = findCameraMediaForUser(activeUserList, model.getUser());
            if (cameraMedia == null) {
                return;
            }

            replacedUser = cameraMedia.getUser();
            asCameraModel = model;
            if (model.videoOn) {
                if (cameraMedia instanceof LPResRoomActiveUserModel) {
                    ((LPResRoomActiveUserModel) cameraMedia).videoOn = true;
                }
                if (cameraMedia instanceof LPMediaModel) {
                    ((LPMediaModel) cameraMedia).videoOn = true;
                }
            } else {
                // Mirrors updateActiveMediaList: outside NewSmallGroup rooms, a live screen share
                // or media stream of the same number keeps the camera's video flag on.
                boolean allowShow = true;
                if (getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
                    for (IMediaModel item : getSpeakQueueList()) {
                        if (TextUtils.equals(cameraMedia.getUser().getNumber(), item.getUser().getNumber())) {
                            if (item.getMediaSourceType() == LPConstants.MediaSourceType.MainScreenShare
                                    || item.getMediaSourceType() == LPConstants.MediaSourceType.Media) {
                                allowShow = false;
                                break;
                            }
                        }
                    }
                }
                if (allowShow) {
                    if (cameraMedia instanceof LPResRoomActiveUserModel) {
                        ((LPResRoomActiveUserModel) cameraMedia).videoOn = false;
                    }
                    if (cameraMedia instanceof LPMediaModel) {
                        ((LPMediaModel) cameraMedia).videoOn = false;
                    }
                }
            }
            LPMediaModel mediaModel = null;
            if (cameraMedia instanceof LPResRoomActiveUserModel) {
                mediaModel = ((LPResRoomActiveUserModel) cameraMedia).getMediaModel();
            } else {
                mediaModel = (LPMediaModel) cameraMedia;
            }
            updateMediaState(mediaModel, true);
        }
    }

    @Nullable
    public final IMediaModel findCameraMediaForUser(List<IMediaModel> data, IUserModel user) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        for (IMediaModel media : data) {
            if (user.canReplaceOtherUser(media.getUser())
                    && media.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera) {
                return media;
            }
        }
        return null;
    }

    /**
     * Builds a new model each call with id and number "-1"; display fields come from the context's
     * presenter or, when that is absent and the global presenter is the placeholder, from
     * getUserById(presenterId), and stay unset if neither is found.
     */
    public final LPUserModel buildPresenterUserModel() {
        LPUserModel presenter = new LPUserModel();
        presenter.userId = FAKE_MIX_STREAM_USER_ID;
        presenter.number = FAKE_MIX_STREAM_USER_ID;
        IUserModel presenterUser = getLPSDKContext().getPresenterUser();
        if (presenterUser == null && FAKE_MIX_STREAM_USER_ID.equals(getPresenter())) {
            presenterUser = getUserById(presenterId);
        }
        if (presenterUser != null) {
            presenter.avatar = presenterUser.getAvatar();
            presenter.name = presenterUser.getName();
            presenter.type = presenterUser.getType();
            presenter.endType = presenterUser.getEndType();
            if (presenterUser instanceof LPUserModel) {
                presenter.cameraCover = ((LPUserModel) presenterUser).cameraCover;
            }
        }
        return presenter;
    }
}
