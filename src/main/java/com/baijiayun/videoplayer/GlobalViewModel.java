/*
 * Turns the room-wide signal batches from the engine into separate event streams. Broadcasts are
 * split by key into media-playing flags and cloud-video models, custom broadcasts are wrapped as
 * JSON models, and document updates are reduced to a scroll offset. A clear from the engine that
 * is not limited to messages is re-emitted as a mock clear-cache event, which other view models
 * subscribe to so they can drop state before replayed signals arrive. All streams are
 * PublishSubjects, so a subscriber sees only events sent after it subscribed.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.bean.models.LPJsonModel;
import com.baijiayun.playback.bean.models.LPPlayCloudVideoModel;
import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.videoplayer.log.BJLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Room-wide playback state that is not the room server's: the clear before a seek, the broadcasts
 * (media playing, cloud video, custom) and the scroll position of H5 documents.
 */
public class GlobalViewModel extends BaseVM {
    public final PublishSubject<LPMockClearCacheModel> mockClearCacheSubject = PublishSubject.create();
    public final PublishSubject<Boolean> playMediaSubject = PublishSubject.create();
    public final PublishSubject<LPPlayCloudVideoModel> playCloudVideoSubject = PublishSubject.create();
    public final PublishSubject<LPJsonModel> customBroadcastSubject = PublishSubject.create();
    public final PublishSubject<Float> docUpdateSubject = PublishSubject.create();

    public GlobalViewModel(LPSDKContext sdkContext) {
        super(sdkContext);
        // Only clears whose flag is false pass; a messages-only clear never reaches the mock
        // clear-cache stream.
        disposables.add(sdkContext.getSAEngine().getObservableOfClear()
                .filter(messagesOnly -> !messagesOnly)
                .subscribe(messagesOnly -> mockClearCacheSubject.onNext(new LPMockClearCacheModel())));
        disposables.add(sdkContext.getSAEngine().getObservableOfSignals().subscribe(this::onSignals));
    }

    private void onSignals(List<JsonItem> signals) {
        for (JsonItem signal : signals) {
            // Each signal is routed on its own, so a malformed one, such as a broadcast without a
            // key, is logged and the rest of the batch still goes out.
            try {
                route(signal);
            } catch (RuntimeException e) {
                BJLog.e("GlobalViewModel", "bad " + signal.getMessageType() + " signal: " + e);
            }
        }
    }

    private void route(JsonItem signal) {
        JsonObject data = signal.getData();
        switch (signal.getMessageType()) {
            case "broadcast_receive": {
                String key = data.get("key").getAsString();
                JsonElement value = data.get("value");
                // Keys other than these two are ignored; for play_media the value must be an
                // object holding a boolean playing field, or the signal fails and is logged.
                if ("play_media".equals(key)) {
                    playMediaSubject.onNext(value.getAsJsonObject().get("playing").getAsBoolean());
                } else if ("play_cloud_video".equals(key)) {
                    playCloudVideoSubject.onNext(PBJsonUtils.parseJsonObject(value.getAsJsonObject(), LPPlayCloudVideoModel.class));
                }
                break;
            }
            case "customcast_receive": {
                // The whole signal JSON becomes the model's data, not just a value field inside
                // it.
                LPJsonModel model = new LPJsonModel();
                model.data = data;
                customBroadcastSubject.onNext(model);
                break;
            }
            case "doc_update": {
                // The marker before the first update puts the document back at the top.
                if (data.has("first")) {
                    docUpdateSubject.onNext(0f);
                } else if (data.has("extra") && data.getAsJsonObject("extra").has("scroll_top")) {
                    docUpdateSubject.onNext(data.getAsJsonObject("extra").get("scroll_top").getAsFloat());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Emits before a seek replays the signals; whoever holds replayed state drops it.
     */
    public Observable<LPMockClearCacheModel> getObservableOfMockClearCache() {
        return mockClearCacheSubject;
    }

    public Observable<Boolean> getObservableOfPlayMedia() {
        return playMediaSubject;
    }

    public Observable<LPPlayCloudVideoModel> getObservableOfPlayCloudVideo() {
        return playCloudVideoSubject;
    }

    public Observable<LPJsonModel> getObservableOfCustomBroadcast() {
        return customBroadcastSubject;
    }

    /**
     * The scroll position of the H5 document on show.
     */
    public Observable<Float> getObservableOfDocUpdate() {
        return docUpdateSubject;
    }
}
