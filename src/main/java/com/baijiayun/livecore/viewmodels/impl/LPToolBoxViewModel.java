/*
 * Adapts the live-room SDK context into one classroom tool box API covering answer sheets, timers,
 * lotteries, roll call, questions, attention checks, PK voting, web page and snippet sharing,
 * answer racing and bonus points. Most methods only delegate, either to the global view model,
 * which holds shared tool state and streams, or to the room server, which sends requests. The
 * answer sheet methods choose between a local answer sheet flow and the room server flow through
 * isLocalAnswerMode on every call. Snippet, answer racer and bonus point features build JSON
 * requests keyed by message_type and receive replies through response observables that are created
 * on first use and cached in public fields. Several requests are stamped with the current user's
 * number, group id or IP from the context, and some are dropped unless the user is a teacher or
 * assistant or a partner config flag is on.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRacerEndModel;
import com.baijiayun.livecore.models.LPAnswerRacerStartModel;
import com.baijiayun.livecore.models.LPAnswerRankModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPAnswerSheetModel;
import com.baijiayun.livecore.models.LPAttentionAlertModel;
import com.baijiayun.livecore.models.LPAttentionEndModel;
import com.baijiayun.livecore.models.LPBJTimerModel;
import com.baijiayun.livecore.models.LPBonusPointRemain;
import com.baijiayun.livecore.models.LPBonusPointsRankList;
import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPComponentDestroyModel;
import com.baijiayun.livecore.models.LPDataUserModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPGroupAwardModel;
import com.baijiayun.livecore.models.LPGroupInfoAwardModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPLotteryResultModel;
import com.baijiayun.livecore.models.LPPKStatusModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel;
import com.baijiayun.livecore.models.LPQuestionPullReqModel;
import com.baijiayun.livecore.models.LPQuestionPullResModel;
import com.baijiayun.livecore.models.LPQuestionSendModel;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPSnippetPublishModel;
import com.baijiayun.livecore.models.LPSnippetPullAllResModel;
import com.baijiayun.livecore.models.LPSnippetPullReqModel;
import com.baijiayun.livecore.models.LPSnippetPullResModel;
import com.baijiayun.livecore.models.LPSnippetSubmitModel;
import com.baijiayun.livecore.models.LPTimerModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPVoteUserModel;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.request.LPReqLotteryResultModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPObservable;
import com.baijiayun.livecore.utils.LPWSResponseEmitter;
import com.baijiayun.livecore.viewmodels.ToolBoxVM;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own beyond the lazily created response observables. Everything else is
 * read from the LPSDKContext on each call, so changes to room info or partner config take effect
 * on the next call.
 */
public class LPToolBoxViewModel extends LPBaseViewModel implements ToolBoxVM {
    /**
     * Response streams for the snippet feature. Each stays null until its getter is first called,
     * which creates it once and stores it so later calls return the same instance.
     */
    public Observable<LPSnippetPublishModel> snippetPublishSubject;
    public Observable<LPSnippetSubmitModel> snippetParticipateSubject;
    public Observable<LPSnippetSubmitModel> snippetSubmitSubject;
    public Observable<LPSnippetPullResModel> snippetPullResSubject;
    public Observable<LPSnippetPullAllResModel> snippetPullAllResSubject;

    /**
     * start() is empty in this class, so construction does nothing beyond the base view model
     * setup.
     */
    public LPToolBoxViewModel(LPSDKContext sdkContext) {
        super(sdkContext);
        start();
    }

    /**
     * Message type of the server push that ends an answer racer round. It is listened to by
     * getObservableOfAnswerRacerEnd, while requests use ANSWER_RACER_END_TRIGGER.
     */
    public static final String ANSWER_RACER_END = "answer_racer_end";
    /**
     * True when no special environment is configured or when it is "www" in any letter case. For
     * example null or "" gives true, "WWW" gives true and "test" gives false. Short-circuit
     * evaluation keeps toLowerCase from running on a null value.
     */
    public final boolean isDefaultEnvironment() {
        return TextUtils.isEmpty(getLPSDKContext().getEnterRoomConfig().specialEnvironment) ||
                "www".equals(getLPSDKContext().getEnterRoomConfig().specialEnvironment.toLowerCase());
    }

    /**
     * 非新版小班课且为默认环境时，答题器走本地答题卡数据流
     */
    public final boolean isLocalAnswerMode() {
        // Recomputed from the context on every call. NewSmallGroup rooms always give false. Any
        // other room type gives the result of isDefaultEnvironment, so a regular room with an
        // empty special environment takes the local path.
        return (LPConstants.LPRoomType.NewSmallGroup != getLPSDKContext().getRoomInfo().roomType) && isDefaultEnvironment();
    }

    @Override
    public void destroy() {
        // Delegates to the base class and adds no cleanup of its own.
        super.destroy();
    }

    @Override
    public void start() {
    }

    @Override
    public Map<Integer, Integer> getAwardGroupMap() {
        return getLPSDKContext().getGlobalVM().getAwardGroupMap();
    }

    @Override
    public Observable<LPLotteryResultModel> getObservableOfLottery() {
        // Merges the standard and command lottery streams into one stream. Each result is
        // serialized to JSON and written to the debug log before it reaches the subscriber, and
        // this happens once per subscriber for each emission.
        return getLPSDKContext().getRoomServer().getObservableOfStandardLottery()
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfCommandLottery())
                .doOnNext(it -> AliYunLogHelper.getInstance()
                        .addDebugLog("抽奖结果：" + LPJsonUtils.toString(it)));
    }

    @Override
    public Observable<LPAnswerModel> getObservableOfAnswerUpdate() {
        return getLPSDKContext().getGlobalVM().getObservableOfAnswerUpdate();
    }

    @Override
    public Observable<LPAnswerModel> getObservableOfAnswerStart() {
        // Must use the same mode test as requestAnswerStart, so a subscriber listens on the
        // channel that the matching request writes to. In local mode that channel is the global
        // view model's answer start publish subject, not the server-driven stream.
        if (isLocalAnswerMode()) {
            return getLPSDKContext().getGlobalVM().getPublishSubjectOfAnswerStart();
        }
        return getLPSDKContext().getGlobalVM().getObservableOfAnswerStart();
    }

    @Override
    public void requestAnswerStart(LPAnswerModel answer) {
        // Local mode converts the answer into an answer sheet model and hands it to the global
        // view model. Other rooms send the LPAnswerModel unchanged to the room server.
        if (isLocalAnswerMode()) {
            LPAnswerSheetModel answerSheetModel = new LPAnswerSheetModel();
            answerSheetModel.isJudgement = answer.isJudgement();
            // The countdown start is stamped in milliseconds at request time on this device.
            // countDownTime is copied from answer.duration without unit conversion.
            answerSheetModel.startCountDownTime = System.currentTimeMillis();
            answerSheetModel.countDownTime = answer.duration;
            answerSheetModel.desc = answer.getDescription();
            answerSheetModel.options = answer.options;
            getLPSDKContext().getGlobalVM().requestAnswerSheetStart(answerSheetModel);
        } else {
            getLPSDKContext().getRoomServer().requestAnswerStart(answer);
        }
    }

    @Override
    public Observable<LPAnswerEndModel> getObservableOfAnswerEnd() {
        // Uses the same mode split as getObservableOfAnswerStart, so start and end events come
        // from the same source.
        if (isLocalAnswerMode()) {
            return getLPSDKContext().getGlobalVM().getPublishSubjectOfAnswerEnd();
        }
        return getLPSDKContext().getGlobalVM().getObservableOfAnswerEnd();
    }

    @Override
    public void requestAnswerEnd(boolean isRevoke, long answerId) {
        // In local mode isRevoke and answerId are not used, because the global view model ends the
        // current answer sheet with no arguments.
        if (isLocalAnswerMode()) {
            getLPSDKContext().getGlobalVM().requestAnswerSheetEnd();
        } else {
            getLPSDKContext().getRoomServer().requestAnswerEnd(isRevoke, answerId);
        }
    }

    @Override
    public Observable<LPAnswerRankModel> getObservableOfAnswerRankRes() {
        return getLPSDKContext().getGlobalVM().getObservableOfAnswerRankRes();
    }

    @Override
    public void requestAnswerRankList(int topn, String answer_id, int last_rank) {
        getLPSDKContext().getRoomServer().requestAnswerRankList(topn, answer_id, last_rank);
    }

    @Override
    public boolean submitAnswers(LPAnswerModel answer) {
        // Passes 0L as the submit time. Callers that need a specific time use the two-argument
        // overload.
        return getLPSDKContext().getGlobalVM().submitAnswers(answer, 0L);
    }

    @Override
    public boolean submitAnswers(LPAnswerModel answer, long submitTime) {
        return getLPSDKContext().getGlobalVM().submitAnswers(answer, submitTime);
    }

    @Override
    public Observable<Map<Object, LPAnswerRecordModel>> getObservableOfAnswerPullRes() {
        return getLPSDKContext().getGlobalVM().getObservableOfAnswerPullRes();
    }

    @Override
    public void requestAnswerPullReq(String answer_id) {
        getLPSDKContext().getRoomServer().requestAnswerPullReq(answer_id);
    }

    @Override
    public Observable<LPTimerModel> getObservableOfTimerStart() {
        return getLPSDKContext().getGlobalVM().getObservableOfTimerStart();
    }

    @Override
    public void requestTimerStart(LPTimerModel timerModel) {
        getLPSDKContext().getGlobalVM().requestTimerStart(timerModel);
    }

    @Override
    public Observable<LPDataUserModel> getObservableOfTimerRevoke() {
        return getLPSDKContext().getGlobalVM().getObservableOfTimerRevoke();
    }

    @Override
    public void requestTimerRevoke() {
        getLPSDKContext().getGlobalVM().requestTimerRevoke();
    }

    @Override
    public Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStart() {
        return getLPSDKContext().getGlobalVM().getObservableOfCommandLotteryStart();
    }

    @Override
    public void requestCommandLottery(String lotteryId) {
        getLPSDKContext().getRoomServer().requestCommandLottery(lotteryId);
    }

    @Override
    public Observable<Boolean> sendLotteryResult(long commandId, String number, String name) {
        // Passes an empty string as the WeChat nickname, so both overloads reach the same request
        // path.
        return sendLotteryResult(commandId, number, name, "");
    }

    @Override
    public Observable<Boolean> sendLotteryResult(long commandId, String number, String name, String wxNickName) {
        // Room id, room token and the current user's number come from the context, so the caller
        // supplies only the winner's contact details and the command id.
        long roomId = getLPSDKContext().getRoomInfo().roomId;
        String token = getLPSDKContext().getRoomToken();
        String curNum = getLPSDKContext().getCurrentUser().number;
        // The constructor receives name before number, which is the reverse of this method's
        // parameter order. Keep the order when editing either signature.
        LPReqLotteryResultModel resultModel = new LPReqLotteryResultModel(roomId, token, curNum, name, number, wxNickName, commandId);
        return getLPSDKContext().getWebServer().saveAwardContact(resultModel);
    }

    @Override
    public boolean enableAssistantRollCall() {
        return getLPSDKContext().getPartnerConfig().enableAssistantRollCall;
    }

    @Override
    public Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult() {
        return getLPSDKContext().getGlobalVM().getObservableOfRollCallResult();
    }

    @Override
    public void setOnRollCallListener(OnPhoneRollCallListener onRollCallListener) {
        getLPSDKContext().getGlobalVM().setOnRollCallListener(onRollCallListener);
    }

    @Override
    public LPRoomRollCallResultModel getCacheRollCallResult() {
        return getLPSDKContext().getGlobalVM().getCacheRollCallResult();
    }

    @Override
    public void startRollCall(long rollCallId) {
        // The roll call request is tagged with the current group id from the context, so the
        // caller provides only the roll call id.
        getLPSDKContext().getRoomServer().startRollCall(rollCallId, getLPSDKContext().getGroupId());
    }

    @Override
    public Observable<LPQuestionPubModel> getObservableOfQuestionPub() {
        return getLPSDKContext().getRoomServer().getObservableOfQuestionPub();
    }

    @Override
    public void requestQuestionPub(LPQuestionPubTriggerModel questionPubModel) {
        getLPSDKContext().getRoomServer().requestQuestionPub(questionPubModel);
    }

    @Override
    public Observable<LPQuestionPullResModel> getObservableOfQuestionPullRes() {
        return getLPSDKContext().getRoomServer().getObservableOfQuestionPullRes();
    }

    @Override
    public LPError requestQuestionPullReq(LPQuestionPullReqModel pullReqModel) {
        // The request goes out only when enableLiveQuestionAnswer is exactly 1. Any other value
        // returns error code -29 and sends nothing.
        if (getLPSDKContext().getPartnerConfig().enableLiveQuestionAnswer != 1) {
            return new LPError(-29, "没有更多问题信息");
        }
        // Overwrites whatever number the caller set with the current user's number. The pull is
        // therefore always made for this user.
        pullReqModel.number = getLPSDKContext().getCurrentUser().getNumber();
        getLPSDKContext().getRoomServer().requestQuestionPullReq(pullReqModel);
        // A null return means the request was sent. Callers test for null, not for an error code.
        return null;
    }

    @Override
    public Observable<LPQuestionSendModel> getObservableOfQuestionSendRes() {
        return getLPSDKContext().getRoomServer().getObservableOfQuestionSendRes();
    }

    @Override
    public LPError requestQuestionSend(String content) {
        // Any error comes back as the return value of sendQuestion. The reply arrives on
        // getObservableOfQuestionSendRes.
        return getLPSDKContext().getGlobalVM().sendQuestion(content);
    }

    @Override
    public Observable<Boolean> getObservableOfQuestionForbidStatus() {
        return getLPSDKContext().getGlobalVM().getQuestionForbidStatus();
    }

    @Override
    public Observable<LPAttentionEndModel> getObservableOfAttentionEnd() {
        return getLPSDKContext().getRoomServer().getObservableOfAttentionEnd();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfAttentionDetection() {
        // Passes only detections whose data has a "status" field equal to 0. A message without
        // "status" is dropped instead of throwing.
        return getLPSDKContext().getRoomServer().getObservableOfAttentionDetection()
                .filter(it -> it.data.has("status") && it.data.get("status").getAsInt() == 0);
    }

    @Override
    public void requestAttentionDetection(long detectionTime) {
        getLPSDKContext().getRoomServer().requestAttentionDetection(detectionTime);
    }

    @Override
    public void requestAttentionReport(boolean isActiveReport, LPUserModel from) {
        // Changes the caller's user model in place by replacing its ip with the master info's user
        // IP before sending, and the change remains visible to the caller afterwards.
        from.ip = getLPSDKContext().getMasterInfo().userIp;
        getLPSDKContext().getRoomServer().requestAttentionReport(isActiveReport, from);
    }

    @Override
    public Observable<String> getObservableOfAttentionAlert() {
        // Keeps only alerts addressed to this user and then reduces each one to its text content.
        // For example an alert with to = ["u1","u2"] reaches user u2 as its content string, and
        // alerts with a null to list are dropped.
        return getLPSDKContext().getRoomServer().getObservableOfAttentionAlert()
                .filter(this::isAttentionAlertForCurrentUser)
                .map(it -> it.content);
    }

    @Override
    public void requestAttendtionAlert(LPAttentionAlertModel alertParams) {
        getLPSDKContext().getRoomServer().requestAttentionAlert(alertParams);
    }

    @Override
    public Observable<LPPKStatusModel> getObservableOfPKStatus() {
        return getLPSDKContext().getGlobalVM().getObservableOfPKStatus();
    }

    @Override
    public Observable<List<LPVoteUserModel>> getObservableOfPKVote() {
        return getLPSDKContext().getRoomServer().getObservableOfPKVote();
    }

    @Override
    public void requestPKStatus() {
        // Both PK requests identify the caller by the current user's number from the context, so
        // callers cannot act for another user.
        getLPSDKContext().getRoomServer().requestPKStatus(getLPSDKContext().getCurrentUser().getNumber());
    }

    @Override
    public void requestPKVote(String voteNumber) {
        getLPSDKContext().getRoomServer().requestPKVote(getLPSDKContext().getCurrentUser().getNumber(), voteNumber);
    }

    @Override
    public void requestBJTimerStart(long current, long total, boolean onOff) {
        LPBJTimerModel bjTimerModel = new LPBJTimerModel();
        // Start time is stored in whole seconds, not milliseconds. For example 12345678 ms becomes
        // 12345.
        bjTimerModel.startTimer = System.currentTimeMillis() / 1000L;
        bjTimerModel.current = current;
        bjTimerModel.total = total;
        // The boolean is sent as the string "1" or "0". The action field is what the observables
        // below filter on.
        bjTimerModel.type = onOff ? "1" : "0";
        bjTimerModel.action = BJ_TIMER_START;
        getLPSDKContext().getGlobalVM().requestBJTimer(bjTimerModel);
    }

    @Override
    public void requestBJTimerPause(long current, long total, boolean onOff) {
        // Pause sends the current and total values but leaves startTimer unset, unlike start.
        LPBJTimerModel bjTimerModel = new LPBJTimerModel();
        bjTimerModel.current = current;
        bjTimerModel.total = total;
        bjTimerModel.type = onOff ? "1" : "0";
        bjTimerModel.action = BJ_TIMER_PAUSE;
        getLPSDKContext().getGlobalVM().requestBJTimer(bjTimerModel);
    }

    @Override
    public void requestBJTimerEnd() {
        // Stop sends only the action, because the stop observable needs nothing more.
        LPBJTimerModel bjTimerModel = new LPBJTimerModel();
        bjTimerModel.action = BJ_TIMER_STOP;
        getLPSDKContext().getGlobalVM().requestBJTimer(bjTimerModel);
    }

    @Override
    public Observable<LPBJTimerModel> getObservableOfBJTimerStart() {
        // Start, pause and stop all share one global BJ timer stream and are split by an exact,
        // case-sensitive match on the action string.
        return getLPSDKContext().getGlobalVM().getObservableOfBJTimer()
                .filter(it -> BJ_TIMER_START.equals(it.action));
    }

    @Override
    public Observable<LPBJTimerModel> getObservableOfBJTimerPause() {
        return getLPSDKContext().getGlobalVM().getObservableOfBJTimer()
                .filter(it -> BJ_TIMER_PAUSE.equals(it.action));
    }

    @Override
    public Observable<Boolean> getObservableOfBJTimerEnd() {
        // Only the fact that the timer stopped matters here, so every stop message becomes true.
        return getLPSDKContext().getGlobalVM().getObservableOfBJTimer()
                .filter(it -> BJ_TIMER_STOP.equals(it.action))
                .map(it -> true);
    }

    @Override
    public void requestGroupAward(int userGroupId, String content) {
        getLPSDKContext().getRoomServer().requestGroupAward(userGroupId, content);
    }

    @Override
    public Observable<LPGroupAwardModel> getObservableOfGroupAward() {
        return getLPSDKContext().getGlobalVM().getObservableOfGroupAward();
    }

    @Override
    public void requestGroupInfoAward() {
        getLPSDKContext().getRoomServer().requestGroupInfoAward();
    }

    @Override
    public Observable<LPGroupInfoAwardModel> getObservableOfGroupInfoAward() {
        return getLPSDKContext().getGlobalVM().getObservableOfGroupInfoAward();
    }

    @Override
    public Observable<LPWebPageInfoModel> getObservableOfWebPageInfo() {
        return getLPSDKContext().getGlobalVM().getObservableOfWebPageInfo();
    }

    @Override
    public void requestOpenWebPage(LPWebPageInfoModel webPageInfoModel) {
        getLPSDKContext().getGlobalVM().requestOpenWebPage(webPageInfoModel);
    }

    @Override
    public LPWebPageInfoModel getWebPageInfo() {
        return getLPSDKContext().getGlobalVM().getWebPageInfo();
    }

    @Override
    public Observable<LPComponentDestroyModel> getObservableOfComponentDestroy() {
        return getLPSDKContext().getGlobalVM().getObservableOfComponentDestroy();
    }

    @Override
    public void requestComponentDestroy(LPConstants.ComponentType componentType) {
        getLPSDKContext().getGlobalVM().requestComponentDestroy(componentType);
    }

    @Override
    public Observable<LPDocViewUpdateModel> getObservableOfWebpageUpdate() {
        // The sync flag is read again for each emission, so turning enableWebpageSynchronize off
        // stops delivery on existing subscriptions as well.
        return getLPSDKContext().getGlobalVM().getSubjectOfWebpageUpdate()
                .filter(this::isWebpageSynchronizeEnabled);
    }

    @Override
    public void requestWebpageUpdate(LPDocViewUpdateModel documentViewModel) {
        // Only teachers or assistants broadcast, and only when web page sync is enabled. Otherwise
        // the update is silently dropped.
        if (getLPSDKContext().isTeacherOrAssistant()
                && getLPSDKContext().getPartnerConfig().enableWebpageSynchronize) {
            // The model is serialized to JSON and broadcast under the "webpage_view_update" key,
            // the same channel the web page update stream reads.
            getLPSDKContext().getRoomServer().requestBroadcastSend("webpage_view_update",
                    LPJsonUtils.toJsonObject(documentViewModel), true, true);
        }
    }

    @Override
    public Observable<LPDocViewUpdateModel> getObservableOfSnippetViewUpdate() {
        return getLPSDKContext().getGlobalVM().getPublishSubjectOfSnippetViewUpdate();
    }

    @Override
    public Observable<LPDocViewUpdateModel> getObservableOfSnippetViewUpdateCache() {
        return getLPSDKContext().getGlobalVM().getPublishSubjectOfSnippetViewUpdateCache();
    }

    @Override
    public void requestSnippetViewUpdateCache() {
        // Asks the server for the cached broadcast under the snippet view update key, so a late
        // joiner can recover the current snippet view state.
        getLPSDKContext().getRoomServer().requestBroadcastCache("snippet_view_update");
    }

    @Override
    public void requestSnippetViewUpdate(LPDocViewUpdateModel documentViewModel) {
        // Unlike web page updates, snippet view updates need only the teacher or assistant role
        // and check no partner config flag.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestBroadcastSend("snippet_view_update",
                    LPJsonUtils.toJsonObject(documentViewModel), true, true);
        }
    }

    @Override
    public void requestTimerCache() {
        // Requests the cached timer broadcast, so a timer that started before this client joined
        // can be restored.
        getLPSDKContext().getRoomServer().requestBroadcastCache("tool_timer_cache");
    }

    /**
     * JSON key that carries the message type in every request built by this class. Requests use
     * the *_TRIGGER types, while the response observables listen for the plain types, for example
     * SNIPPET_PUBLISH_TRIGGER out and SNIPPET_PUBLISH in.
     */
    public static final String MESSAGE_TYPE = "message_type";
    public static final String SNIPPET_PUBLISH_TRIGGER = "snippet_publish_trigger";
    public static final String SNIPPET_PUBLISH = "snippet_publish";
    public static final String SNIPPET_PARTICIPATE_TRIGGER = "snippet_participate_trigger";
    public static final String SNIPPET_PARTICIPATE = "snippet_participate";
    public static final String SNIPPET_SUBMIT_TRIGGER = "snippet_submit_trigger";
    public static final String SNIPPET_SUBMIT = "snippet_submit";
    public static final String SNIPPET_PULL_REQ = "snippet_pull_req";
    public static final String SNIPPET_PULL_RES = "snippet_pull_res";
    public static final String SNIPPET_VIEW_UPDATE = "snippet_view_update";
    public static final String SNIPPET_PULL_ALL_REQ = "snippet_pull_all_req";
    public static final String SNIPPET_PULL_ALL_RES = "snippet_pull_all_res";
    public static final String ANSWER_RACER_START_TRIGGER = "answer_racer_start_trigger";
    public static final String ANSWER_RACER_START = "answer_racer_start";
    public static final String ANSWER_RACER_PARTICIPATE_TRIGGER = "answer_racer_participate_trigger";
    public static final String ANSWER_RACER_END_TRIGGER = "answer_racer_end_trigger";
    /**
     * Action values stored in LPBJTimerModel.action. The BJ timer observables match them exactly.
     */
    public static final String BJ_TIMER_START = "start";
    public static final String BJ_TIMER_PAUSE = "pause";
    public static final String BJ_TIMER_STOP = "stop";

    /**
     * Message types for the bonus points feature. The rank list request and response form a pair,
     * while add and remain updates come in as pushes.
     */
    public static final String BONUS_POINTS_RANK_LIST_REQ = "bonus_points_rank_list_req";
    public static final String BONUS_POINTS_RANK_LIST_RES = "bonus_points_rank_list_res";
    public static final String BONUS_POINTS_ADD = "bonus_points_add";
    public static final String BONUS_POINTS_REMAIN_UPDATE = "bonus_points_remain_update";

    @Override
    public void requestSnippetPublish(LPSnippetPublishModel publishModel) {
        // Sets the message type on the caller's model in place, so the object remains changed
        // after the call.
        publishModel.messageType = SNIPPET_PUBLISH_TRIGGER;
        try {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(publishModel);
            // Removes webrtc_info from the sender's serialized user data before sending. If the
            // JSON has no "from" object, the null or cast failure is caught below and nothing is
            // sent.
            JsonObject from = jsonObject.getAsJsonObject("from");
            from.remove("webrtc_info");
            getLPSDKContext().getRoomServer().sendRequest(jsonObject);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public Observable<LPSnippetPublishModel> getObservableOfSnippetPublish() {
        if (snippetPublishSubject == null) {
            // The emitter is built from the room server cast to LPWSServer, the model class to
            // parse into and the message type to listen for. The cast requires the room server to
            // be an LPWSServer when this first runs.
            snippetPublishSubject = LPObservable
                    .create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                            LPSnippetPublishModel.class, SNIPPET_PUBLISH));
        }
        return snippetPublishSubject;
    }

    @Override
    public void requestSnippetParticipate(LPSnippetSubmitModel submitModel) {
        // Same send path as requestSnippetPublish but with the participate trigger type. Any
        // failure is also swallowed without sending.
        submitModel.messageType = SNIPPET_PARTICIPATE_TRIGGER;
        try {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(submitModel);
            JsonObject from = jsonObject.getAsJsonObject("from");
            from.remove("webrtc_info");
            getLPSDKContext().getRoomServer().sendRequest(jsonObject);
        } catch (Exception e) {

        }
    }

    @Override
    public Observable<LPSnippetSubmitModel> getObservableOfSnippetParticipate() {
        if (snippetParticipateSubject == null) {
            snippetParticipateSubject = LPObservable
                    .create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                            LPSnippetSubmitModel.class, SNIPPET_PARTICIPATE));
        }
        return snippetParticipateSubject;
    }

    @Override
    public void requestSnippetSubmit(LPSnippetSubmitModel submitModel) {
        // Same path again with the submit trigger type. The caller's model is changed, and the
        // sender's webrtc_info is removed before sending.
        submitModel.messageType = SNIPPET_SUBMIT_TRIGGER;
        try {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(submitModel);
            JsonObject from = jsonObject.getAsJsonObject("from");
            from.remove("webrtc_info");
            getLPSDKContext().getRoomServer().sendRequest(jsonObject);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public Observable<LPSnippetSubmitModel> getObservableOfSnippetSubmit() {
        if (snippetSubmitSubject == null) {
            snippetSubmitSubject = LPObservable
                    .create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                            LPSnippetSubmitModel.class, SNIPPET_SUBMIT));
        }
        return snippetSubmitSubject;
    }

    @Override
    public void requestSnippetPullReq(LPSnippetPullReqModel pullReqModel) {
        // Unlike the snippet requests above, this adds the message type as a JSON property after
        // serialization and has no try block, so serialization errors reach the caller.
        JsonObject jsonObject = LPJsonUtils.toJsonObject(pullReqModel);
        jsonObject.addProperty(MESSAGE_TYPE, SNIPPET_PULL_REQ);
        getLPSDKContext().getRoomServer().sendRequest(jsonObject);
    }

    @Override
    public Observable<LPSnippetPullResModel> getObservableOfSnippetPullRes() {
        if (snippetPullResSubject == null) {
            snippetPullResSubject = LPObservable
                    .create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                            LPSnippetPullResModel.class, SNIPPET_PULL_RES));
        }
        return snippetPullResSubject;
    }

    @Override
    public void requestSnippetPullAllReq() {
        // The pull-all request carries only the current user's number and the message type.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_number", getLPSDKContext().getCurrentUser().getNumber());
        jsonObject.addProperty(MESSAGE_TYPE, SNIPPET_PULL_ALL_REQ);
        getLPSDKContext().getRoomServer().sendRequest(jsonObject);
    }

    @Override
    public Observable<List<LPSnippetPullResModel>> getObservableOfSnippetPullAllRes() {
        // The raw response stream is cached, but each call returns a new mapped view that unwraps
        // snippetList from each response.
        if (snippetPullAllResSubject == null) {
            snippetPullAllResSubject = LPObservable
                    .create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                            LPSnippetPullAllResModel.class, SNIPPET_PULL_ALL_RES));
        }
        return snippetPullAllResSubject.map(it -> it.snippetList);
    }

    /**
     * Ignores its argument and reports only the current config flag. It throws Exception so it can
     * serve as an RxJava filter predicate.
     */
    private boolean isWebpageSynchronizeEnabled(LPDocViewUpdateModel documentViewModel) throws Exception {
        return getLPSDKContext().getPartnerConfig().enableWebpageSynchronize;
    }

    /**
     * A null recipient list counts as not addressed to this user. Matching compares the user
     * number exactly.
     */
    private boolean isAttentionAlertForCurrentUser(LPAttentionAlertModel alertParams) throws Exception {
        List<String> to = alertParams.to;
        return to != null && to.contains(getLPSDKContext().getCurrentUser().number);
    }

    @Override
    public Observable<LPAnswerRacerStartModel> getObservableOfAnswerRacerStart() {
        // Created lazily and stored in the public field declared further down, like the snippet
        // observables.
        if (answerRacerStartSubject == null) {
            answerRacerStartSubject = LPObservable
                    .create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                            LPAnswerRacerStartModel.class, ANSWER_RACER_START));
        }
        return answerRacerStartSubject;
    }

    @Override
    public void requestAnswerRacerParticipate(IUserModel user) {
        // There is no role check, so any user can send a participation. The user is serialized
        // under "user" along with the trigger type.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(MESSAGE_TYPE, ANSWER_RACER_PARTICIPATE_TRIGGER);
        jsonObject.add("user", LPJsonUtils.toJsonObject(user));
        getLPSDKContext().getRoomServer().sendRequest(jsonObject);
    }

    @Override
    public void requestAnswerRacerEnd(boolean isRevoke) {
        // Non-teacher, non-assistant callers are ignored without error.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(MESSAGE_TYPE, ANSWER_RACER_END_TRIGGER);
            jsonObject.addProperty("is_revoke", isRevoke);
            getLPSDKContext().getRoomServer().sendRequest(jsonObject);
        }
    }

    @Override
    public void requestAnswerRacerStart(int prepareTime) {
        // Only teachers or assistants can start a round. The prepare time is sent as given, with
        // no unit conversion or range check here.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(MESSAGE_TYPE, ANSWER_RACER_START_TRIGGER);
            jsonObject.addProperty("prepare_time", prepareTime);
            getLPSDKContext().getRoomServer().sendRequest(jsonObject);
        }
    }

    /**
     * Cached response streams for answer racer start and end. Each is null until its getter first
     * runs.
     */
    public Observable<LPAnswerRacerStartModel> answerRacerStartSubject;
    public Observable<LPAnswerRacerEndModel> answerRacerEndSubject;

    @Override
    public Observable<LPAnswerRacerEndModel> getObservableOfAnswerRacerEnd() {
        if (answerRacerEndSubject == null) {
            answerRacerEndSubject = LPObservable
                    .create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                            LPAnswerRacerEndModel.class, ANSWER_RACER_END));
        }
        return answerRacerEndSubject;
    }

    /**
     * Cached bonus point streams, created on first use by their getters in the same way as the
     * other response observables.
     */
    public Observable<LPBonusPointsRankList> bonusPointsRankListSubject;
    public Observable<LPBonusPointRemain> bonusPointsRemainSubject;
    public Observable<LPJsonModel> bonusPointsAddSubject;

    @Override
    public boolean enableUseBonusPoints() {
        return getLPSDKContext().getRoomInfo().enableUseBonusPoints;
    }

    @Override
    public void requestBonusPointsRankList(LPConstants.BonusPointType type, int topn) {
        JsonObject jsonObject = new JsonObject();
        // The request carries the enum's wire value, the top-N count, the current user's number
        // and the current group id, so rank lists are scoped to this user's group.
        jsonObject.addProperty("type", type.getType());
        jsonObject.addProperty("top", topn);
        jsonObject.addProperty("user_number", getLPSDKContext().getCurrentUser().getNumber());
        jsonObject.addProperty("group_id", getLPSDKContext().getGroupId());
        jsonObject.addProperty(MESSAGE_TYPE, BONUS_POINTS_RANK_LIST_REQ);
        getLPSDKContext().getRoomServer().sendRequest(jsonObject);
    }

    @Override
    public Observable<LPBonusPointsRankList> getObservableOfBonusPointsRankList() {
        if (bonusPointsRankListSubject == null) {
            bonusPointsRankListSubject = LPObservable
                    .create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                            LPBonusPointsRankList.class, BONUS_POINTS_RANK_LIST_RES));
        }
        return bonusPointsRankListSubject;
    }

    @Override
    public Observable<LPBonusPointRemain> getObservableOfBonusPointsRemainUpdate() {
        if (bonusPointsRemainSubject == null) {
            bonusPointsRemainSubject = LPObservable
                    .create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                            LPBonusPointRemain.class, BONUS_POINTS_REMAIN_UPDATE));
        }
        return bonusPointsRemainSubject;
    }

    @Override
    public Observable<Integer> getObservableOfBonusPointsAdd() {
        if (bonusPointsAddSubject == null) {
            bonusPointsAddSubject = LPObservable
                    .create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                            LPJsonModel.class, BONUS_POINTS_ADD));
        }
        // Messages without a "points" field are dropped, and the rest are reduced to their integer
        // value. For example data {"points":5} emits 5.
        return bonusPointsAddSubject.filter(lpJsonModel -> lpJsonModel.data.has("points"))
                .map(lpJsonModel -> lpJsonModel.data.get("points").getAsInt());
    }
}
