/*
 * Once start is called, subscribes to the engine's signal stream and the global clear-cache
 * stream. It sorts each signal batch by type: quiz and answer signals go out one at a time,
 * question signals are merged into an id-keyed map, and gift signals are collected. After the
 * batch, the whole question list is emitted once if any question signal arrived, and the batch's
 * gifts are emitted as one list if there were any. A clear-cache event empties the question map
 * and emits an empty queue. destroy disposes the subscriptions and completes every subject.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.bean.models.LPAnswerEndModel;
import com.baijiayun.playback.bean.models.LPAnswerModel;
import com.baijiayun.playback.bean.models.LPJsonModel;
import com.baijiayun.playback.bean.models.LPLiveGiftModel;
import com.baijiayun.playback.bean.models.LPQuestionPullResItem;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.playback.viewmodel.ToolBoxVM;
import com.baijiayun.videoplayer.log.BJLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Replays the quizzes, answer sheets, question queue and gifts of the recorded class. Nothing is
 * delivered before start.
 */
public class ToolBoxViewModel extends BaseVM implements ToolBoxVM {
    public final PublishSubject<LPJsonModel> quizStartSubject = PublishSubject.create();
    public final PublishSubject<LPJsonModel> quizEndSubject = PublishSubject.create();
    public final PublishSubject<LPAnswerModel> answerStartSubject = PublishSubject.create();
    public final PublishSubject<LPAnswerEndModel> answerEndSubject = PublishSubject.create();
    public final PublishSubject<List<LPQuestionPullResItem>> questionQueueSubject = PublishSubject.create();
    public final PublishSubject<List<LPLiveGiftModel>> giftSubject = PublishSubject.create();
    /**
     * The questions asked so far, keyed by id in order of asking.
     */
    public final Map<String, LPQuestionPullResItem> questions = new LinkedHashMap<>();
    /**
     * Guards start against subscribing twice, which would deliver each signal twice. destroy
     * leaves it true, so start does nothing after destroy.
     */
    public boolean started;

    public ToolBoxViewModel(LPSDKContext sdkContext) {
        super(sdkContext);
    }

    @Override
    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Emitting an empty list tells subscribers to drop the whole question queue.
        disposables.add(getSdkContext().getGlobalVM().getObservableOfMockClearCache().subscribe(model -> {
            questions.clear();
            questionQueueSubject.onNext(new ArrayList<>());
        }));
        disposables.add(getSdkContext().getSAEngine().getObservableOfSignals().subscribe(this::onSignals));
    }

    private void onSignals(List<JsonItem> signals) {
        // The queue is emitted once per batch, however many question signals the batch holds.
        boolean questionsChanged = false;
        List<LPLiveGiftModel> gifts = new ArrayList<>();
        for (JsonItem signal : signals) {
            JsonObject data = signal.getData();
            // If a question_pull_res list throws partway, the questions put before the failure
            // stay in the map, but that signal does not set questionsChanged.
            try {
                switch (signal.getMessageType()) {
                    case "quiz_start":
                        quizStartSubject.onNext(toJsonModel(data));
                        break;
                    case "quiz_end":
                        quizEndSubject.onNext(toJsonModel(data));
                        break;
                    case "answer_start":
                        answerStartSubject.onNext(PBJsonUtils.parseJsonObject(data, LPAnswerModel.class));
                        break;
                    case "answer_end":
                        answerEndSubject.onNext(PBJsonUtils.parseJsonObject(data, LPAnswerEndModel.class));
                        break;
                    case "question_pull_res":
                        // A pull response with no list still counts as a change, so the current
                        // queue is emitted again.
                        if (data.has("list")) {
                            for (JsonElement element : data.getAsJsonArray("list")) {
                                putQuestion(PBJsonUtils.parseJsonObject(element.getAsJsonObject(), LPQuestionPullResItem.class));
                            }
                        }
                        questionsChanged = true;
                        break;
                    case "question_pub":
                    case "question_send_res":
                        putQuestion(PBJsonUtils.parseJsonObject(data, LPQuestionPullResItem.class));
                        questionsChanged = true;
                        break;
                    case "live_gift_broadcast":
                        gifts.add(toGift(data));
                        break;
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                BJLog.e("ToolBoxViewModel", "bad " + signal.getMessageType() + " signal: " + e);
            }
        }
        if (questionsChanged) {
            // A copy is emitted, so later puts do not alter a list a subscriber holds.
            questionQueueSubject.onNext(new ArrayList<>(questions.values()));
        }
        if (!gifts.isEmpty()) {
            giftSubject.onNext(gifts);
        }
    }

    private LPJsonModel toJsonModel(JsonObject data) {
        LPJsonModel model = new LPJsonModel();
        // Quiz signals pass on their raw JSON without parsing it into a typed model.
        model.data = data;
        return model;
    }

    /**
     * A later signal for the same question, such as a status change, replaces the earlier one in
     * place.
     */
    private void putQuestion(LPQuestionPullResItem item) {
        // Items without an id are dropped. An existing id keeps its original position in the
        // LinkedHashMap: after q1 and q2, an update of q1 leaves the order q1 (new), q2.
        if (item != null && item.id != null) {
            questions.put(item.id, item);
        }
    }

    /**
     * The signal carries the gift (gid, count) and the sender (id, name, avatar).
     */
    private LPLiveGiftModel toGift(JsonObject data) {
        // Without a gift object, an empty model is used, so the sender fields can still be filled.
        LPLiveGiftModel gift = data.has("gift")
                ? PBJsonUtils.parseJsonObject(data.getAsJsonObject("gift"), LPLiveGiftModel.class)
                : new LPLiveGiftModel();
        // Each sender field overrides the parsed one only when present, and a user value that is
        // not an object is ignored.
        if (data.has("user") && data.get("user").isJsonObject()) {
            JsonObject user = data.getAsJsonObject("user");
            gift.userId = user.has("id") ? user.get("id").getAsString() : gift.userId;
            gift.name = user.has("name") ? user.get("name").getAsString() : gift.name;
            gift.url = user.has("avatar") ? user.get("avatar").getAsString() : gift.url;
        }
        return gift;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizStart() {
        return quizStartSubject;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizEnd() {
        return quizEndSubject;
    }

    @Override
    public Observable<LPAnswerModel> getObservableOfAnswerStart() {
        return answerStartSubject;
    }

    @Override
    public Observable<LPAnswerEndModel> getObservableOfAnswerEnd() {
        return answerEndSubject;
    }

    @Override
    public Observable<List<LPQuestionPullResItem>> getObservableOfQuestionQueue() {
        return questionQueueSubject;
    }

    @Override
    public Observable<List<LPLiveGiftModel>> getObservableOfGiftSend() {
        return giftSubject;
    }

    @Override
    public void destroy() {
        dispose();
        questions.clear();
        // Completing the subjects ends each subscriber's stream, so none gets further events from
        // this instance.
        quizStartSubject.onComplete();
        quizEndSubject.onComplete();
        answerStartSubject.onComplete();
        answerEndSubject.onComplete();
        questionQueueSubject.onComplete();
        giftSubject.onComplete();
    }
}
