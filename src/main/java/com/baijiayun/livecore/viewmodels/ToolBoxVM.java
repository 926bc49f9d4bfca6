/*
 * Declares the classroom-tool contract of a room client. Most tools come as a request method
 * paired with one or more event getters. Void requests give no result to the caller. A few calls,
 * such as submitAnswers, sendLotteryResult and the question requests, return a boolean, an
 * Observable or an LPError instead. Some tools also keep a synchronous cache getter, such as the
 * roll-call result, the web-page info and the award-group map.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRacerEndModel;
import com.baijiayun.livecore.models.LPAnswerRacerStartModel;
import com.baijiayun.livecore.models.LPAnswerRankModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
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
import com.baijiayun.livecore.models.LPSnippetPullReqModel;
import com.baijiayun.livecore.models.LPSnippetPullResModel;
import com.baijiayun.livecore.models.LPSnippetSubmitModel;
import com.baijiayun.livecore.models.LPTimerModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPVoteUserModel;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * Classroom tools: answerer, timers, lottery, roll call, questions, attention detection, PK, group
 * awards, web pages, snippets, answer racer and bonus points.
 */
public interface ToolBoxVM {

    void start();

    /**
     * Keys and values are both Integers. requestGroupAward takes the group as an int userGroupId.
     */
    Map<Integer, Integer> getAwardGroupMap();

    Observable<LPLotteryResultModel> getObservableOfLottery();

    Observable<LPAnswerModel> getObservableOfAnswerUpdate();

    Observable<LPAnswerModel> getObservableOfAnswerStart();

    void requestAnswerStart(LPAnswerModel answer);

    Observable<LPAnswerEndModel> getObservableOfAnswerEnd();

    /**
     * Takes the answer id as a long, while requestAnswerRankList and requestAnswerPullReq take it
     * as a String, so callers convert between the two forms.
     */
    void requestAnswerEnd(boolean isRevoke, long answerId);

    Observable<LPAnswerRankModel> getObservableOfAnswerRankRes();

    /**
     * Takes topn as the number of entries and last_rank as an int.
     */
    void requestAnswerRankList(int topn, String answer_id, int last_rank);

    boolean submitAnswers(LPAnswerModel answer);

    /**
     * Same as the one-argument form but with an explicit submitTime as a long. Both return a
     * boolean.
     */
    boolean submitAnswers(LPAnswerModel answer, long submitTime);

    /**
     * Keys are typed Object, so lookups must use whatever key type the emitted map actually holds.
     */
    Observable<Map<Object, LPAnswerRecordModel>> getObservableOfAnswerPullRes();

    void requestAnswerPullReq(String answer_id);

    Observable<LPTimerModel> getObservableOfTimerStart();

    void requestTimerStart(LPTimerModel timerModel);

    Observable<LPDataUserModel> getObservableOfTimerRevoke();

    void requestTimerRevoke();

    Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStart();

    void requestCommandLottery(String lotteryId);

    /**
     * Unlike most requests here, the outcome comes back as an Observable of Boolean. The overload
     * below adds a wxNickName String.
     */
    Observable<Boolean> sendLotteryResult(long commandId, String number, String name);

    Observable<Boolean> sendLotteryResult(long commandId, String number, String name, String wxNickName);

    boolean enableAssistantRollCall();

    Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult();

    /**
     * The roll call has both this listener and the Observable below. getCacheRollCallResult gives
     * the last result synchronously.
     */
    void setOnRollCallListener(OnPhoneRollCallListener onRollCallListener);

    LPRoomRollCallResultModel getCacheRollCallResult();

    void startRollCall(long rollCallId);

    Observable<LPQuestionPubModel> getObservableOfQuestionPub();

    void requestQuestionPub(LPQuestionPubTriggerModel questionPubModel);

    Observable<LPQuestionPullResModel> getObservableOfQuestionPullRes();

    /**
     * Question pull and send return an LPError directly, while requestQuestionPub returns nothing.
     */
    LPError requestQuestionPullReq(LPQuestionPullReqModel pullReqModel);

    Observable<LPQuestionSendModel> getObservableOfQuestionSendRes();

    LPError requestQuestionSend(String content);

    Observable<Boolean> getObservableOfQuestionForbidStatus();

    Observable<LPAttentionEndModel> getObservableOfAttentionEnd();

    Observable<LPJsonModel> getObservableOfAttentionDetection();

    void requestAttentionDetection(long detectionTime);

    /**
     * Takes a flag and the LPUserModel the report is attributed to.
     */
    void requestAttentionReport(boolean isActiveReport, LPUserModel from);

    Observable<String> getObservableOfAttentionAlert();

    void requestAttendtionAlert(LPAttentionAlertModel alertParams);

    Observable<LPPKStatusModel> getObservableOfPKStatus();

    Observable<List<LPVoteUserModel>> getObservableOfPKVote();

    void requestPKStatus();

    void requestPKVote(String voteNumber);

    /**
     * Start and pause take the same three values, current, total and onOff. End takes none, and
     * its event carries only a Boolean.
     */
    void requestBJTimerStart(long current, long total, boolean onOff);

    void requestBJTimerPause(long current, long total, boolean onOff);

    void requestBJTimerEnd();

    Observable<LPBJTimerModel> getObservableOfBJTimerStart();

    Observable<LPBJTimerModel> getObservableOfBJTimerPause();

    Observable<Boolean> getObservableOfBJTimerEnd();

    void requestGroupAward(int userGroupId, String content);

    Observable<LPGroupAwardModel> getObservableOfGroupAward();

    void requestGroupInfoAward();

    Observable<LPGroupInfoAwardModel> getObservableOfGroupInfoAward();

    Observable<LPWebPageInfoModel> getObservableOfWebPageInfo();

    void requestOpenWebPage(LPWebPageInfoModel webPageInfoModel);

    LPWebPageInfoModel getWebPageInfo();

    Observable<LPComponentDestroyModel> getObservableOfComponentDestroy();

    /**
     * Takes a ComponentType. The matching event arrives as an LPComponentDestroyModel.
     */
    void requestComponentDestroy(LPConstants.ComponentType componentType);

    Observable<LPDocViewUpdateModel> getObservableOfWebpageUpdate();

    void requestWebpageUpdate(LPDocViewUpdateModel documentViewModel);

    Observable<LPDocViewUpdateModel> getObservableOfSnippetViewUpdate();

    /**
     * The snippet view update has both a live stream and a cache stream. The cache stream is
     * paired with the argument-less requestSnippetViewUpdateCache.
     */
    Observable<LPDocViewUpdateModel> getObservableOfSnippetViewUpdateCache();

    void requestSnippetViewUpdateCache();

    void requestSnippetViewUpdate(LPDocViewUpdateModel documentViewModel);

    void requestTimerCache();

    void requestSnippetPublish(LPSnippetPublishModel publishModel);

    Observable<LPSnippetPublishModel> getObservableOfSnippetPublish();

    void requestSnippetParticipate(LPSnippetSubmitModel submitModel);

    Observable<LPSnippetSubmitModel> getObservableOfSnippetParticipate();

    void requestSnippetSubmit(LPSnippetSubmitModel submitModel);

    Observable<LPSnippetSubmitModel> getObservableOfSnippetSubmit();

    void requestSnippetPullReq(LPSnippetPullReqModel pullReqModel);

    Observable<LPSnippetPullResModel> getObservableOfSnippetPullRes();

    /**
     * The per-user pull sends an LPSnippetPullReqModel and yields single models, while this
     * pull-all form takes no argument and its stream yields a List.
     */
    void requestSnippetPullAllReq();

    Observable<List<LPSnippetPullResModel>> getObservableOfSnippetPullAllRes();

    Observable<LPAnswerRacerStartModel> getObservableOfAnswerRacerStart();

    void requestAnswerRacerParticipate(IUserModel user);

    void requestAnswerRacerEnd(boolean isRevoke);

    /**
     * Takes prepareTime as an int. requestAnswerRacerEnd below takes only an isRevoke flag, like
     * requestAnswerEnd.
     */
    void requestAnswerRacerStart(int prepareTime);

    Observable<LPAnswerRacerEndModel> getObservableOfAnswerRacerEnd();

    boolean enableUseBonusPoints();

    /**
     * Takes a BonusPointType and an int topn, and results arrive on the rank-list Observable.
     */
    void requestBonusPointsRankList(LPConstants.BonusPointType type, int topn);

    Observable<LPBonusPointsRankList> getObservableOfBonusPointsRankList();

    Observable<LPBonusPointRemain> getObservableOfBonusPointsRemainUpdate();

    /**
     * Emits bare Integers, unlike the remain update, which emits an LPBonusPointRemain model.
     */
    Observable<Integer> getObservableOfBonusPointsAdd();

    void destroy();
}
