/*
 * Declares the room server as two halves. Getters expose incoming signals as RxJava streams, and
 * void request, response and send methods push signals out. No sending method returns a value, so
 * a reply can only reach the caller on a stream whose model type matches it. For example,
 * requestUserMore pairs with LPResRoomUserMoreModel on getObservableOfUserMore. Many drawing,
 * page, document, media, user in/out, homework and broadcast streams are Flowable and so support
 * backpressure; most others are plain Observable. Two getters hand out subjects themselves, so
 * callers can push values as well as read them.
 */
package com.baijiayun.livecore.network;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRankModel;
import com.baijiayun.livecore.models.LPAttentionAlertModel;
import com.baijiayun.livecore.models.LPAttentionEndModel;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPBroadcastModel;
import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPGroupAwardModel;
import com.baijiayun.livecore.models.LPGroupInfoAwardModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPLotteryResultModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPMediaPublishReqModel;
import com.baijiayun.livecore.models.LPMirrorModeListModel;
import com.baijiayun.livecore.models.LPMirrorModeModel;
import com.baijiayun.livecore.models.LPPKStatusModel;
import com.baijiayun.livecore.models.LPPresenterChangeModel;
import com.baijiayun.livecore.models.LPQuestionForbidResModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel;
import com.baijiayun.livecore.models.LPQuestionPullReqModel;
import com.baijiayun.livecore.models.LPQuestionPullResModel;
import com.baijiayun.livecore.models.LPQuestionSendModel;
import com.baijiayun.livecore.models.LPQuizModel;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPRoomForbidAllModel;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPSurveyAnswerModel;
import com.baijiayun.livecore.models.LPTurntableModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPVoteUserModel;
import com.baijiayun.livecore.models.checksupport.LPResCheckSupportModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPReqHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAddModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkDelModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.responsedebug.LPDebugLogInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataLinkInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataRuntimeInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomAnswerSendModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomStudentAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPReqBdsRepaintModel;
import com.baijiayun.livecore.models.roomresponse.LPResBdsRepaintModel;
import com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomActiveUserListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserListMOdel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassSwitchModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupMemberModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaPublishResModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaSubscribeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaSubscribeResModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPreviousSurveyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomReloadModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomStuSpeakApplyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomStudentPPTAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomSurveyReceiveModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomSurveyStatisticWrapModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserMoreModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserStateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomVideoResolutionChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomDocPageModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatAllModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomRollCallModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The room server's side of a live room: the streams of the room's signals and the requests that
 * send them. RoomSocketServer is its websocket implementation.
 */
public interface RoomServer {
    /**
     * Blocking uses four streams with distinct models: one blocked user, the whole list, a single
     * release as raw LPJsonModel, and a release of everyone as a bare LPResRoomModel with no
     * fields of its own.
     */
    Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser();

    Observable<LPResRoomBlockedUserListMOdel> getObservableOfBlockedUserList();

    Observable<LPJsonModel> getObservableOfBlockedUserFree();

    Observable<LPResRoomModel> getObservableOfBlockedUserFreeAll();

    /**
     * Flowable lets a subscriber that falls behind during fast drawing signal how much it can
     * take. What happens to surplus items depends on the backpressure strategy the implementation
     * picks.
     */
    Flowable<LPResRoomPageChangeModel> getObservableOfPageChange();

    /**
     * Page add and page delete share LPRoomDocPageModel, so a subscriber can tell them apart only
     * by the stream that delivered the item, not by the payload.
     */
    Flowable<LPRoomDocPageModel> getObservableOfPageAdd();

    Flowable<LPRoomDocPageModel> getObservableOfPageDel();

    /**
     * Add, append and laser share LPResRoomShapeSingleModel, so here too the stream, not the
     * payload, tells which kind of shape event arrived.
     */
    Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAdd();

    Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAppend();

    Flowable<LPResRoomShapeDelModel> getObservableOfShapeDel();

    /**
     * Update and getObservableOfShapeAll both carry LPResRoomShapeMultipleModel, so one handler
     * can apply either. The first is a Flowable and the second an Observable.
     */
    Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate();

    Observable<LPResRoomShapeMultipleModel> getObservableOfShapeAll();

    Flowable<LPResRoomShapeSingleModel> getObservableOfShapeLaser();

    /**
     * Document add, delete and update are Flowable, while the full list is an Observable.
     * requestDocUpdate sends the same LPResRoomDocUpdateModel type this stream delivers, so a
     * received update can be edited and sent back.
     */
    Flowable<LPResRoomDocAddModel> getObservableOfDocAdd();

    Flowable<LPResRoomDocDelModel> getObservableOfDocDel();

    Flowable<LPResRoomDocUpdateModel> getObservableOfDocUpdate();

    Observable<LPResRoomDocAllModel> getObservableOfDocAll();

    /**
     * Publish, republish, their ext and mix forms, and every denial all carry LPMediaModel. Only
     * the stream an item comes on separates a granted publish from a denied one.
     */
    Flowable<LPMediaModel> getObservableOfMedia();

    Observable<LPMediaModel> getObservableOfMediaPublishDeny();

    Flowable<LPMediaModel> getObservableOfMediaRepublish();

    Observable<LPMediaModel> getObservableOfMediaRepublishDeny();

    Flowable<LPMediaModel> getObservableOfMediaExt();

    Observable<LPMediaModel> getObservableOfMediaPublishExtDeny();

    Flowable<LPMediaModel> getObservableOfMediaRepublishExt();

    Observable<LPMediaModel> getObservableOfMediaPublishMix();

    Observable<LPMediaModel> getObservableOfMediaRepublishExtDeny();

    /**
     * Publish and subscribe replies have their own result models, unlike the LPMediaModel streams
     * above.
     */
    Observable<LPResRoomMediaPublishResModel> getObservableOfMediaPublishRes();

    Observable<LPResRoomMediaSubscribeResModel> getObservableOfMediaSubscribe();

    /**
     * Remote control and its denial share LPResRoomMediaControlModel.
     * requestMediaRemoteControlTrigger takes that type too, so a received control model can be
     * passed straight back.
     */
    Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControl();

    Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControlDeny();

    Observable<LPRandomSelectValueModel> getObservableOfRandomSelect();

    /**
     * A hand raise and its denial share one model. responseStuSpeakApply answers with the user and
     * a confirm flag.
     */
    Observable<LPResRoomStuSpeakApplyModel> getObservableOfStuSpeakApply();

    Observable<LPResRoomStuSpeakApplyModel> getObservableOfStuSpeakApplyDeny();

    Observable<LPSpeakInviteModel> getObservableOfSpeakInvite();

    Observable<LPSpeakInviteConfirmModel> getObservableOfSpeakInviteRes();

    Observable<LPQuestionSendModel> getObservableOfQuestionSendRes();

    /**
     * Speak-apply results use LPResRoomMediaControlModel, the same type as remote control, but on
     * two separate streams.
     */
    Observable<LPResRoomMediaControlModel> getObservableOfSpeakApplyRes();

    Observable<LPResRoomMediaControlModel> getObservableOfSpeakApplyResResult();

    /**
     * Question pulls are described by the LPQuestionPullReqModel that requestQuestionPullReq
     * sends, and answered with LPQuestionPullResModel here.
     */
    Observable<LPQuestionPullResModel> getObservableOfQuestionPullRes();

    Observable<LPQuestionPubModel> getObservableOfQuestionPub();

    Observable<LPQuestionForbidResModel> getObservableOfQuestionForbidRes();

    /**
     * Answer start and update both carry LPAnswerModel, the type requestAnswerStart sends. The
     * pull reply is left as raw LPJsonModel for the subscriber to parse.
     */
    Observable<LPAnswerModel> getObservableOfAnswerStart();

    Observable<LPAnswerEndModel> getObservableOfAnswerEnd();

    Observable<LPAnswerModel> getObservableOfAnswerUpdate();

    Observable<LPJsonModel> getObservableOfAnswerPullRes();

    Observable<LPAnswerRankModel> getObservableOfAnswerRankRes();

    /**
     * A whole active-user list comes as LPResRoomActiveUserListModel. Each add, add-deny and
     * remove comes as a single LPResRoomUserInModel.
     */
    Observable<LPResRoomActiveUserListModel> getObservableOfUserActive();

    /**
     * Counts arrive whole rather than as deltas. With groups 1 and 2 holding 3 and 4 users,
     * groupCnt reads {1=3, 2=4}. groupCnt stays null if the key is missing.
     */
    Observable<LPResRoomUserCountModel> getObservableOfUserCountChange();

    /**
     * User in and user out are Flowable, so bursts of joins and leaves can be held under
     * backpressure. LPResRoomUserOutModel exposes the leaver through getSenderUserId.
     */
    Flowable<LPResRoomUserInModel> getObservableOfUserIn();

    Observable<LPResRoomUserInModel> getObservableOfActiveUserAdd();

    Observable<LPResRoomUserInModel> getObservableOfActiveUserAddDeny();

    Observable<LPResRoomUserInModel> getObservableOfActiveUserRemove();

    Flowable<LPResRoomUserOutModel> getObservableOfUserOut();

    /**
     * A reply whose forbidSendMessage has duration 120 means the user stays muted for two more
     * minutes.
     */
    Observable<LPResRoomUserStateModel> getObservableOfUserState();

    Observable<LPResRoomUserUpdateModel> getObservableOfUserUpdate();

    /**
     * Debug commands arrive as LPResRoomDebugModel. The four responseCommandSend methods answer
     * them, each naming from and to explicitly.
     */
    Observable<LPResRoomDebugModel> getObservableOfCommandReceive();

    Observable<LPResRoomVideoResolutionChangeModel> getObservableOfVideoResolutionChange();

    Observable<LPResRoomNoticeModel> getObservableOfNotice();

    Observable<LPResRoomNoticeModel> getObservableOfNoticeChange();

    Observable<LPGroupAwardModel> getObservableOfGroupAward();

    Observable<LPResRoomPreviousSurveyModel> getObservableOfPreviousSurvey();

    Observable<LPResRoomSurveyReceiveModel> getObservableOfSurveyReceived();

    Observable<LPResRoomSurveyStatisticWrapModel> getObservableOfSurveyStatistic();

    Observable<Void> getObservableOfSurveyClose();

    /**
     * An item with duration 600 mutes to for ten minutes; a later item with duration 0 for the
     * same user lifts it. LPRoomForbidAllModel on getObservableOfForbidAll is a separate, third
     * type.
     */
    Observable<LPRoomForbidChatModel> getObservableOfForbidChat();

    Observable<LPRoomForbidChatAllModel> getObservableOfForbidChatAll();

    Observable<LPRoomForbidAllModel> getObservableOfForbidAll();

    Observable<LPResRoomCloudRecordStartProcessingModel> getObservableOfCloudRecordStartProcessing();

    /**
     * H5 record, quiz and snap signals are passed on as LPJsonModel with no typed model. Their
     * field layout is checked only where a subscriber reads them.
     */
    Observable<LPJsonModel> getObservableOfH5RecordAdd();

    Observable<LPJsonModel> getObservableOfH5RecordAll();

    Observable<LPJsonModel> getObservableOfQuizSolution();

    Observable<LPJsonModel> getObservableOfQuizStart();

    Observable<LPJsonModel> getObservableOfQuizEnd();

    Observable<LPJsonModel> getObservableOfQuizRes();

    Observable<LPJsonModel> getObservableOfSnapUpdate();

    /**
     * Custom-cast and broadcast each come in a receive form and a cache form, and all four are
     * Flowable. The cache is asked for with requestCustomCastCache(specialKey) or
     * requestBroadcastCache(type).
     */
    Flowable<LPJsonModel> getObservableOfCustomCastReceive();

    Flowable<LPJsonModel> getObservableOfCustomCastCache();

    Flowable<LPJsonModel> getObservableOfBroadcastCache();

    Flowable<LPJsonModel> getObservableOfBroadcastReceive();

    /**
     * Every study room stream carries raw LPJsonModel. The requests that relate to them take plain
     * strings and booleans rather than models.
     */
    Observable<LPJsonModel> getObservableOfStudyRoomSwitch();

    Observable<LPJsonModel> getObservableOfStudyRoomStatus();

    Observable<LPJsonModel> getObservableOfStudyRoomTutorApply();

    Observable<LPJsonModel> getObservableOfStudyRoomTutorApplyResult();

    Observable<LPJsonModel> getObservableOfStudyRoomTutorGroup();

    Observable<LPJsonModel> getObservableOfStudyRoomTutorStart();

    Observable<LPJsonModel> getObservableOfStudyRoomTutorEnd();

    Observable<LPJsonModel> getObservableOfStudyRoomTutorClose();

    Observable<LPJsonModel> getObservableOfStudyHangUp();

    Observable<LPJsonModel> getObservableOfStudyTimeRank();

    Observable<LPJsonModel> getObservableOfStudyActiveUserStatus();

    Observable<LPJsonModel> getObservableOfMixScreenChange();

    Observable<LPJsonModel> getObservableOfMixScreenChangeRes();

    /**
     * Mirror mode has a typed list stream and a typed switch stream. Both switch requests take
     * separate horizontal and vertical flags.
     */
    Observable<LPMirrorModeListModel> getObservableOfMirrorModeList();

    Observable<LPMirrorModeModel> getObservableOfMirrorModeSwitch();

    /**
     * Lottery status and start share LPCommandLotteryModel. The standard and command draw results
     * share LPLotteryResultModel.
     */
    Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStatus();

    Observable<LPLotteryResultModel> getObservableOfStandardLottery();

    Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStart();

    Observable<LPLotteryResultModel> getObservableOfCommandLottery();

    Observable<LPPresenterChangeModel> getObservableOfPresenterChange();

    /**
     * Presenter clear is a bare LPResRoomModel, so unlike LPPresenterChangeModel it names no new
     * presenter.
     */
    Observable<LPResRoomModel> getObservableOfPresenterClear();

    Observable<LPResRoomStudentPPTAuthModel> getObservableOfStudentPPTAuth();

    Observable<LPReRoomStudentAuthModel> getObservableOfStudentDrawingAuth();

    /**
     * Group info and group info update share LPResRoomGroupInfoModel. Award totals and member
     * changes each have their own model.
     */
    Observable<LPResRoomGroupInfoModel> getObservableOfGroupInfo();

    Observable<LPGroupInfoAwardModel> getObservableOfGroupInfoAward();

    Observable<LPResRoomGroupInfoModel> getObservableOfGroupInfoUpdate();

    Observable<LPResRoomGroupMemberModel> getObservableOfGroupMemberUpdate();

    /**
     * PK start and status share LPPKStatusModel. Votes arrive as a plain list of LPVoteUserModel
     * rather than inside a wrapper model.
     */
    Observable<LPPKStatusModel> getObservableOfPKStart();

    Observable<LPPKStatusModel> getObservableOfPKStatus();

    Observable<List<LPVoteUserModel>> getObservableOfPKVote();

    /**
     * The result is fetched with requestRollCallResult, which takes a rollCallId and a group id.
     */
    Observable<LPRoomRollCallModel> getObservableOfRollCall();

    Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult();

    /**
     * Homework add and delete are Flowable, the full list is an Observable typed
     * LPResHomeworkAllModel, and sync is raw LPJsonModel.
     */
    Flowable<LPResHomeworkAddModel> getObservableOfHomeworkAddRes();

    Flowable<LPResHomeworkDelModel> getObservableOfHomeworkDel();

    Observable<LPResHomeworkAllModel> getObservableOfHomeworkAll();

    Observable<LPJsonModel> getObservableOfHomeworkSync();

    Observable<List<LPQuizModel>> getObservableOfQuizInfo();

    /**
     * Room reload and WebRTC type change share LPResRoomReloadModel, so a subscriber handling both
     * must note which stream fired.
     */
    Observable<LPResRoomReloadModel> getObservableOfRoomReload();

    Observable<LPResRoomReloadModel> getObservableOfWebrtcTypeChange();

    /**
     * The alert is typed and is also what requestAttentionAlert sends. Detection is raw JSON, and
     * requestAttentionDetection takes a timeout for it.
     */
    Observable<LPAttentionAlertModel> getObservableOfAttentionAlert();

    Observable<LPJsonModel> getObservableOfAttentionDetection();

    Observable<LPAttentionEndModel> getObservableOfAttentionEnd();

    /**
     * Repaint replies are LPResBdsRepaintModel, while requestBdsRepaint takes
     * LPReqBdsRepaintModel, a distinct type.
     */
    Observable<LPResBdsRepaintModel> getObservableOfBdsRepaint();

    Observable<LPBroadcastModel> getObservableOfBroadcastBegin();

    Observable<LPBroadcastModel> getObservableOfBroadcastEnd();

    Observable<LPBroadcastModel> getObservableOfBroadcastStatus();

    /**
     * The only Flowable from here to the last stream getter. requestCheckSupport takes no
     * arguments.
     */
    Flowable<LPResCheckSupportModel> getObservableOfSupportCheck();

    /**
     * Paging through users: an empty userList in the reply means no more users. A loop calling
     * requestUserMore with the same type and group should stop on the first empty page.
     */
    Observable<LPResRoomUserMoreModel> getObservableOfUserMore();

    Observable<LPResRoomClassStartModel> getObservableOfClassStart();

    Observable<LPResRoomClassEndModel> getObservableOfClassEnd();

    Observable<LPResRoomClassSwitchModel> getObservableOfClassSwitch();

    Observable<LPResRoomForbidListModel> getObservableOfForbidList();

    Observable<LPResRoomLinkTypeChangeModel> getObservableOfLinkTypeChange();

    /**
     * Returns the subject itself, so a caller can push with onNext as well as subscribe. A
     * PublishSubject delivers only to subscribers present when an item is pushed, so a late
     * subscriber misses earlier commands.
     */
    PublishSubject<String> getObservableOfJSCommandNotifier();

    /**
     * A BehaviorSubject replays its latest value to each new subscriber, so a view created after a
     * change still gets the current play mode at once. Callers can also push a mode themselves.
     */
    BehaviorSubject<LPResH5PlayModeChangeModel> getObservableOfPlayMode();

    Observable<LPResRoomLoginConflictModel> getObservableOfLoginConfict();

    /**
     * Roll call control is split three ways: startRollCall takes a duration and a group,
     * endRollCall only the group id, and responseRollCall nothing.
     */
    void endRollCall(int groupId);

    void requestBlockUserList();

    void requestCheckSupport();

    void requestBlockedUserFree(String number);

    void requestCommandLotteryStatus();

    void requestCloudRecordShapeClean(String classId, String userId);

    void requestCloudRecordStartProcessing();

    /**
     * Width and height go as separate ints, for example 1280 and 720 for a landscape recording.
     */
    void requestCloudRecordChangeResolution(String classId, int width, int height);

    /**
     * Tutor calls name both sides as from and to strings. requestTutorApplyResult adds isAccept,
     * and requestTutorEnd takes only the tutor id.
     */
    void requestTutorApply(String from, String to);

    void requestTutorApplyResult(String from, String to, boolean isAccept);

    void requestTutorEnd(String tutor_id);

    void requestTutorGroup();

    void requestStudyTimeRank();

    void requestStudyRoomStatus();

    void requestStudyActiveUserStatus();

    void requestHangUp(boolean is_hang_up, String user_number);

    void requestTutorStart(String from, String to);

    void requestStudyRoomChange(LPConstants.StudyRoomMode mode);

    void requestAddActiveUser(IUserModel user);

    void requestAnswerEnd(boolean isRevoke, long delayTime);

    void requestAnswerPullReq(String answerId);

    /**
     * Rank requests name a type, a user number and a group. Replies arrive as LPAnswerRankModel on
     * getObservableOfAnswerRankRes.
     */
    void requestAnswerRankList(int type, String number, int group);

    void requestAnswerStart(LPAnswerModel lpAnswerPublishBaseModel);

    void requestAttentionAlert(LPAttentionAlertModel lpAttentionAlertModel);

    void requestAttentionDetection(long timeOut);

    void requestAttentionReport(boolean isAttention, LPUserModel user);

    /**
     * The second overload also names a list of students besides to. Both take recordAward, a map
     * from String keys to LPAwardUserInfo.
     */
    void requestAward(String userId, String to, String awardType, HashMap<String, LPAwardUserInfo> recordAward);

    void requestAward(String userId, String to, List<String> students, String awardType, HashMap<String, LPAwardUserInfo> recordAward);

    void requestBdsRepaint(LPReqBdsRepaintModel lpReqBdsRepaintModel);

    void requestBlockUserFreeAll();

    void requestBroadcastCache(String type);

    void requestBroadcastEnd(String broadcastId);

    /**
     * Broadcast and custom-cast sends share one shape: a type, a JsonElement content, useCache and
     * sendAll.
     */
    void requestBroadcastSend(String type, JsonElement content, boolean useCache, boolean sendAll);

    void requestBroadcastStart(String broadcastId);

    void requestBroadcastStatus();

    void requestChatSticky(List<IMessageModel> sticky);

    void requestClassEnd();

    /**
     * definitionConfig is a free-form map sent alongside definition. The shorter start and end
     * forms omit isRelayFromChild and, for end, isDirectEnd.
     */
    void requestClassStart(int contentType, int definition, Map<String, Object> definitionConfig);

    void requestClassStart(boolean isRelayFromChild, int contentType, int definition, Map<String, Object> definitionConfig);

    void requestClassEnd(boolean isRelayFromChild, boolean isDirectEnd);

    void requestCommandLottery(String number);

    void requestCustomCastCache(String specialKey);

    void requestCustomCastSend(String type, JsonElement content, boolean useCache, boolean sendAll);

    /**
     * Document requests mirror the document streams: add takes an LPDocumentModel, delete only an
     * id, and the full list nothing.
     */
    void requestDocAdd(LPDocumentModel lpDocumentModel);

    void requestDocAll();

    void requestDocDel(String id);

    void requestDocUpdate(LPResRoomDocUpdateModel lpResRoomDocUpdateModel);

    void requestForbidAll(LPUserModel manager, int type, int days);

    void requestForbidChat(LPUserModel manager, LPUserModel student, long type);

    /**
     * Answered with LPRoomForbidChatAllModel, whose two durations must be read separately because
     * each covers a different scope.
     */
    void requestForbidChatAll(int types);

    void requestForbidList();

    void requestGroupAward(int group, String groupName);

    void requestGroupInfoAward();

    void requestGroupInfoReq();

    void requestH5RecordCache(String docId);

    void requestHomeworkAdd(LPHomeworkModel lpHomeworkModel);

    void requestHomeworkAll(LPReqHomeworkAllModel homeworkAllModel);

    /**
     * The only homework request that also passes the caller's role with its id.
     */
    void requestHomeworkDel(String homework_id, LPConstants.LPUserType role);

    /**
     * isGoBack and isBlock are separate flags. A block set here is later lifted through
     * requestBlockedUserFree(number).
     */
    void requestKickOutUser(String number, boolean isGoBack, boolean isBlock);

    /**
     * Publish, publish ext and republish send an LPMediaModel. requestMediaUnPublish instead names
     * classid, userid and publishSessionId as strings.
     */
    void requestMediaPublish(LPMediaModel mediaModel);

    void requestMediaPublishExt(LPMediaModel mediaModel);

    void requestMediaPublishReq(LPMediaPublishReqModel mediaPubModel);

    void requestMediaRemoteControlTrigger(LPResRoomMediaControlModel lpResRoomMediaControlModel);

    void requestMediaRepublish(LPMediaModel mediaModel);

    void requestMediaSubscribe(LPResRoomMediaSubscribeModel lpResRoomMediaSubscribeModel);

    void requestMediaUnPublish(String classid, String userid, String publishSessionId);

    void requestMirrorModeAllSwitch(boolean isHorizonMirrorMode, boolean isVerticalMirrorMode);

    void requestMirrorModeList();

    void requestMirrorModeSwitch(String from, String to, boolean isHorizonMirrorMode, boolean isVerticalMirrorMode);

    /**
     * Three forms: class and user only; a main screen uid and media id as well; and
     * hideNoneMainScreenUser on top of that.
     */
    void requestMixScreenChange(long classId, String mainScreenUid, String mainScreenMediaId, LPUserModel user);

    void requestMixScreenChange(long classId, LPUserModel user);

    void requestMixScreenChange(long classId, String mainScreenUid, String mainScreenMediaId, LPUserModel user, boolean hideNoneMainScreenUser);

    /**
     * Notices can be read with no argument, with is_sticky, or by id. Changes take a title and
     * content, optionally with an id.
     */
    void requestNotice();

    void requestNoticeChange(String title, String content);

    void requestPKStatus(String groupId);

    void requestPKVote(String from, String userNumber);

    /**
     * requestPageAdd takes no page. requestPageChange takes a document id and page number, and
     * requestPageDel a page id.
     */
    void requestPageAdd();

    void requestPageChange(String id, int pageNum);

    void requestPageDel(int pageId);

    void requestPreviousSurvey(String number);

    void requestQuestionPub(LPQuestionPubTriggerModel lpQuestionPubTriggerModel);

    void requestQuestionPullReq(LPQuestionPullReqModel questionPullReqModel);

    void requestQuestionSend(String content);

    void requestQuickSwitchClass(boolean isClassBegin, long classId);

    void requestQuizInfo();

    void requestQuizEnd(String quizId);

    void requestQuizSolution(String quizId, Map<String, Object> solution);

    void requestQuizStart(String quizId, boolean just_once);

    void requestRecordCourse(boolean isStart, LPConstants.LPUserType roleType, Map<String, Object> classInfo);

    void requestRecordCourse(LPConstants.CloudRecordStatus status, LPConstants.LPUserType roleType, Map<String, Object> classInfo);

    void requestRemoveActiveUser(IUserModel user);

    void requestRollCallResult(String rollCallId, int groupId);

    /**
     * Each shape request has an overload with an extra sVariant flag; the short forms carry no
     * such flag. Updates accept either a single shape or a multiple-shape model.
     */
    void requestShapeAdd(LPResRoomShapeSingleModel params, int isHandDraw);

    void requestShapeAdd(LPResRoomShapeSingleModel params, int isHandDraw, boolean sVariant);

    /**
     * The page is addressed the same way as LPResRoomShapeSingleModel.page. The long form also
     * names a layer.
     */
    void requestShapeAll(String docId, int page);

    void requestShapeAll(String docId, int page, String layer, boolean sVariant);

    void requestShapeAppendAdd(LPResRoomShapeSingleModel params);

    void requestShapeAppendAdd(LPResRoomShapeSingleModel params, boolean sVariant);

    void requestShapeDel(LPResRoomShapeDelModel params);

    void requestShapeDel(LPResRoomShapeDelModel params, boolean sVariant);

    void requestShapeLaserUpdate(LPResRoomShapeSingleModel params);

    void requestShapeUpdate(LPResRoomShapeSingleModel params);

    void requestShapeUpdate(LPResRoomShapeSingleModel params, boolean sVariant);

    void requestShapeUpdate(LPResRoomShapeMultipleModel params);

    void requestShapeUpdate(LPResRoomShapeMultipleModel params, boolean sVariant);

    void requestShapeLaserUpdate(LPResRoomShapeSingleModel params, boolean sVariant);

    /**
     * Both auth requests take an isGranted flag plus the same model type their stream delivers, so
     * a received auth state can be edited and resent.
     */
    void requestStudentDrawingAuth(boolean isGranted, LPReRoomStudentAuthModel lpAuthSwitchModel);

    void requestStudentPPTAuth(boolean isGranted, LPResRoomStudentPPTAuthModel lpPptAuthSwitchModel);

    void requestStuSpeakApply(LPUserModel user);

    /**
     * requestSwitchClass names target class, target group and source class.
     * requestQuickSwitchClass takes only isClassBegin and a target class id.
     */
    void requestSwitchClass(boolean isInterRoom, long toClassId, int toGroupId, long fromClassId);

    void requestSwitchPresenter(String number);

    void requestThrowScreenStop(String from, String to);

    void requestTurntable(LPTurntableModel lpTurntableModel);

    void requestUserActive();

    void requestUserMore(int type, int group);

    void requestUserState(String number);

    /**
     * The three overloads differ only in payload: audio and video MediaState values, one boolean,
     * or one String.
     */
    void requestUserUpdate(String from, String to, LPConstants.MediaState audioOn, LPConstants.MediaState videoOn);

    void requestUserUpdate(String from, String to, boolean param);

    void requestUserUpdate(String from, String to, String get);

    /**
     * Each debug response names from and to, answering the commands on
     * getObservableOfCommandReceive.
     */
    void responseCommandSendLinkInfo(LPRoomDebugDataLinkInfoModel lpRoomDebugDataLinkInfoModel, String from, String to);

    void responseCommandSendLogInfo(LPDebugLogInfoModel lpDebugLogInfoModel, String from, String to);

    void responseCommandSendRuntimeInfo(LPRoomDebugDataRuntimeInfoModel lpRoomDebugDataRuntimeInfoModel, String from, String to);

    void responseCommandSendSettings(LPRoomDebugDataModel lpRoomDebugDataModel, String from, String to);

    void responseRollCall();

    void responseStuSpeakApply(LPUserModel user, boolean confirm);

    void sendAnswerResponse(LPReRoomAnswerSendModel lpReRoomAnswerSendModel, String from, String to);

    void sendClassTime(long start, long end);

    /**
     * Both send arbitrary JSON, one as a string and one as a JsonObject, for signals that have no
     * dedicated method.
     */
    void sendCommonRequest(String json);

    void sendQuizReq(String uid);

    void sendQuizSubmit(String parse);

    void sendRemoteControl(String userNumber, boolean openAudio, boolean openVideo);

    void sendRequest(JsonObject jsonObject);

    void sendSpeakInviteReq(LPSpeakInviteModel teacher);

    /**
     * Answers a speak invite with an int confirm rather than a boolean.
     */
    void sendSpeakInviteRes(int confirm);

    void sendSurveyAnswer(LPSurveyAnswerModel lpSurveyAnswerModel);

    void startRollCall(long duration, int group);

    /**
     * submitQuiz sends a point score with the selection map. submitQuizToSuper omits the point and
     * names the user by number.
     */
    void submitQuiz(String quizId, String userName, String id, int point, Map<String, Object> selete);

    void submitQuizToSuper(String quizId, String userNumber, String userId, Map<String, Object> selete);

    void requestNotice(boolean is_sticky);

    void requestNoticeChange(int id, String title, String content);

    void requestNotice(int id);
}
