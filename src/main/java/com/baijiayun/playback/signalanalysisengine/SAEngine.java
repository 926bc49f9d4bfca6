package com.baijiayun.playback.signalanalysisengine;

import android.text.TextUtils;

import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.playback.util.RoomOutlineUtil;
import com.baijiayun.videoplayer.BroadcastSelector;
import com.baijiayun.videoplayer.DocEntry;
import com.baijiayun.videoplayer.DocListViewModel;
import com.baijiayun.videoplayer.DocSignalSelector;
import com.baijiayun.videoplayer.DocUpdateSelector;
import com.baijiayun.videoplayer.DocViewUpdateSignals;
import com.baijiayun.videoplayer.FileDownloadItem;
import com.baijiayun.videoplayer.JsonItem;
import com.baijiayun.videoplayer.NoticeChangeSelector;
import com.baijiayun.videoplayer.PageSignal;
import com.baijiayun.videoplayer.PlayMediaSelector;
import com.baijiayun.videoplayer.PlayerDataLoader;
import com.baijiayun.videoplayer.PresenterChangeSelector;
import com.baijiayun.videoplayer.QuizSignalSelector;
import com.baijiayun.videoplayer.SignalFileLoader;
import com.baijiayun.videoplayer.SignalIndexSearch;
import com.baijiayun.videoplayer.SignalSelector;
import com.baijiayun.videoplayer.UserEventSelector;
import com.baijiayun.videoplayer.log.BJLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Signal analysis engine of a playback. It reads the recorded signal files into timed items, kept
 * by one selector per kind of signal, and as playback time passes hands the items that fall due to
 * its subscribers: the room server and the view models.
 * <p>
 * Steady playback sends the items of each new stretch of time. A seek, a backward jump or the first
 * time after loading sends a clear first, then the items that make up the state at the new time.
 * Chat is read from its own files, one at a time, through a SignalFileLoader.
 */
public class SAEngine {
    private static final String TAG = "SAEngine";

    public DocSignalSelector docSelector;
    public DocUpdateSelector docUpdateSelector;
    public DocViewUpdateSignals docViewUpdateSelector;
    public PlayMediaSelector playMediaSelector;
    public BroadcastSelector cloudVideoSelector;
    public PresenterChangeSelector presenterSelector;
    public NoticeChangeSelector noticeSelector;
    public QuizSignalSelector quizSelector;
    public UserEventSelector userEventSelector;
    public EventSelector mediaSelector;
    public EventSelector shapeSelector;
    public EventSelector eventSelector;
    /**
     * Every selector, in the order signals are offered to them; the first to take a signal keeps it.
     */
    public List<SignalSelector> selectors;
    /**
     * Selectors that hand out the state at a time: only their latest item is sent, and only when it
     * changed.
     */
    public List<SignalSelector> stateSelectors;
    /**
     * Selectors that hand out every item of a stretch of time.
     */
    public List<SignalSelector> timedSelectors;
    public final Map<SignalSelector, JsonItem> lastStates = new HashMap<>();

    /**
     * The whole document list (doc_all_res, doc_add and page_add), sent with every rebuild.
     */
    public List<JsonItem> docListSignals = new ArrayList<>();
    public SignalFileLoader chatLoader;
    public Disposable chatDownloadDisposable;
    public PlayerDataLoader dataLoader;

    /**
     * Read without the lock, so that playback ticks pass by while a load holds it.
     */
    public volatile boolean loaded;
    public boolean userSignalEnabled = true;
    /**
     * The second the last batch was sent for; -1 until the first one after loading.
     */
    public int lastTime = -1;
    /**
     * Chat filter: -1 shows every group, otherwise only group 0 and this group.
     */
    public int messageGroup = -1;
    public boolean messageModeTAOnly;

    public final PublishSubject<List<JsonItem>> signalSubject = PublishSubject.create();
    public final PublishSubject<Boolean> clearSubject = PublishSubject.create();

    public SAEngine() {
        initSelectors();
    }

    /**
     * Batches of due signals, each in time order.
     */
    public Observable<List<JsonItem>> getObservableOfSignals() {
        return signalSubject;
    }

    /**
     * Emits before a batch that replaces what was sent so far: true when only the chat is replaced
     * (the chat filter changed), false when everything is (a seek).
     */
    public Observable<Boolean> getObservableOfClear() {
        return clearSubject;
    }

    /**
     * Reads the room signals of all, the user signals of user and, in the background, the chat
     * files. Either file may be null. Runs on the caller's thread, which should not be the main one.
     */
    public synchronized void loadSignalFiles(File all, File user, FileDownloadItem[] chatFiles) {
        clearState();
        readSignals(all);
        readSignals(user);
        for (SignalSelector selector : selectors) {
            selector.onSelectionEnd();
        }
        docListSignals = new ArrayList<>(docSelector.getSignals());
        try {
            docSelector.processSticks(buildStickSignals(), buildDocEntries());
        } catch (RuntimeException e) {
            BJLog.e(TAG, "processSticks failed: " + e);
        }
        if (chatFiles != null && chatFiles.length > 0) {
            chatLoader = new SignalFileLoader(chatFiles);
            prepareChatFiles(chatFiles);
        }
        loaded = true;
    }

    /**
     * Drops everything loaded; loadSignalFiles starts again from scratch.
     */
    public synchronized void reset() {
        clearState();
    }

    /**
     * Called as playback time passes, in seconds.
     */
    public void updatePlayingTime(int time) {
        if (!loaded) {
            return;
        }
        synchronized (this) {
            if (!loaded || time == lastTime) {
                return;
            }
            if (lastTime < 0 || time < lastTime) {
                rebuild(time);
            } else {
                sendSlice(lastTime, time);
            }
        }
    }

    /**
     * Playback jumped from one second to another: the state at to is sent again.
     */
    public void seek(int from, int to) {
        if (!loaded) {
            return;
        }
        synchronized (this) {
            if (loaded) {
                BJLog.d(TAG, "seek " + from + " -> " + to);
                rebuild(Math.max(to, 0));
            }
        }
    }

    public boolean isUserSignalEnabled() {
        return userSignalEnabled;
    }

    public void setUserSignalEnabled(boolean enabled) {
        this.userSignalEnabled = enabled;
    }

    public synchronized void setMessageGroup(int group) {
        messageGroup = group;
        resendMessages();
    }

    /**
     * Shows only the messages of teachers and assistants when taOnly is true.
     */
    public synchronized void setMessageModeTAOnly(boolean taOnly) {
        messageModeTAOnly = taOnly;
        resendMessages();
    }

    /**
     * The documents of the signals, for the room outline request: each id followed by a comma.
     */
    public synchronized String getOutlineParams() {
        return docSelector.getDocIds();
    }

    /**
     * The distinct file ids of the cloud videos played in class.
     */
    public synchronized List<String> getCloudVideoFids() {
        Set<String> fids = new LinkedHashSet<>();
        for (JsonItem item : cloudVideoSelector.signals) {
            JsonElement value = item.getData().get("value");
            if (value != null && value.isJsonObject() && value.getAsJsonObject().has("fid")) {
                fids.add(value.getAsJsonObject().get("fid").getAsString());
            }
        }
        return new ArrayList<>(fids);
    }

    /**
     * Turns the outline reply into the rows of the outline list: for each document in the order it
     * was first shown, a title row (type 0) and a row (type 1) for each of its pages in the order
     * they were first shown. Documents never shown have no rows.
     */
    public synchronized List<RoomOutlineBean> buildRoomOutline(List<RoomOutlineListBean.RoomOutlineData> outlineList,
                                                               List<DocListViewModel.DocPage> docPages) {
        List<PageSignal> pageSignals = new ArrayList<>(docSelector.pageChangeSignals);
        RoomOutlineUtil.sortRoomOutlineList(outlineList, pageSignals);
        List<RoomOutlineBean> result = new ArrayList<>();
        for (RoomOutlineListBean.RoomOutlineData data : outlineList) {
            String docId = data.getDocId();
            Set<Integer> pages = new HashSet<>();
            for (PageSignal pageSignal : pageSignals) {
                if (!TextUtils.equals(docId, pageSignal.getDocId()) || pageSignal.offsetTimestamp < 0) {
                    continue;
                }
                if (pages.isEmpty()) {
                    RoomOutlineBean title = new RoomOutlineBean(docId, 0);
                    title.setOffsetTimeStamp(pageSignal.offsetTimestamp);
                    title.setOffsetTimeStampMs(pageSignal.offsetTimestampMs);
                    result.add(RoomOutlineUtil.initRoomOutline(title, docPages));
                }
                if (pages.add(pageSignal.getPage())) {
                    RoomOutlineBean row = new RoomOutlineBean(docId, 1,
                            RoomOutlineUtil.findFromList(outlineList, docId, pageSignal.getPage()), pageSignal);
                    result.add(RoomOutlineUtil.initRoomOutline(row, docPages));
                }
            }
        }
        return result;
    }

    //================ loading ================

    public final void initSelectors() {
        docSelector = new DocSignalSelector();
        docUpdateSelector = new DocUpdateSelector();
        docViewUpdateSelector = new DocViewUpdateSignals();
        playMediaSelector = new PlayMediaSelector();
        cloudVideoSelector = new BroadcastSelector() {
            @Override
            public String getKey() {
                return "play_cloud_video";
            }

            @Override
            public List<? extends JsonItem> slice(int left, int right, boolean isSeeking) {
                // After a seek only the latest state of the cloud video matters.
                List<? extends JsonItem> items = super.slice(left, right, isSeeking);
                return isSeeking && items.size() > 1 ? items.subList(items.size() - 1, items.size()) : items;
            }
        };
        presenterSelector = new PresenterChangeSelector();
        noticeSelector = new NoticeChangeSelector();
        quizSelector = new QuizSignalSelector();
        userEventSelector = new UserEventSelector();
        mediaSelector = new EventSelector(true, "media_publish", "media_republish", "media_publish_ext", "media_republish_ext");
        shapeSelector = new EventSelector(true, "shape_add", "shape_append", "shape_update", "shape_del", "shape_all_res");
        eventSelector = new EventSelector(false, "customcast_receive", "doc_del");
        selectors = Arrays.asList(docSelector, docUpdateSelector, docViewUpdateSelector, playMediaSelector,
                cloudVideoSelector, presenterSelector, noticeSelector, quizSelector, userEventSelector,
                mediaSelector, shapeSelector, eventSelector);
        stateSelectors = Arrays.asList(docSelector, docUpdateSelector, noticeSelector);
        timedSelectors = Arrays.asList(playMediaSelector, cloudVideoSelector, presenterSelector, quizSelector,
                userEventSelector, mediaSelector, shapeSelector, eventSelector);
    }

    public final void clearState() {
        loaded = false;
        lastTime = -1;
        LPRxUtils.dispose(chatDownloadDisposable);
        chatLoader = null;
        docListSignals = new ArrayList<>();
        lastStates.clear();
        initSelectors();
    }

    /**
     * Streams the top-level array of the file. Elements without message_type or offset_timestamp,
     * or that a selector can't read, are skipped; a file that can't be read leaves what was read
     * so far.
     */
    public final void readSignals(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        try (JsonReader reader = PBJsonUtils.gson.newJsonReader(new FileReader(file))) {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonElement element = TypeAdapters.JSON_ELEMENT.read(reader);
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject jsonObject = element.getAsJsonObject();
                if (!jsonObject.has("message_type") || !jsonObject.has("offset_timestamp")) {
                    continue;
                }
                try {
                    offer(jsonObject.get("message_type").getAsString(), jsonObject.get("offset_timestamp").getAsInt(), jsonObject);
                } catch (RuntimeException e) {
                    BJLog.e(TAG, "bad signal in " + file.getName() + ": " + e);
                }
            }
            reader.endArray();
        } catch (IOException | RuntimeException e) {
            BJLog.e(TAG, "read " + file.getName() + " failed: " + e);
        }
    }

    public final void offer(String messageType, int timestamp, JsonObject jsonObject) {
        for (SignalSelector selector : selectors) {
            if (selector == userEventSelector && !userSignalEnabled) {
                continue;
            }
            if (selector.doSelector(messageType, timestamp, jsonObject)) {
                return;
            }
        }
    }

    /**
     * The doc_view_update broadcasts whose value is an object, as processSticks reads them.
     */
    public final List<JsonItem> buildStickSignals() {
        List<JsonItem> signals = new ArrayList<>();
        for (JsonItem item : docViewUpdateSelector.getSignals()) {
            JsonElement value = item.getData().get("value");
            if (value != null && value.isJsonObject()) {
                signals.add(item);
            }
        }
        return signals;
    }

    /**
     * The document on top after each doc_view_update: the last of the documents it lists in "all".
     */
    public final List<DocEntry> buildDocEntries() {
        List<DocEntry> entries = new ArrayList<>();
        for (JsonItem item : buildStickSignals()) {
            JsonElement all = item.getData().getAsJsonObject("value").get("all");
            if (all == null || !all.isJsonArray() || all.getAsJsonArray().size() == 0) {
                continue;
            }
            JsonArray docs = all.getAsJsonArray();
            JsonElement top = docs.get(docs.size() - 1);
            if (top.isJsonObject() && top.getAsJsonObject().has("doc_id")) {
                entries.add(new DocEntry(top.getAsJsonObject().get("doc_id").getAsString(), item.offsetTimestamp, item.offsetTimestampMs));
            }
        }
        return entries;
    }

    /**
     * The chat file read from the room signals (startTime -1) covers all of the playback. Chat
     * parts (startTime MIN_VALUE) are fetched in order in the background if they aren't on disk
     * yet, then scanned for their time range; the loader skips a part until then.
     */
    public final void prepareChatFiles(FileDownloadItem[] chatFiles) {
        List<FileDownloadItem> parts = new ArrayList<>();
        for (FileDownloadItem item : chatFiles) {
            if (item == null || item.localFile == null) {
                continue;
            }
            if (item.startTime == -1) {
                item.setDownloaded(-1, Integer.MAX_VALUE);
            } else {
                parts.add(item);
            }
        }
        if (parts.isEmpty()) {
            return;
        }
        chatDownloadDisposable = Observable.fromIterable(parts)
                .concatMap(this::fetchChatFile)
                .subscribeOn(Schedulers.io())
                .subscribe(this::onChatFileReady, e -> BJLog.e(TAG, "chat files: " + e));
    }

    private Observable<FileDownloadItem> fetchChatFile(FileDownloadItem item) {
        if (item.localFile.exists() && item.localFile.length() > 0 || TextUtils.isEmpty(item.url)) {
            return Observable.just(item);
        }
        if (dataLoader == null) {
            dataLoader = new PlayerDataLoader();
        }
        return dataLoader.downloadChatJson(item).onErrorResumeNext(Observable.empty());
    }

    private void onChatFileReady(FileDownloadItem item) {
        int[] range = scanTimeRange(item.localFile);
        if (range != null) {
            item.setDownloaded(range[0], range[1]);
        }
    }

    /**
     * The first and last offset_timestamp of a signal file, or null when it has none.
     */
    public final int[] scanTimeRange(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        int first = Integer.MAX_VALUE;
        int last = Integer.MIN_VALUE;
        try (JsonReader reader = PBJsonUtils.gson.newJsonReader(new FileReader(file))) {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonElement element = TypeAdapters.JSON_ELEMENT.read(reader);
                if (element.isJsonObject() && element.getAsJsonObject().has("offset_timestamp")) {
                    int time = element.getAsJsonObject().get("offset_timestamp").getAsInt();
                    first = Math.min(first, time);
                    last = Math.max(last, time);
                }
            }
            reader.endArray();
        } catch (IOException | RuntimeException e) {
            BJLog.e(TAG, "scan " + file.getName() + " failed: " + e);
        }
        return last == Integer.MIN_VALUE ? null : new int[]{first, last};
    }

    //================ playing ================

    /**
     * Sends the items due after from up to and including to.
     */
    public final void sendSlice(int from, int to) {
        List<JsonItem> signals = new ArrayList<>();
        for (SignalSelector selector : stateSelectors) {
            JsonItem state = latestState(selector, to, false);
            if (state != null && state != lastStates.get(selector)) {
                lastStates.put(selector, state);
                signals.add(state);
            }
        }
        for (SignalSelector selector : timedSelectors) {
            if (selector == userEventSelector && !userSignalEnabled) {
                continue;
            }
            signals.addAll(selector.slice(from, to, false));
        }
        if (chatLoader != null) {
            addMessages(signals, chatLoader.getSignalsAt(from, to));
        }
        lastTime = to;
        send(signals);
    }

    /**
     * Clears the subscribers, then sends the state at time: the document list and current page,
     * notice and presenter, the media and shapes so far, the running quizzes and the latest chat.
     */
    public final void rebuild(int time) {
        for (SignalSelector selector : selectors) {
            selector.cursor = 0;
            selector.lastIndex = 0;
        }
        lastStates.clear();
        List<JsonItem> signals = new ArrayList<>(docListSignals);
        for (SignalSelector selector : stateSelectors) {
            JsonItem state = latestState(selector, time, true);
            if (state != null) {
                lastStates.put(selector, state);
                signals.add(state);
            }
        }
        for (SignalSelector selector : timedSelectors) {
            if (selector == userEventSelector && !userSignalEnabled) {
                continue;
            }
            signals.addAll(selector.slice(Integer.MIN_VALUE, time, true));
        }
        if (chatLoader != null) {
            addMessages(signals, chatLoader.getRecentSignals(time, time));
        }
        lastTime = time;
        clearSubject.onNext(false);
        send(signals);
    }

    /**
     * Sends the chat at the current time again, after the chat filter changed.
     */
    public final void resendMessages() {
        if (!loaded || lastTime < 0 || chatLoader == null) {
            return;
        }
        List<JsonItem> signals = new ArrayList<>();
        addMessages(signals, chatLoader.getRecentSignals(lastTime, lastTime));
        clearSubject.onNext(true);
        send(signals);
    }

    /**
     * The state selectors search by milliseconds; a second covers its whole thousand.
     */
    private JsonItem latestState(SignalSelector selector, int time, boolean isSeeking) {
        List<? extends JsonItem> items = selector.slice(Integer.MIN_VALUE, time * 1000 + 999, isSeeking);
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    private void addMessages(List<JsonItem> signals, List<? extends JsonItem> messages) {
        for (JsonItem message : messages) {
            if (isMessageShown(message.getData())) {
                signals.add(message);
            }
        }
    }

    public final boolean isMessageShown(JsonObject message) {
        if (messageModeTAOnly) {
            JsonElement from = message.get("from");
            int type = from != null && from.isJsonObject() && from.getAsJsonObject().has("type")
                    ? from.getAsJsonObject().get("type").getAsInt() : 0;
            // 1 is a teacher, 2 an assistant.
            if (type != 1 && type != 2) {
                return false;
            }
        }
        if (messageGroup >= 0) {
            int group = message.has("group") ? message.get("group").getAsInt() : 0;
            return group == 0 || group == messageGroup;
        }
        return true;
    }

    private void send(List<JsonItem> signals) {
        Collections.sort(signals, (o1, o2) -> Integer.compare(o1.offsetTimestampMs, o2.offsetTimestampMs));
        signalSubject.onNext(signals);
    }

    /**
     * Keeps the signals of some message types. Played on, it hands out those of each stretch of
     * time; after a seek, all of them up to the new time if replayOnSeek (state built from its
     * history, like media and shapes), none otherwise (passing events).
     */
    public static class EventSelector extends SignalSelector {
        public final Set<String> messageTypes;
        public final boolean replayOnSeek;
        public final List<JsonItem> signals = new ArrayList<>();

        public EventSelector(boolean replayOnSeek, String... messageTypes) {
            this.replayOnSeek = replayOnSeek;
            this.messageTypes = new HashSet<>(Arrays.asList(messageTypes));
        }

        @Override
        public boolean doSelector(String messageType, int timestamp, JsonObject jsonObject) {
            if (!messageTypes.contains(messageType)) {
                return false;
            }
            signals.add(new JsonItem(jsonObject, timestamp, messageType));
            return true;
        }

        @Override
        public List<? extends JsonItem> slice(int left, int right, boolean isSeeking) {
            if (isSeeking) {
                lastIndex = SignalIndexSearch.findIndex(signals, right, false);
                return replayOnSeek ? SignalIndexSearch.subList(signals, 0, lastIndex) : Collections.emptyList();
            }
            int lower = SignalIndexSearch.findIndexFrom(signals, lastIndex, left, false);
            int upper = SignalIndexSearch.findIndexFrom(signals, lastIndex, right, false);
            lastIndex = upper;
            return SignalIndexSearch.subList(signals, lower, upper);
        }

        @Override
        public void clear() {
            signals.clear();
            lastIndex = 0;
        }
    }
}
