/*
 * Declares the toolbox contract as RxJava Observables for quiz start and end, both carried as
 * LPJsonModel, and for answer start and end, the question queue and gift sends. It also has start
 * and destroy calls.
 */
package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.LPAnswerEndModel;
import com.baijiayun.playback.bean.models.LPAnswerModel;
import com.baijiayun.playback.bean.models.LPJsonModel;
import com.baijiayun.playback.bean.models.LPLiveGiftModel;
import com.baijiayun.playback.bean.models.LPQuestionPullResItem;

import io.reactivex.Observable;

import java.util.List;

public interface ToolBoxVM {
    Observable<LPJsonModel> getObservableOfQuizStart();

    Observable<LPJsonModel> getObservableOfQuizEnd();

    Observable<LPAnswerModel> getObservableOfAnswerStart();

    Observable<LPAnswerEndModel> getObservableOfAnswerEnd();

    Observable<List<LPQuestionPullResItem>> getObservableOfQuestionQueue();

    Observable<List<LPLiveGiftModel>> getObservableOfGiftSend();

    void start();

    void destroy();
}
