/*
 * Subscribes in its constructor to the engine's clear stream and signal stream, and turns each
 * signal batch into RxJava emissions by message type. Media, presenter and notice signals are
 * emitted one at a time as they are routed. Chat and document signals are gathered per batch and
 * emitted as one list each after the batch. Document signals also keep docSnapshot and
 * lastPageChange up to date, so a later subscriber of the document stream first gets the current
 * list and page. A full clear resets that state, while a messages-only clear emits a clear model
 * instead, and the last notice is kept for requestNotice to send again.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.bean.models.LPMediaModel;
import com.baijiayun.playback.bean.models.LPMessageModel;
import com.baijiayun.playback.bean.models.LPPresenterChangeModel;
import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.playback.mockserver.ChatServer;
import com.baijiayun.playback.mockserver.RoomServer;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.videoplayer.log.BJLog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.subjects.PublishSubject;

/**
 * The room and chat server of a playback: it turns the signals the engine sends into the models
 * a live room server would deliver.
 */
public class RoomServerImpl implements RoomServer, ChatServer {
    public final SAEngine saEngine;

    public final PublishSubject<LPMediaModel> mediaSubject = PublishSubject.create();
    public final PublishSubject<LPMediaModel> mediaRepublishSubject = PublishSubject.create();
    public final PublishSubject<LPMediaModel> mediaExtSubject = PublishSubject.create();
    public final PublishSubject<LPPresenterChangeModel> presenterChangeSubject = PublishSubject.create();
    public final PublishSubject<List<LPMessageModel>> messageListSubject = PublishSubject.create();
    /**
     * A processor rather than a subject, because the interface hands the messages-only clear out
     * as a Flowable.
     */
    public final PublishProcessor<LPMockClearCacheModel> mockClearMessageProcessor = PublishProcessor.create();
    public final PublishSubject<List<LPResRoomDocListModel>> docListSubject = PublishSubject.create();
    public final PublishSubject<LPResRoomNoticeModel> noticeSubject = PublishSubject.create();

    /**
     * The document list of the last rebuild and the page shown since, handed to a late subscriber
     * of the document stream first.
     */
    public List<LPResRoomDocListModel> docSnapshot = new ArrayList<>();
    /**
     * Kept apart from docSnapshot so that only the latest page change is replayed, not every page
     * change since the last clear.
     */
    public LPResRoomDocListModel lastPageChange;
    /**
     * Replaced by each notice_change signal and left alone by both kinds of clear.
     */
    public LPResRoomNoticeModel lastNotice;

    public RoomServerImpl(SAEngine saEngine) {
        this.saEngine = saEngine;
        // Both live as long as the engine, which belongs to the same room.
        saEngine.getObservableOfClear().subscribe(this::onClear);
        saEngine.getObservableOfSignals().subscribe(this::onSignals);
    }

    /**
     * A messages-only clear leaves document state alone and only emits a marker. A full clear
     * emits nothing itself; it resets the stored documents so a subscriber joining afterwards
     * replays only what follows.
     */
    private void onClear(boolean messagesOnly) {
        if (messagesOnly) {
            mockClearMessageProcessor.onNext(new LPMockClearCacheModel());
        } else {
            docSnapshot = new ArrayList<>();
            lastPageChange = null;
        }
    }

    /**
     * Routes each signal by its message type; chat and documents go out as one list per batch.
     */
    private void onSignals(List<JsonItem> signals) {
        List<LPMessageModel> messages = new ArrayList<>();
        List<LPResRoomDocListModel> docs = new ArrayList<>();
        for (JsonItem signal : signals) {
            // Each signal is guarded alone, so a malformed one is logged and skipped while the
            // rest of the batch is still routed; a signal whose parse throws adds nothing to
            // either list.
            try {
                route(signal, messages, docs);
            } catch (RuntimeException e) {
                BJLog.e("RoomServerImpl", "bad " + signal.getMessageType() + " signal: " + e);
            }
        }
        // doc_del signals reach current subscribers but are never stored, and only the latest
        // page_change is kept. For example, the batch doc_add A, page_change p1, page_change p2
        // adds A to the snapshot, sets lastPageChange to p2 and emits all three.
        if (!docs.isEmpty()) {
            for (LPResRoomDocListModel doc : docs) {
                if ("page_change".equals(doc.messageType)) {
                    lastPageChange = doc;
                } else if (!"doc_del".equals(doc.messageType)) {
                    docSnapshot.add(doc);
                }
            }
            docListSubject.onNext(docs);
        }
        // An empty batch emits nothing, so subscribers never get an empty message list.
        if (!messages.isEmpty()) {
            messageListSubject.onNext(messages);
        }
    }

    /**
     * Types not listed fall through and are dropped. Media, presenter and notice models reach
     * subscribers during routing, before the batch's chat and document lists are emitted.
     */
    private void route(JsonItem signal, List<LPMessageModel> messages, List<LPResRoomDocListModel> docs) {
        switch (signal.getMessageType()) {
            case "media_publish":
                mediaSubject.onNext(parse(signal, LPMediaModel.class));
                break;
            case "media_republish":
                mediaRepublishSubject.onNext(parse(signal, LPMediaModel.class));
                break;
            // Both extension signals share one stream, so a subscriber cannot tell a publish from
            // a republish here.
            case "media_publish_ext":
            case "media_republish_ext":
                mediaExtSubject.onNext(parse(signal, LPMediaModel.class));
                break;
            case "presenter_change":
                presenterChangeSubject.onNext(parse(signal, LPPresenterChangeModel.class));
                break;
            case "message_receive":
                messages.add(parse(signal, LPMessageModel.class));
                break;
            case "doc_all_res":
            case "doc_add":
            case "page_add":
            case "page_change":
            case "doc_del":
                docs.add(parse(signal, LPResRoomDocListModel.class));
                break;
            case "notice_change":
                lastNotice = parse(signal, LPResRoomNoticeModel.class);
                noticeSubject.onNext(lastNotice);
                break;
            default:
                break;
        }
    }

    /**
     * Any exception from parsing propagates to the per-signal catch in onSignals.
     */
    private <T> T parse(JsonItem signal, Class<T> type) {
        return PBJsonUtils.parseJsonObject(signal.getData(), type);
    }

    @Override
    public Observable<LPMediaModel> getObservableOfMedia() {
        return mediaSubject;
    }

    @Override
    public Observable<LPMediaModel> getObservableOfMediaRepublish() {
        return mediaRepublishSubject;
    }

    @Override
    public Observable<LPMediaModel> getObservableOfMediaExt() {
        return mediaExtSubject;
    }

    @Override
    public Observable<LPPresenterChangeModel> getObservableOfPresenterChange() {
        return presenterChangeSubject;
    }

    /**
     * Delivered on the main thread, after any clear that was sent before it.
     */
    @Override
    public Observable<List<LPMessageModel>> getObservableOfMessageList() {
        // Each call wraps the same subject in a new observeOn, so all callers share the emissions.
        return messageListSubject.observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Flowable<LPMockClearCacheModel> getObservableOfMockClearMessageOnly() {
        return mockClearMessageProcessor;
    }

    /**
     * A subscriber first gets the document list sent so far, with the page on show.
     */
    @Override
    public Observable<List<LPResRoomDocListModel>> getObservableOfDocList() {
        // The snapshot is built at subscription, not when this method is called, so each
        // subscriber sees the state current when it subscribes. It is a copy, so later additions
        // do not change what is replayed. With docSnapshot [A, B] and page p, the first emission
        // is the single list [A, B, p]; with neither, the plain subject is returned.
        return Observable.defer(() -> {
            List<LPResRoomDocListModel> snapshot = new ArrayList<>(docSnapshot);
            if (lastPageChange != null) {
                snapshot.add(lastPageChange);
            }
            return snapshot.isEmpty() ? docListSubject : docListSubject.startWith(snapshot);
        });
    }

    @Override
    public Observable<LPResRoomNoticeModel> getObservableOfNoticeChange() {
        return noticeSubject;
    }

    @Override
    public void requestNotice() {
        // Re-emits to every current subscriber, not only the caller, and does nothing before the
        // first notice.
        if (lastNotice != null) {
            noticeSubject.onNext(lastNotice);
        }
    }
}
