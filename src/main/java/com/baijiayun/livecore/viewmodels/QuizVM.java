/*
 * Declares the quiz contract of a room client. Teacher-side calls to start, end, solve and save
 * return an LPError directly. Sends and submits return nothing. Quiz lists, details, export links
 * and quiz events come back as RxJava Observables.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPQuizCacheModel;
import com.baijiayun.livecore.models.LPQuizModel;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * Quizzes of a room: the teacher's start, end, solution and bank requests, and the students'
 * submits.
 */
public interface QuizVM {

    /**
     * Returns nothing itself. Of the declared members, only getQuizCacheList and
     * getObservableOfQuizCacheList hand out an LPQuizCacheModel.
     */
    void requestQuizCacheList();

    void sendQuizReq();

    void sendSubmit(String number);

    /**
     * Takes the answer as an untyped String-to-Object map, the same shape submitQuizToSuper takes,
     * so both calls need the same keys built by the caller.
     */
    void submitQuiz(String quizId, Map<String, Object> answer);

    void submitQuizToSuper(String quizId, Map<String, Object> answer);

    LPQuizCacheModel getQuizCacheList();

    /**
     * The start, end and solution calls take the quiz id as a String and report through the
     * returned LPError. The detail, delete, export and info calls below take it as a long and
     * answer through an Observable, so callers convert between the two forms.
     */
    LPError requestQuizEnd(String quizId);

    LPError requestQuizSolution(String quizId, Map<String, Object> quizInfo);

    LPError requestQuizStart(String quizId, boolean isPublish);

    LPError saveQuiz(LPQuizModel quizModel);

    Observable<LPQuizModel> getObservableOfQuizDetail(long quizId, LPConstants.LPExamQuizType quizType);

    Observable<Boolean> deleteQuiz(long quizId);

    Observable<String> getObservableOfExportUrl(long quizId, LPConstants.LPExamQuizType quizType);

    Observable<List<LPQuizModel>> getObservableOfListQuiz();

    Observable<LPQuizModel> getObservableOfQuizInfo(long quizId);

    Observable<List<LPQuizModel>> getObservableOfRoomQuiz();

    Observable<LPQuizCacheModel> getObservableOfQuizCacheList();

    Observable<LPJsonModel> getObservableOfQuizEnd();

    Observable<LPJsonModel> getObservableOfQuizSolution();

    Observable<LPJsonModel> getObservableOfQuizStart();

    Observable<LPJsonModel> getObservableOfQuizRes();

    void requestRoomQuiz();

    Observable<Boolean> importExcel(String fileUrl);

    String getRoomToken();

    void destroy();
}
