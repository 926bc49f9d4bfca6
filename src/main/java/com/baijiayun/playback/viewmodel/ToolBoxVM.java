package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.LPAnswerEndModel;
import com.baijiayun.playback.bean.models.LPAnswerModel;
import com.baijiayun.playback.bean.models.LPJsonModel;
import com.baijiayun.playback.bean.models.LPLiveGiftModel;
import com.baijiayun.playback.bean.models.LPQuestionPullResItem;

import i.a.q;

import java.util.List;

/**
 * Event streams for quizzes, answering, the question queue and gifts, with start and destroy
 * bounding its lifetime.
 */
public interface ToolBoxVM {
    q<LPJsonModel> getObservableOfQuizStart();

    q<LPJsonModel> getObservableOfQuizEnd();

    q<LPAnswerModel> getObservableOfAnswerStart();

    q<LPAnswerEndModel> getObservableOfAnswerEnd();

    q<List<LPQuestionPullResItem>> getObservableOfQuestionQueue();

    q<List<LPLiveGiftModel>> getObservableOfGiftSend();

    void start();

    void destroy();
}
