/*
 * Gives the live-room quiz feature its client-side operations by delegating to the SDK context's
 * room server (real-time signalling) and web server (Observable requests). Teacher and assistant
 * actions are gated by isTeacherOrAssistant. On refusal, the fire-and-forget calls return an
 * LPError built from -13, and the Observable calls return an Observable that errors with
 * ERROR_MESSAGE. Start, solution, end, delete and a successful save each record a status in a quiz
 * cache model and broadcast it under QUIZ_CACHE_LIST_KEY. Incoming start, solution, end and result
 * streams are filtered so they reach only users who are neither teacher nor assistant and not in
 * audition mode.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPQuizCacheModel;
import com.baijiayun.livecore.models.LPQuizModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.viewmodels.QuizVM;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LPQuizViewModel extends LPBaseViewModel implements QuizVM {
    /**
     * Broadcast cache key shared by requestQuizCacheList, which asks the room server for the
     * stored value, and updateQuizCache, which writes it.
     */
    public static final String QUIZ_CACHE_LIST_KEY = "quiz_cache_list";
    public static final String ERROR_MESSAGE = "权限错误";
    /**
     * Reloaded from getQuizCacheList at the start of every updateQuizCache call, then edited and
     * broadcast; it holds the model from the latest update, or null before the first one.
     */
    public LPQuizCacheModel quizCacheModel;

    public LPQuizViewModel(LPSDKContext lpSDKContext) {
        super(lpSDKContext);
    }

    @Override
    public void requestQuizCacheList() {
        getLPSDKContext().getRoomServer().requestBroadcastCache(QUIZ_CACHE_LIST_KEY);
    }

    @Override
    public void sendQuizReq() {
        String userNumber = getLPSDKContext().getCurrentUser().getNumber();
        getLPSDKContext().getRoomServer().sendQuizReq(userNumber);
    }

    @Override
    public void sendSubmit(String number) {
        // Unlike submitQuiz, the user number comes from the caller rather than from the current
        // user.
        getLPSDKContext().getRoomServer().sendQuizSubmit(number);
    }

    @Override
    public void submitQuiz(String quizId, Map<String, Object> answer) {
        // Identity fields are read from the current user at call time. The group is sent here but
        // not by submitQuizToSuper.
        String number = getLPSDKContext().getCurrentUser().getNumber();
        String name = getLPSDKContext().getCurrentUser().getName();
        int group = getLPSDKContext().getCurrentUser().getGroup();
        getLPSDKContext().getRoomServer().submitQuiz(quizId, number, name, group, answer);
    }

    @Override
    public void submitQuizToSuper(String quizId, Map<String, Object> answer) {
        String number = getLPSDKContext().getCurrentUser().getNumber();
        String name = getLPSDKContext().getCurrentUser().getName();
        getLPSDKContext().getRoomServer().submitQuizToSuper(quizId, number, name, answer);
    }

    @Override
    public LPQuizCacheModel getQuizCacheList() {
        // Reads the cache held by the global view model; updateQuizCache treats a null result as
        // an empty cache.
        return getLPSDKContext().getGlobalVM().getLPQuizCacheModel();
    }

    @Override
    public LPError requestQuizEnd(String quizId) {
        // Only teachers and assistants pass, and the QUIZ_END status is broadcast to the cache
        // before the end request itself is sent. Any other role gets the error built from -13 and
        // nothing is sent, so null means the request was issued.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            updateQuizCache(quizId, LPConstants.LPQuizCacheStauts.QUIZ_END);
            getLPSDKContext().getRoomServer().requestQuizEnd(quizId);
            return null;
        }
        return LPError.getNewError(-13);
    }

    @Override
    public LPError requestQuizSolution(String quizId, Map<String, Object> quizInfo) {
        // Same gate and order as requestQuizEnd, recording QUIZ_SOLUTION before the solution map
        // is forwarded unchanged.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            updateQuizCache(quizId, LPConstants.LPQuizCacheStauts.QUIZ_SOLUTION);
            getLPSDKContext().getRoomServer().requestQuizSolution(quizId, quizInfo);
            return null;
        }
        return LPError.getNewError(-13);
    }

    @Override
    public LPError requestQuizStart(String quizId, boolean isPublish) {
        // Same gate and order, recording QUIZ_START; isPublish is passed to the room server as is.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            updateQuizCache(quizId, LPConstants.LPQuizCacheStauts.QUIZ_START);
            getLPSDKContext().getRoomServer().requestQuizStart(quizId, isPublish);
            return null;
        }
        return LPError.getNewError(-13);
    }

    @SuppressLint("CheckResult")
    @Override
    public LPError saveQuiz(LPQuizModel quizModel) {
        // The save runs asynchronously, so null is returned once the request is subscribed. The
        // cache gains a QUIZ_ADD entry only when the server later emits a non-empty quiz id.
        // Errors only have their stack trace printed.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getWebServer().saveQuiz(getCurrentUserNumber(),
                    getRoomId(),
                    getRoomToken(),
                    quizModel)
                    .subscribe(this::addQuizToCache, Throwable::printStackTrace);
            return null;
        }
        return LPError.getNewError(-13, ERROR_MESSAGE);
    }

    @Override
    public Observable<LPQuizModel> getObservableOfQuizDetail(long quizId, LPConstants.LPExamQuizType quizType) {
        // The role is checked when this method is called, not on subscription; a refused caller
        // gets an Observable that errors at once with ERROR_MESSAGE.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            return getLPSDKContext().getWebServer().getQuizDetail(
                    getCurrentUserNumber(), quizId, quizType, getRoomId(), getRoomToken());
        }
        return Observable.error(new RuntimeException(ERROR_MESSAGE));
    }

    @Override
    public Observable<Boolean> deleteQuiz(long quizId) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            // QUIZ_DELETE is broadcast when this method is called, before the returned delete
            // Observable is subscribed, and that broadcast stays even if the deletion errors. The
            // numeric id becomes the cache's string key, e.g. 42 becomes "42".
            updateQuizCache(quizId + "", LPConstants.LPQuizCacheStauts.QUIZ_DELETE);
            return getLPSDKContext().getWebServer().deleteQuiz(
                    getCurrentUserNumber(),
                    quizId,
                    getRoomId(),
                    getRoomToken());
        }
        return Observable.error(new RuntimeException(ERROR_MESSAGE));
    }

    @Override
    public Observable<String> getObservableOfExportUrl(long quizId, LPConstants.LPExamQuizType quizType) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            return getLPSDKContext().getWebServer().getQuizExportUrl(
                    getCurrentUserNumber(),
                    quizId,
                    quizType,
                    getRoomId(),
                    getRoomToken());
        }
        return Observable.error(new RuntimeException(ERROR_MESSAGE));
    }

    @Override
    public Observable<List<LPQuizModel>> getObservableOfListQuiz() {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            return getLPSDKContext().getWebServer().getQuizList(
                    getCurrentUserNumber(),
                    getRoomId(),
                    getRoomToken());

        }
        return Observable.error(new RuntimeException(ERROR_MESSAGE));
    }

    @Override
    public Observable<LPQuizModel> getObservableOfQuizInfo(long quizId) {
        // The gate is the reverse of the other web calls here: teachers and assistants get the
        // error, and only other roles reach the server.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            return Observable.error(new RuntimeException(ERROR_MESSAGE));
        }
        return getLPSDKContext().getWebServer().getQuizInfo(getCurrentUserNumber(),
                quizId,
                getRoomId(),
                getRoomToken());
    }

    @Override
    public Observable<List<LPQuizModel>> getObservableOfRoomQuiz() {
        // Unlike the start, end, solution and result streams, this one is returned without role or
        // audition filters.
        return getLPSDKContext().getRoomServer().getObservableOfQuizInfo();
    }

    @Override
    public Observable<LPQuizCacheModel> getObservableOfQuizCacheList() {
        return getLPSDKContext().getGlobalVM().getObservableOfLPQuizCacheModel();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizEnd() {
        // Both filters run again for every event against the current user at that moment, so a
        // teacher, an assistant or anyone in audition mode gets no end events. The event content
        // is never inspected.
        return getLPSDKContext().getRoomServer()
                .getObservableOfQuizEnd()
                .filter(this::isNotTeacherOrAssistant)
                .filter(this::isNotAudition);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizSolution() {
        return getLPSDKContext().getRoomServer()
                .getObservableOfQuizSolution()
                .filter(this::isStudentForSolution)
                .filter(this::isNotAuditionForSolution);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizStart() {
        // Logging comes after both filters, so the debug log records only starts that actually
        // reach non-teacher, non-assistant users.
        return getLPSDKContext().getRoomServer()
                .getObservableOfQuizStart()
                .filter(this::isStudentForStart)
                .filter(this::isNotAuditionForStart)
                .doOnNext(item -> AliYunLogHelper.getInstance().addDebugLog("测验开始：" + LPJsonUtils.toString(item)));
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizRes() {
        // Result events come from the global view model rather than the room server, but get the
        // same role and audition filtering.
        return getLPSDKContext().getGlobalVM().getObservableOfQuizRes()
                .filter(this::isStudentForQuizRes)
                .filter(this::isNotAuditionForQuizRes);
    }

    @Override
    public void requestRoomQuiz() {
        getLPSDKContext().getRoomServer().requestQuizInfo();
    }

    /**
     * Predicate for the filters above: the item argument is required by the filter signature but
     * unused, and only the current user's type decides. E.g. Assistant gives false, while any type
     * other than Teacher or Assistant gives true.
     */
    private boolean isStudentForQuizRes(LPJsonModel item) throws Exception {
        return getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher
                && getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Assistant;
    }

    /**
     * Re-read per event, so entering audition mode blocks later result events without a new
     * subscription.
     */
    private boolean isNotAuditionForQuizRes(LPJsonModel item) throws Exception {
        return !getLPSDKContext().isAudition();
    }

    private boolean isStudentForSolution(LPJsonModel item) throws Exception {
        return getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher
                && getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Assistant;
    }

    private boolean isNotAuditionForSolution(LPJsonModel item) throws Exception {
        return !getLPSDKContext().isAudition();
    }

    private boolean isStudentForStart(LPJsonModel item) throws Exception {
        return getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher
                && getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Assistant;
    }

    private boolean isNotAuditionForStart(LPJsonModel item) throws Exception {
        return !getLPSDKContext().isAudition();
    }

    @Override
    public void destroy() {
        // Only the base clean-up runs; this class keeps no Disposable of its own, and the saveQuiz
        // subscription is not stored.
        super.destroy();
    }


    @Override
    public Observable<Boolean> importExcel(String fileUrl) {
        // Same role gate as the other web calls; the file URL is forwarded untouched.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            return getLPSDKContext().getWebServer()
                    .importQuizExcel(fileUrl,
                            getCurrentUserNumber(),
                            getRoomId(),
                            getRoomToken());
        }
        return Observable.error(new RuntimeException(ERROR_MESSAGE));
    }

    @Override
    public String getRoomToken() {
        return getLPSDKContext().getRoomToken();
    }

    public final void updateQuizCache(String quizId, LPConstants.LPQuizCacheStauts stauts) {
        // Starts from the global cache each time, so statuses already in it are kept; a null cache
        // is replaced by a new model with an empty map. The quiz's entry is overwritten, e.g.
        // moving from QUIZ_ADD to QUIZ_START under the same key. updatedQuizId marks which entry
        // changed, and the whole model is serialised to JSON and broadcast.
        quizCacheModel = getQuizCacheList();
        if (quizCacheModel == null) {
            quizCacheModel = new LPQuizCacheModel();
            quizCacheModel.quizStatusList = new HashMap<>();
        }
        quizCacheModel.quizStatusList.put(quizId, stauts.getType());
        quizCacheModel.updatedQuizId = quizId;
        getLPSDKContext().getRoomServer().requestBroadcastSend(
                QUIZ_CACHE_LIST_KEY,
                LPJsonUtils.toJsonObject(quizCacheModel),
                true,
                true);
    }

    public final String getHostUrl() {
        // Indexes HOSTS_WEB by the deploy type's numeric type, so that number must be a valid
        // index into the array.
        return LPConstants.HOSTS_WEB[getLPSDKContext().getDeployType().getType()];
    }

    public final String getCurrentUserNumber() {
        return getLPSDKContext().getCurrentUser().getNumber();
    }

    public final long getRoomId() {
        return getLPSDKContext().getRoomInfo().roomId;
    }

    private boolean isNotTeacherOrAssistant(LPJsonModel jsonModel) throws Exception {
        return getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher
                && getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Assistant;
    }

    private boolean isNotAudition(LPJsonModel jsonModel) throws Exception {
        return !getLPSDKContext().isAudition();
    }

    /**
     * Success callback of saveQuiz; a null or empty id from the server adds nothing to the cache.
     */
    private void addQuizToCache(String quizId) throws Exception {
        if (!TextUtils.isEmpty(quizId)) {
            updateQuizCache(quizId, LPConstants.LPQuizCacheStauts.QUIZ_ADD);
        }
    }
}
