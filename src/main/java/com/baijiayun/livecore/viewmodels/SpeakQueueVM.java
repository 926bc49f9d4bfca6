/*
 * Declares the speaker-side contract of a room client. It covers apply and invite flows, presenter
 * switching, remote media control, drawing auth, mirror and mix-stream modes, and the external
 * camera user. Synchronous getters expose current lists, sets and flags. Observable, Flowable and
 * PublishSubject getters deliver changes. Several actions exist both as a void call and as a
 * variant that returns a boolean or an Observable, so callers pick the form whose result they
 * need.
 */
package com.baijiayun.livecore.viewmodels;

import androidx.annotation.Nullable;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.listener.OnSpeakApplyCountDownListener;
import com.baijiayun.livecore.models.LPMirrorModeModel;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.imodels.IMediaControlModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Set;

/**
 * Speakers of a room: speak applies and invites, the presenter, active media, mix-stream and
 * mirror modes, drawing auth and the external camera user.
 */
public interface SpeakQueueVM {

    void start();

    List<IMediaModel> getSpeakQueueList();

    List<IMediaModel> getActiveUserList();

    List<IUserModel> getApplyList();

    /**
     * May return null, so check before comparing it with a user id. isPresenterUser takes a whole
     * IUserModel instead.
     */
    @Nullable
    String getPresenter();

    boolean isCloseOldPresenterMedia();

    Observable<IMediaControlModel> getObservableOfMediaControl();

    void requestActiveUsers();

    boolean enableAttachPhoneCamera();

    boolean enableAsCamera();

    boolean hasAsCameraUser();

    boolean isReplacedUser();

    IUserModel getReplacedUser();

    IMediaModel getAsCameraModel();

    void sendSpeakInvite(int state);

    void stopAsCameraUser();

    boolean getDrawingAuth();

    Observable<Boolean> getPublishSubjectOfDrawingAuth();

    /**
     * Holds user identifiers as plain Strings. requestStudentDrawingAuthChange takes one such
     * String per call plus the grant flag, and returns an LPError.
     */
    Set<String> getStudentsDrawingAuthSet();

    LPError requestStudentDrawingAuthChange(boolean isGranted, String user);

    void requestSwitchPresenter(String presenterId);

    /**
     * Unlike sendSpeakInvite(int), which returns nothing, this variant addresses one user and
     * returns a boolean.
     */
    boolean sendSpeakInviteReq(String userId, boolean isSpeakInviteAllow);

    Observable<LPSpeakInviteModel> getObservableOfSpeakInvite();

    Observable<LPSpeakInviteConfirmModel> getObservableOfSpeakInviteRes();

    void agreeSpeakApply(String userId);

    Observable<Boolean> getObservableOfWebrtcMode();

    void setWebrtcMode(boolean newWebrtcMode);

    boolean isMixScreenShowOtherUser();

    void disagreeSpeakApply(String userId);

    void closeOtherSpeak(String toUserId);

    /**
     * Same flags as controlRemoteUser below, but this form returns nothing, while
     * controlRemoteUser returns a boolean.
     */
    void controlRemoteSpeak(String userId, boolean video_on, boolean audio_on);

    boolean controlRemoteUser(String toUserId, boolean video_on, boolean audio_on);

    Observable<IMediaModel> getObservableOfMediaDeny();

    Observable<IMediaControlModel> getObservableOfSpeakApplyResResult();

    Observable<IMediaControlModel> getObservableOfSpeakResponse();

    @Deprecated
    Observable<IMediaModel> getObservableOfSpeakApplyDeny();

    Observable<List<IMediaModel>> getObservableOfActiveUsers();

    Observable<Boolean> getObservableOfEnableWarmingUpVideo();

    boolean enableWarmingUpVideo();

    Observable<String> getObservableOfAsCameraUrl(int size);

    /**
     * Two overloads: this one takes a countdown listener and returns nothing, while the
     * no-argument form returns a boolean.
     */
    void requestSpeakApply(OnSpeakApplyCountDownListener listener);

    boolean requestSpeakApply();

    void cancelSpeakApply();

    boolean isPresenterUser(IUserModel user);

    boolean isSupportMixStreaming();

    /**
     * The only Flowable here; every other event getter is an Observable or a PublishSubject, so
     * backpressure handling differs for this stream.
     */
    Flowable<String> getObservableOfPresenterChange();

    Observable<String> getObservableOfPresenterIn();

    /**
     * A PublishSubject is also an Observer, so a caller holding it can push values as well as
     * subscribe. Late subscribers miss earlier values.
     */
    PublishSubject<IUserModel> getObservableOfMixModePresenterChange();

    Observable<BJYRtcCommon.VideoMirrorMode> getObservableOfMySelfMirrorMode();

    Observable<LPMirrorModeModel> getObservableOfMirrorMode();

    /**
     * Entries are Strings. requestMirrorModeSwitch takes both a user id and a user number, so
     * check which one a set holds before looking it up.
     */
    Set<String> getHorizontalMirrorModeSet();

    Set<String> getVerticalMirrorModeSet();

    boolean isMixModeOn();

    void setMixModeOn(boolean mixModeOn);

    IMediaModel getMixedStreamingModel();

    boolean isMixStreamClass();

    void requestMixScreenChange(boolean mixState);

    boolean isSpeakersFull();

    void requestMirrorModeAllSwitch(boolean horizonMirrorMode, boolean verticalMirrorMode);

    void requestMirrorModeSwitch(String userId, String userNumber, boolean isHorizonMirrorMode, boolean isVerticalMirrorMode);

    Observable<IMediaModel> getObservableOfSpeakApply();

    /**
     * Exposed as PublishSubject like the mix-mode variant below, with the same push-and-subscribe
     * access.
     */
    PublishSubject<IMediaModel> getObservableOfMediaPublish();

    PublishSubject<IMediaModel> getObservableOfMixModeMediaPublish();

    void stopPublish();

    Observable<Boolean> getObservableOfMixScreenShowOtherUser();

    Observable<Boolean> getPublishSubjectOfStudentDrawingAuth();

    Observable<Boolean> getObservableOfStopAsCamera();

    Observable<IMediaControlModel> getObservableOfMediaControlDeny();

    void destroy();
}
