/*
 * Loads a playback room in one of three ways, chosen by the constructor: an online single
 * playback, an offline downloaded playback, or a mixed playback of one to three sub-playbacks. It
 * then drives the bound player and the signal engine from the loaded data. The online and mixed
 * paths zip room info with expression data, download signal files, and feed the result to a
 * RoomDataLoader; they report four launch steps, while the offline path reports three. For mixed
 * playback the sub-rooms sit end to end on one timeline: player times are mapped into the current
 * sub-room, and crossing a boundary calls switchPlayback to reload signal data. Room-server
 * streams keep presenter and video-status state in mediaModels and presenterSubject, and a second
 * cloud-video player follows the main one. bindPlayer should come before enterRoom, because the
 * success handlers call the player directly.
 */
package com.baijiayun.playback.mocklive;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.network.model.LPShortResult;
import com.baijiayun.network.request.PBSDKReportModel;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.ExpressionData;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.bean.mixplayback.PBMixedInfoModel;
import com.baijiayun.playback.bean.mixplayback.PBSubInfoModel;
import com.baijiayun.playback.bean.models.LPExpressionModel;
import com.baijiayun.playback.bean.models.LPJsonModel;
import com.baijiayun.playback.bean.models.LPMediaModel;
import com.baijiayun.playback.bean.models.LPPlayCloudVideoModel;
import com.baijiayun.playback.bean.models.LPPresenterChangeModel;
import com.baijiayun.playback.bean.models.imodels.IAnnouncementModel;
import com.baijiayun.playback.bean.models.imodels.IMediaModel;
import com.baijiayun.playback.bean.models.imodels.IUserModel;
import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.context.OnLiveRoomListener;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.playback.util.FileUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.playback.util.PBUtils;
import com.baijiayun.playback.viewmodel.ChatVM;
import com.baijiayun.playback.viewmodel.DocListVM;
import com.baijiayun.playback.viewmodel.OnlineUserVM;
import com.baijiayun.playback.viewmodel.ShapeVM;
import com.baijiayun.playback.viewmodel.ToolBoxVM;
import com.baijiayun.videoplayer.BJYVideoPlayerMixedImpl;
import com.baijiayun.videoplayer.ChatVMImpl;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.PlaybackLogReporter;
import com.baijiayun.videoplayer.PlaybackSdkContext;
import com.baijiayun.videoplayer.PlayerDataLoader;
import com.baijiayun.videoplayer.RoomDataLoader;
import com.baijiayun.videoplayer.SDKReporter;
import com.baijiayun.videoplayer.SignalUnpacker;
import com.baijiayun.videoplayer.bean.CloudVideoItem;
import com.baijiayun.videoplayer.bean.PartnerConfig;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.listeners.OnSwitchPlaybackListener;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PBRoomImpl implements PBRoom, OnLiveRoomListener {

    /**
     * MMKV store id under which applyPartnerConfig persists the log URL and log level taken from
     * the partner config.
     */
    private static final String SHARE_FILE_NAME = "aliLog";

    public IBJYVideoPlayer player;
    public IBJYVideoPlayer cloudVideoPlayer;

    /**
     * Each value pushed to videoStatusSubject is the OR of this flag and presenterVideoOn.
     * onMockClearCache resets this flag to false.
     */
    public boolean mediaExtVideoOn;
    public boolean presenterVideoOn;

    /**
     * Holds every long-lived subscription, and quitRoom disposes it once. RxJava disposes anything
     * added to a CompositeDisposable after that point immediately.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Assigned only by the mixed-playback constructor, and used by the mixed pipelines and by
     * switchPlayback. The online constructor gives its pipeline a local loader instead.
     */
    public RoomDataLoader roomLoader;
    public PlayerDataLoader httpClient;
    public SAEngine saEngine;
    public LPSDKContext sdkContext;
    public LPLaunchListener launchListener;
    public PBRoomData roomData;
    /**
     * roomId, sessionId and roomToken start as the constructor arguments. In mixed playback,
     * onMixedInfoLoaded and switchPlayback overwrite them with the active sub-room's values.
     */
    public long roomId;
    public long sessionId;
    public PBMixedInfoModel mixedInfo;
    public String roomToken;
    /**
     * Current presenter user id. An empty string means no presenter change has been seen yet, and
     * in that case isPresenterMedia treats the teacher's media as presenter media.
     */
    public final LPKVOSubject<String> presenterSubject = new LPKVOSubject<>("");
    /**
     * Media models keyed by user id. cacheMediaModel fills the map on the media stream's emitting
     * thread, before observeOn, and the main thread reads it, hence the concurrent map.
     */
    public Map<String, IMediaModel> mediaModels;
    /**
     * Per-instance signal directory under the app files dir, named by the current time in
     * milliseconds; quitRoom deletes it.
     */
    public File signalDir;
    /**
     * Shared offline signal cache, set only by the offline constructor. quitRoom deletes the
     * subdirectory named by an OfflineEntry key when it evicts that entry.
     */
    public File offlineDir;
    /**
     * Offline records with the most recent first. updateOfflineRecord loads the list from prefs
     * and quitRoom writes it back as JSON under "playback_record".
     */
    public LinkedList<OfflineEntry> offlineRecords = new LinkedList<>();
    public SharedPreferences prefs;
    public boolean isOffline;

    /**
     * Cold pipeline built by the offline constructor; it runs only when enterRoom subscribes.
     */
    public Observable<PBRoomData> offlineObservable;
    /**
     * Cold pipeline built by the online constructor or by onMixedInfoLoaded; it runs only when
     * subscribed.
     */
    public Observable<PBRoomData> roomObservable;
    /**
     * Subscription from switchPlayback when the sub-room signal is already on disk. It is kept
     * outside disposables and disposed separately in quitRoom.
     */
    public Disposable signalDisposable;
    /**
     * Created lazily by getObservableOfVideoStatus. Until then, video status changes are computed
     * but not published.
     */
    public PublishSubject<Boolean> videoStatusSubject;
    /**
     * Room info and emoji data each try to report launch step 1 of 4. This flag lets only the
     * first to arrive report it.
     */
    public boolean hasReportedStep;

    public MMKV mmkv = MMKV.mmkvWithID(SHARE_FILE_NAME);

    public ChatVM chatVM;
    public DocListVM docListVM;
    public OnlineUserVM onlineUserVM;
    public ToolBoxVM toolBoxVM;

    public String mixLive2Id;
    public String mixLive2Token;
    public String cloudVideoFid;
    /**
     * The cloud player that already has a status listener attached. startCloudVideo compares
     * against it so that each player instance gets the listener only once.
     */
    private IBJYVideoPlayer listenedCloudVideoPlayer;

    /**
     * Offline cache record. Equality and hash use only key, so indexOf in updateOfflineRecord
     * finds the earlier entry for the same room and session whatever its signalSize. quitRoom sums
     * signalSize to decide whether to evict.
     */
    public static class OfflineEntry {
        public long signalSize;
        public String key;

        public OfflineEntry(String key, long size) {
            this.key = key;
            this.signalSize = size;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof OfflineEntry && ((OfflineEntry) o).key.equals(key);
        }

        @Override
        public int hashCode() {
            return Objects.hash(key);
        }
    }

    /**
     * Run by finishSwitchPlayback after the new sub-room's data is loaded and the player is set
     * up, so the caller can position and resume the player.
     */
    public interface PlaybackSwitchCallback {
        void onSwitchPlaybackSuccess();
    }

    /**
     * A non-empty list means mixed playback (see isMixedPlayback). Indexes match mixedInfo.subInfo
     * and subRoomDirs.
     */
    public final List<PBRoomData> subRooms = new ArrayList<>();
    /**
     * Per-sub-room signal directories, appended by initSubPlaybacks in the same order as subRooms.
     */
    public final List<File> subRoomDirs = new ArrayList<>();
    public List<String> backupPicHosts;
    public String defaultPicHost;
    public OnSwitchPlaybackListener switchListener;
    /**
     * Index of the active sub-room in subRooms. It wraps to 0 after the last one.
     */
    public int currentIndex;
    /**
     * Set while the next sub-room's signal is being preloaded, so that only one preload runs at a
     * time. It is cleared on success or failure.
     */
    public boolean preloadingNext;


    /**
     * Delegates with sessionId 0.
     */
    public PBRoomImpl(Context context, long roomId, String roomToken) {
        this(context, roomId, 0L, roomToken);
    }

    /**
     * Delegates with sceneType -1, which the room-info request receives unchanged.
     */
    public PBRoomImpl(Context context, long roomId, long sessionId, String roomToken) {
        this(context, roomId, sessionId, -1, roomToken);
    }

    /**
     * Online constructor. It sets up the engine, context and HTTP loader and builds
     * roomObservable, but nothing is requested until enterRoom subscribes.
     */
    public PBRoomImpl(Context context, long roomId, long sessionId, int sceneType, String roomToken) {
        this.roomToken = roomToken;
        this.roomId = roomId;
        this.sessionId = sessionId;
        this.isOffline = false;
        saEngine = new SAEngine();
        sdkContext = new com.baijiayun.videoplayer.PlaybackSdkContext(context, saEngine);
        sdkContext.setRoomListener(this);
        httpClient = new com.baijiayun.videoplayer.PlayerDataLoader(PBUtils.getUAString(context));
        mediaModels = new ConcurrentHashMap<>();


        // A millisecond timestamp in the name gives each instance its own directory, which
        // quitRoom deletes as a whole.
        signalDir = new File(context.getFilesDir() + File.separator + "baijiacloud" + "/" + System.currentTimeMillis());
        signalDir.mkdirs();

        // Tags later log lines with this room, token and session.
        PlaybackLogReporter.getInstance()
                .setClassSession(String.valueOf(roomId), roomToken, String.valueOf(sessionId))
                .setTopic("回放");

        // Local loader captured by the pipeline lambda below; the roomLoader field is left
        // unassigned in this constructor.
        RoomDataLoader roomLoader = new RoomDataLoader(saEngine);
        hasReportedStep = false;
        subscribeRoomEvents();

        // zip waits for both room info and expression data before onExpressionsLoaded runs. An
        // error in either request fails the whole chain into onEnterRoomFailed. After that, the
        // signal is downloaded on io and the room data is built from roomData, which
        // onSignalDownloaded sets.
        roomObservable = Observable.zip(
                httpClient.getRoomInfo(String.valueOf(roomId), sessionId,sceneType,roomToken).doOnNext(this::onPlaybackInfoLoaded),
                httpClient.getExpressionData(String.valueOf(roomId)).doOnNext(this::onEmojiInfoLoaded),
                this::onExpressionsLoaded)
                .observeOn(Schedulers.io())
                .flatMap(this::downloadPlaybackSignal)
                .observeOn(Schedulers.io())
                .flatMap((File file) -> loadRoomSignal(roomLoader,file));

    }

    /**
     * Offline constructor. roomId and sessionId come from the video download model, and the signal
     * archive path from the signal download model. No HTTP loader is created, because the room
     * data is read from local files.
     */
    public PBRoomImpl(Context context, DownloadModel videoModel, DownloadModel signalModel) {
        isOffline = true;
        saEngine = new SAEngine();
        sdkContext = new PlaybackSdkContext(context, saEngine);
        sdkContext.setRoomListener(this);
        mediaModels = new ConcurrentHashMap<>();
        subscribeRoomEvents();
        String separator = File.separator;
        offlineDir = new File(context.getFilesDir() + separator + "baijiayun/playback/offline");
        BJLog.v("offlinePlaybackDir isCreated=" + offlineDir.mkdirs() + ", isExist=" + offlineDir.exists());
        roomId = videoModel.roomId;
        sessionId = videoModel.sessionId;
        // Joins folder and file name with exactly one separator. For example, folder "/a/b" or
        // "/a/b/" with name "s.zip" both give "/a/b/s.zip".
        String signalPath = (signalModel.targetFolder.endsWith(separator) ? signalModel.targetFolder : signalModel.targetFolder + separator)
                + signalModel.targetName;
        PlaybackLogReporter.getInstance()
                .setClassSession(String.valueOf(roomId), "", String.valueOf(sessionId))
                .setTopic("回放");
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("playback_offline_record", 0);
        // Moves this room's record to the front before unpacking. The same entry object is handed
        // to SignalUnpacker.
        OfflineEntry entry = updateOfflineRecord(roomId, sessionId);
        // The unpack runs on io, step 1 of 3 is reported on the main thread, the room data is
        // built on io, and step 2 of 3 is reported on the main thread. onOfflineRoomLoaded reports
        // step 3 of 3.
        offlineObservable = Observable.create((ObservableEmitter<PBRoomData> emitter) -> unpackOfflineSignal(signalPath, videoModel, entry, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onOfflineSignalUnzipped)
                .observeOn(Schedulers.io())
                .flatMap(data -> loadOfflineRoomData(videoModel, data))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onOfflineSignalProcessed);
    }

    /**
     * Mixed-playback constructor. It only stores the mixed id and token. enterRoom fetches the
     * sub-playback list, and onMixedInfoLoaded builds the pipeline from it.
     */
    public PBRoomImpl(Context context, String mixLive2Id, String mixLive2Token) {
        this.mixLive2Id = mixLive2Id;
        this.mixLive2Token = mixLive2Token;
        isOffline = false;
        saEngine = new SAEngine();
        sdkContext = new PlaybackSdkContext(context, saEngine);
        sdkContext.setRoomListener(this);
        httpClient = new PlayerDataLoader(PBUtils.getUAString(context));
        mediaModels = new ConcurrentHashMap<>();
        roomLoader = new RoomDataLoader(saEngine);
        hasReportedStep = false;
        subscribeRoomEvents();
    }

    /**
     * Applies the partner config first, which also creates the DocListVM. It then reports step 1
     * if the emoji request has not already done so, and keeps the CDN picture hosts returned by
     * getBackupPicHosts and getDefaultPicHost.
     */
    private void onPlaybackInfoLoaded(PBRoomData pbRoomData) throws Exception {
        applyPartnerConfig(pbRoomData);
        PlaybackLogReporter.getInstance().logError("请求回放房间信息，进度25%");
        if(!hasReportedStep){
            launchListener.onLaunchSteps(1,4);
            hasReportedStep = true;
        }
        PartnerConfig partnerConfig = pbRoomData.partnerConfig;
        if (partnerConfig != null) {
            backupPicHosts = partnerConfig.cdnHostFallbacks;
            defaultPicHost = partnerConfig.cdnHostDefault;
        }
    }

    /**
     * Mixed-playback version of onPlaybackInfoLoaded. It is attached only to the first sub-room's
     * info request, so only that room's partner config is applied and its hosts kept.
     */
    private void onMixedPlaybackInfoLoaded(PBRoomData pbRoomData) throws Exception {
        applyPartnerConfig(pbRoomData);
        PlaybackLogReporter.getInstance().logError("getRoomInfo success,enterRoom 1/4");
        if(!hasReportedStep){
            launchListener.onLaunchSteps(1,4);
            hasReportedStep = true;
        }
        PartnerConfig partnerConfig = pbRoomData.partnerConfig;
        if (partnerConfig != null) {
            backupPicHosts = partnerConfig.cdnHostFallbacks;
            defaultPicHost = partnerConfig.cdnHostDefault;
        }
    }

    /**
     * Reports step 1 only if the room-info response has not already done so.
     */
    private void onEmojiInfoLoaded(ExpressionData expressionData) throws Exception {
        PlaybackLogReporter.getInstance().logError("请求emoji信息，进度25%");
        if(!hasReportedStep){
            launchListener.onLaunchSteps(1,4);
            hasReportedStep = true;
        }
    }

    private void onMixedEmojiInfoLoaded(ExpressionData expressionData) throws Exception {
        PlaybackLogReporter.getInstance().logError("getEmojiInfo success,enterRoom 1/4");
        if(!hasReportedStep){
            launchListener.onLaunchSteps(1,4);
            hasReportedStep = true;
        }
    }

    /**
     * zip combiner, run once both responses are in. It reports step 2 and gives the chat VM the
     * expressions, or an empty list when expressionData is null. It then passes the room data on
     * to the signal download.
     */
    private PBRoomData onExpressionsLoaded(PBRoomData pbRoomData, ExpressionData expressionData) throws Exception {
        launchListener.onLaunchSteps(2,4);
        if(expressionData!=null){
            getChatVM().setExpressions(expressionData.expression);
        }else{
            getChatVM().setExpressions(new ArrayList<>());
        }
        PlaybackLogReporter.getInstance().logError("进房间进度50%");
        return pbRoomData;
    }

    /**
     * Stores roomData on the main thread. doOnNext runs before the item moves downstream, so
     * loadRoomSignal then reads this value rather than its file argument.
     */
    private void onSignalDownloaded(PBRoomData pbRoomData, File file) throws Exception {
        PlaybackLogReporter.getInstance().logError("下载信令，进度75%");
        launchListener.onLaunchSteps(3,4);
        this.roomData = pbRoomData;
    }

    /**
     * Marks the signal as on disk, so a later switchPlayback back to this sub-room skips the
     * download. It also stores roomData for loadSingleMixedRoom.
     */
    private void onSignalSaved(PBRoomData pbRoomData, File signalDir) throws Exception {
        PlaybackLogReporter.getInstance().logError("downloadSignal enterRoom 3/4");
        launchListener.onLaunchSteps(3,4);
        pbRoomData.isSignalLoadSuccess = true;
        this.roomData = pbRoomData;
    }

    /**
     * Same as onSignalSaved, for the first room of a two-room mix.
     */
    private void onDualSignalSaved(PBRoomData pbRoomData, File file) throws Exception {
        PlaybackLogReporter.getInstance().logError("downloadSignal enterRoom 3/4");
        launchListener.onLaunchSteps(3,4);
        pbRoomData.isSignalLoadSuccess = true;
        this.roomData = pbRoomData;
    }

    /**
     * Same as onSignalSaved, for the first room of a three-room mix.
     */
    private void onTripleSignalSaved(PBRoomData pbRoomData, File file) throws Exception {
        PlaybackLogReporter.getInstance().logError("下载信令，进度75%");
        launchListener.onLaunchSteps(3,4);
        pbRoomData.isSignalLoadSuccess = true;
        this.roomData = pbRoomData;
    }

    /**
     * Downloads into this instance's signalDir and moves to the main thread for the progress
     * callback.
     */
    private ObservableSource<File> downloadPlaybackSignal(PBRoomData pbRoomData) throws Exception {
        return httpClient.downloadSignalFiles(pbRoomData.signal,signalDir)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((File file) -> onSignalDownloaded(pbRoomData,file));
    }

    /**
     * Single-sub mixed playback downloads into the signalDir that onSingleRoomLoaded just created.
     */
    private ObservableSource<File> downloadMixedSignal(PBRoomData pbRoomData) throws Exception {
        return httpClient.downloadSignalFiles(pbRoomData.signal,signalDir)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((File file) -> onSignalSaved(pbRoomData,file));
    }

    /**
     * Downloads into sub-room 0's directory, because the first sub-room plays first. subRoomDirs
     * is already filled, since the zip combiner ran initSubPlaybacks.
     */
    private ObservableSource<File> downloadDualSignal(PBRoomData pbRoomData) throws Exception {
        return httpClient.downloadSignalFiles(pbRoomData.signal,subRoomDirs.get(0))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((File file) -> onDualSignalSaved(pbRoomData,file));
    }

    /**
     * Same as downloadDualSignal, for the three-room mix.
     */
    private ObservableSource<File> downloadTripleSignal(PBRoomData pbRoomData) throws Exception {
        return httpClient.downloadSignalFiles(pbRoomData.signal,subRoomDirs.get(0))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((File file) -> onTripleSignalSaved(pbRoomData,file));
    }

    /**
     * Sends SDK, partner, video, room and clip-version details to the partner config's
     * reportSDKUrl plus "/sdkreport". It needs roomData with videoInfo and partnerConfig set, so
     * it is called only after an online or mixed load succeeds.
     */
    public final void reportSdkInfo() {
        PBSDKReportModel sdkReportModel = new PBSDKReportModel(sdkContext.getContext());
        sdkReportModel.sdkName = "BJVideoPlayerCore";
        sdkReportModel.sdkVersion = "3.23.3";
        sdkReportModel.appBuildVersion = "release-" + sdkReportModel.appVersion;
        sdkReportModel.partnerId = String.valueOf(roomData.videoInfo.partnerId);
        sdkReportModel.videoId = String.valueOf(roomData.videoInfo.videoId);
        sdkReportModel.roomId = String.valueOf(roomId);
        sdkReportModel.sessionId = String.valueOf(sessionId);
        sdkReportModel.clipVersion = roomData.version;
        sdkReportModel.roomType = roomData.partnerConfig.roomType;

        SDKReporter.getInstance().report(roomData.partnerConfig.reportSDKUrl + "/sdkreport", sdkReportModel);
    }

    /**
     * Opens the room-server subscriptions that track presenter and video status, clear-cache and
     * cloud-video events. The constructors call it before any data loads.
     */
    public final void subscribeRoomEvents() {
        // Every media and republish event is cached by user id, but only presenter media goes on.
        // throttleLast keeps the latest event in each 200 ms window, then delivers it on the main
        // thread.
        disposables.add(sdkContext.getRoomServer().getObservableOfMedia()
                .mergeWith(sdkContext.getRoomServer().getObservableOfMediaRepublish())
                .map(this::cacheMediaModel)
                .filter(this::isPresenterMedia)
                .throttleLast(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPresenterMediaChanged));
        disposables.add(sdkContext.getRoomServer().getObservableOfMediaExt()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMediaExtChanged));
        disposables.add(sdkContext.getGlobalVM().getObservableOfMockClearCache()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMockClearCache));
        // Presenter changes are throttled the same way and first record the new presenter id.
        // Video status is pushed only when that presenter's media has already been cached.
        disposables.add(sdkContext.getRoomServer().getObservableOfPresenterChange()
                .throttleLast(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::updatePresenter)
                .filter(this::hasPresenterMedia)
                .subscribe(this::onPresenterChanged));
        disposables.add(sdkContext.getGlobalVM().getObservableOfPlayCloudVideo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPlayCloudVideo));
    }

    /**
     * Each time the doc list changes, the room outline is requested with the engine's outline
     * parameters and handed to the doc list VM. The changed list itself is not sent. Only the
     * online path subscribes.
     */
    public final void subscribeDocListChanges() {
        disposables.add(docListVM.getObservableOfDocListChanged()
                .toObservable()
                .flatMap(list -> requestRoomOutline(list))
                .subscribe(list -> onRoomOutlineLoaded((List) list)));
    }

    private ObservableSource requestRoomOutline(List list) throws Exception {
        return httpClient.getRoomOutline2(roomId, roomToken, saEngine.getOutlineParams());
    }

    private void onRoomOutlineLoaded(List list) throws Exception {
        docListVM.handleRoomOutlineList(list);
    }

    /**
     * For each cloud-video fid the signal engine knows, fetches its video item on io and stores it
     * in sdkContext on the main thread. startCloudVideo later looks items up there by fid.
     */
    public final void preloadSubRooms() {
        disposables.add(Observable.fromIterable(saEngine.getCloudVideoFids())
                .flatMap(this::requestCloudVideoInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCloudVideoInfoLoaded));
    }

    private ObservableSource<CloudVideoItem> requestCloudVideoInfo(String fid) throws Exception {
        return httpClient.getCloudVideoItem(String.valueOf(roomId), fid, roomToken);
    }

    private void onCloudVideoInfoLoaded(CloudVideoItem item) throws Exception {
        sdkContext.addCloudVideoInfo(item);
    }

    @Override
    public IUserModel getCurrentUser() {
        return sdkContext.getCurrentUser();
    }

    @Override
    public IUserModel getTeacherUser() {
        return sdkContext.getTeacherUser();
    }

    /**
     * Routes the player's time, status, seek-complete and cross-video seek events into this room.
     * Each listener captures the player it was registered on.
     */
    @Override
    public void bindPlayer(IBJYVideoPlayer BJYVideoPlayer) {
        this.player = BJYVideoPlayer;
        this.player.addOnPlayingTimeChangeListener((currentTime, totalTime) -> PBRoomImpl.this.onPlayingTimeChanged(currentTime, totalTime));
        this.player.addOnPlayerStatusChangeListener(status -> PBRoomImpl.this.onPlayerStatusChanged(BJYVideoPlayer, status));
        this.player.addOnSeekCompleteListener((showTime, currentSeq) -> PBRoomImpl.this.onSeekComplete(showTime, currentSeq));
        this.player.addOnSeekSwitchVideoListener((currentTime, totalTime) -> PBRoomImpl.this.onSeekSwitchVideo(BJYVideoPlayer, currentTime, totalTime));
    }

    /**
     * The cloud player is used by onPlayCloudVideo and by the status handlers. quitRoom releases
     * it and sets it to null.
     */
    @Override
    public void bindCloudVideoPlayer(IBJYVideoPlayer cloudVideoPlayer) {
        this.cloudVideoPlayer = cloudVideoPlayer;
    }

    @Override
    public OnLiveRoomListener getPBRoomListener() {
        return this;
    }

    /**
     * Chooses the path from how the instance was built: mixed when mixLive2Id is non-empty,
     * otherwise offline by flag, otherwise online. All results and errors go to launchListener.
     */
    @Override
    public void enterRoom(LPLaunchListener launchListener) {
        this.launchListener = launchListener;
        if (!TextUtils.isEmpty(mixLive2Id)) {
            // An empty sub-playback list becomes an error that reaches onLaunchError instead of
            // completing silently. A list of more than three items throws inside
            // onMixedInfoLoaded; the lambda subscriber passes that exception to the same error
            // handler.
            disposables.add(httpClient.getPBMixedInfo(mixLive2Id, mixLive2Token)
                    .filter(pbMixedInfoModel -> !pbMixedInfoModel.subInfo.isEmpty())
                    .switchIfEmpty(Observable.error(new RuntimeException("合并回放数量出错")))
                    .subscribe(this::onMixedInfoLoaded, error-> onLaunchError(error))
            );
        } else if (this.isOffline) {
            disposables.add(offlineObservable
                    .subscribe(this::onOfflineRoomLoaded,error->onOfflineEnterError(error))
            );
        } else {
            // onTerminateDetach drops references between upstream and downstream once the stream
            // ends.
            disposables.add(roomObservable
                    .onTerminateDetach()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onOnlineRoomLoaded,error->onEnterRoomFailed(error))
            );
        }
    }

    /**
     * Converts the throwable to an LPError and notifies the listener, which is null once quitRoom
     * has run. The raw message is logged in every case.
     */
    private void onLaunchError(Throwable throwable) throws Exception {
        LPError error = PBUtils.convertException(throwable);
        if(launchListener!=null){
            launchListener.onLaunchError(error);
        }else {
            PlaybackLogReporter.getInstance().logInfo("lpLaunchListener == null");
        }
        PlaybackLogReporter.getInstance().logInfo("获取回放合并出错:"+throwable.getMessage()+throwable);
    }

    private void onEnterRoomFailed(Throwable throwable) throws Exception {
        LPError error = PBUtils.convertException(throwable);
        if(launchListener!=null){
            launchListener.onLaunchError(error);
        }else {
            PlaybackLogReporter.getInstance().logInfo("lpLaunchListener == null");
        }
        PlaybackLogReporter.getInstance().logInfo("进入房间失败,code:"+error.getCode()+" msg:"+error.getMessage());
    }

    private void onMixedEnterRoomFailed(Throwable throwable) throws Exception {
        LPError error = PBUtils.convertException(throwable);
        if(launchListener!=null){
            launchListener.onLaunchError(error);
        }else {
            PlaybackLogReporter.getInstance().logInfo("lpLaunchListener == null");
        }
        PlaybackLogReporter.getInstance().logInfo("进入房间失败,code:"+error.getCode()+" msg:"+error.getMessage());
    }

    /**
     * zip combiner for a one-item mix. subRooms is cleared, so isMixedPlayback stays false and the
     * room plays as a plain playback. A timestamped signalDir is created here because the mixed
     * constructor does not create one.
     */
    private PBRoomData onSingleRoomLoaded(PBRoomData pbRoomData, ExpressionData expressionData) throws Exception {
        launchListener.onLaunchSteps(2,4);
        if(expressionData!=null){
            getChatVM().setExpressions(expressionData.expression);
        }else{
            getChatVM().setExpressions(new ArrayList<>());
        }
        subRooms.clear();
        signalDir = new File(this.sdkContext.getContext().getFilesDir() + File.separator + "baijiacloud" + "/" + System.currentTimeMillis());
        signalDir.mkdirs();
        return pbRoomData;
    }

    /**
     * zip combiner for two sub-rooms. It stores them in sub-info order and lays out the combined
     * timeline and directories with initSubPlaybacks, which needs mixedInfo to be set. The first
     * room is returned to be loaded first.
     */
    private PBRoomData onDualRoomLoaded(PBRoomData firstRoom, PBRoomData secondRoom, ExpressionData expressionData) throws Exception {
        launchListener.onLaunchSteps(2,4);
        if(expressionData!=null){
            getChatVM().setExpressions(expressionData.expression);
        }else{
            getChatVM().setExpressions(new ArrayList<>());
        }
        subRooms.clear();
        subRooms.add(firstRoom);
        subRooms.add(secondRoom);
        initSubPlaybacks(sdkContext.getContext());
        return firstRoom;
    }

    /**
     * Same as onDualRoomLoaded, for three sub-rooms.
     */
    private PBRoomData onTripleRoomLoaded(PBRoomData firstRoom, PBRoomData secondRoom, PBRoomData thirdRoom,
                                          ExpressionData expressionData) throws Exception {
        launchListener.onLaunchSteps(2,4);
        if(expressionData!=null){
            getChatVM().setExpressions(expressionData.expression);
        }else{
            getChatVM().setExpressions(new ArrayList<>());
        }
        subRooms.clear();
        subRooms.add(firstRoom);
        subRooms.add(secondRoom);
        subRooms.add(thirdRoom);
        initSubPlaybacks(sdkContext.getContext());
        PlaybackLogReporter.getInstance().logError("进房间进度50%");
        return firstRoom;
    }

    /**
     * Ignores the file and loads from roomData, which the preceding doOnNext assigned.
     * loadSingleMixedRoom, loadDualMixedRoom, loadTripleMixedRoom and loadSwitchedRoom below work
     * the same way.
     */
    private ObservableSource<PBRoomData> loadRoomSignal(RoomDataLoader roomLoader, File signalFile) throws Exception {
        return roomLoader.loadRoomData(roomData);
    }

    private ObservableSource<PBRoomData> loadSingleMixedRoom(File signalFile) throws Exception {
        return roomLoader.loadRoomData(roomData);
    }

    private ObservableSource<PBRoomData> loadDualMixedRoom(File signalFile) throws Exception {
        return roomLoader.loadRoomData(roomData);
    }

    private ObservableSource<PBRoomData> loadTripleMixedRoom(File signalFile) throws Exception {
        return roomLoader.loadRoomData(roomData);
    }

    private ObservableSource<PBRoomData> loadSwitchedRoom(File signalFile) throws Exception {
        return roomLoader.loadRoomData(roomData);
    }

    /**
     * Sets up the player before reporting step 4 and success, so listeners see a ready player. The
     * doc outline and cloud-video lookups are started only after the room data exists.
     */
    private void onOnlineRoomLoaded(PBRoomData pbRoomData) throws Exception {
        player.setupOnlineVideoWithVideoItem(pbRoomData);
        launchListener.onLaunchSteps(4,4);
        launchListener.onLaunchSuccess(this);
        PlaybackLogReporter.getInstance().logError("在线进入房间成功");
        reportSdkInfo();
        subscribeDocListChanges();
        preloadSubRooms();

    }

    /**
     * Unlike the online path, it starts no doc outline subscription and no cloud-video lookup.
     */
    private void onMixedRoomLoaded(PBRoomData pbRoomData) throws Exception {
        player.setupOnlineVideoWithVideoItem(pbRoomData);
        launchListener.onLaunchSteps(4,4);
        launchListener.onLaunchSuccess(this);
        PlaybackLogReporter.getInstance().logError("在线进入房间成功");
        reportSdkInfo();
    }

    /**
     * Runs on io because of the subscribeOn in the offline constructor. SignalUnpacker emits the
     * unpacked room data on the emitter.
     */
    private void unpackOfflineSignal(String signalPath, DownloadModel videoModel, OfflineEntry entry,
                                     ObservableEmitter<PBRoomData> emitter) throws Exception {
        new SignalUnpacker(signalPath, offlineDir, roomId, sessionId, videoModel.version, entry).loadRoomData(emitter);
    }

    /**
     * An offline room has no room-info request, so the download model and its partner config are
     * attached to the room data here before the loader builds it.
     */
    private ObservableSource<PBRoomData> loadOfflineRoomData(DownloadModel videoDownloadModel, PBRoomData pbRoomData) throws Exception {
        pbRoomData.videoDownloadModel = videoDownloadModel;
        pbRoomData.partnerConfig = videoDownloadModel.partnerConfig;
        return new RoomDataLoader(saEngine).loadRoomData(pbRoomData);
    }

    private void onOfflineSignalUnzipped(PBRoomData pbRoomData) throws Exception {
        launchListener.onLaunchSteps(1,3);
        PlaybackLogReporter.getInstance().logError("离线回放，解压信令33%");
    }

    private void onOfflineSignalProcessed(PBRoomData pbRoomData) throws Exception {
        launchListener.onLaunchSteps(2,3);
        PlaybackLogReporter.getInstance().logError("离线回放，处理信令66%");
    }

    private void onOfflineEnterError(Throwable throwable) throws Exception {
        LPError error = PBUtils.convertException(throwable);
        if(launchListener!=null){
            launchListener.onLaunchError(error);
        }else {
            PlaybackLogReporter.getInstance().logInfo("lpLaunchListener == null");
        }
        PlaybackLogReporter.getInstance().logInfo("离线回放进房间失败,code:"+error.getCode()+" msg:"+error.getMessage());
    }

    /**
     * Local video is set up only when a download model is present. Expressions are read from local
     * files instead of a request.
     */
    private void onOfflineRoomLoaded(PBRoomData pbRoomData) throws Exception {
        this.roomData = pbRoomData;
        DownloadModel videoDownloadModel = pbRoomData.videoDownloadModel;
        if (videoDownloadModel != null) {
            player.setupLocalVideoWithDownloadModel(videoDownloadModel);
        }
        getChatVM().setExpressions(buildExpressionList(pbRoomData));
        launchListener.onLaunchSteps(3,3);
        launchListener.onLaunchSuccess(this);
        PlaybackLogReporter.getInstance().logError("离线回放，进房间成功100%");
    }

    public final List<LPExpressionModel> buildExpressionList(PBRoomData pbRoomData) {
        List<LPExpressionModel> list = new ArrayList<>();
        PBRoomData.FileUrl expression = pbRoomData.signal.expression;
        if (expression == null) {
            return list;
        }
        String emojiJson = PBJsonUtils.getJsonFileAsString(expression.localFile);
        if (!TextUtils.isEmpty(emojiJson)) {
            LPShortResult<ExpressionData> shortResult = PBJsonUtils.gson.fromJson(emojiJson, new TypeToken<LPShortResult<ExpressionData>>() {}.getType());
            list = shortResult.data.expression;
            if (isOffline) {
                String dir = pbRoomData.signal.expressionDir.localFile + File.separator;
                for (LPExpressionModel model : list) {
                    String url = model.url;
                    if (url.length() > 3) {
                        // Keeps the last four characters as the extension, such as ".png".
                        String suffix = url.substring(url.length() - 4);
                        model.url = "file:" + File.separator + File.separator + dir + model.key + suffix;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Replaces offlineRecords with the list stored in prefs. The key is "roomId_sessionId", or
     * just roomId when the session is not positive: room 123 with session 45 gives "123_45", and
     * with session 0 gives "123". Any earlier entry is removed and a new size-0 entry goes first.
     * Nothing is saved until quitRoom.
     */
    public final OfflineEntry updateOfflineRecord(long offlineRoomId, long offlineSessionId) {
        offlineRecords.clear();
        String records = prefs.getString("playback_record", "");
        if (!TextUtils.isEmpty(records)) {
            offlineRecords = PBJsonUtils.gson.fromJson(records, new TypeToken<LinkedList<OfflineEntry>>() {}.getType());
        }
        String roomKey = String.valueOf(offlineRoomId);
        String key = offlineSessionId > 0L ? roomKey + "_" + offlineSessionId : roomKey;
        OfflineEntry entry = new OfflineEntry(key, 0L);
        int indexOf = offlineRecords.indexOf(entry);
        if (indexOf != -1) {
            offlineRecords.remove(indexOf);
        }
        offlineRecords.addFirst(entry);
        return entry;
    }

    /**
     * In mixed playback, currentTime is on the combined timeline. The engine is updated only while
     * that time lies inside the current sub-room, and then receives the sub-room-relative time.
     * Otherwise the raw time is passed through.
     */
    private void onPlayingTimeChanged(int currentTime, int totalTime) {
        if (isMixedPlayback()) {
            if (findSubPlaybackIndex(currentTime) == currentIndex) {
                int size = subRooms.size();
                int current = currentIndex;
                // Wraps, so the last sub-room preloads sub-room 0.
                int nextIndex = (current + 1) % size;
                VideoItem currentItem = subRooms.get(current);
                PBRoomData nextRoom = subRooms.get(nextIndex);
                // Preload the next sub playback's signal shortly before the current one ends
                if (!preloadingNext && !nextRoom.isSignalLoadSuccess && currentItem.mixedEndTime - currentTime <= 60L) {
                    // Set before the download starts and cleared on success or error, so later
                    // time ticks inside the window start no second download. Example: end 1800 at
                    // time 1745 leaves 55, within 60, so the preload starts.
                    preloadingNext = true;
                    disposables.add(httpClient.downloadSignalFiles(nextRoom.signal, subRoomDirs.get(nextIndex))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(file -> onNextSignalPreloaded(nextIndex, nextRoom, file), error -> preloadingNext = false));
                }
                saEngine.updatePlayingTime(toSubPlaybackTime(currentTime));
            }
        } else {
            saEngine.updatePlayingTime(currentTime);
        }
    }

    /**
     * Marks the next room's signal as on disk, so switchPlayback loads it without downloading.
     */
    private void onNextSignalPreloaded(int index, PBRoomData pbRoomData, File file) throws Exception {
        Log.d("PBRoom", "预加载下一个回放完成:" + subRoomDirs.get(index).getName());
        pbRoomData.isSignalLoadSuccess = true;
        preloadingNext = false;
    }

    /**
     * Keeps the cloud player in step with the main player: completion and errors stop it, a pause
     * pauses it, and a start resumes it only if it was paused. On completion in mixed playback,
     * the current index moves to the next sub-room (wrapping) and switchPlayback runs.
     */
    private void onPlayerStatusChanged(IBJYVideoPlayer videoPlayer, PlayerStatus status) {
        switch (status) {
            case STATE_PLAYBACK_COMPLETED: {
                IBJYVideoPlayer cloudPlayer = this.cloudVideoPlayer;
                if (cloudPlayer != null) {
                    cloudPlayer.stop();
                }
                if (isMixedPlayback()) {
                    int size = subRooms.size();
                    // Both wasLast and the playing state are captured before the index changes and
                    // the asynchronous switch, so the callback sees the state from before the
                    // switch.
                    boolean wasLast = currentIndex == size - 1;
                    boolean playing = videoPlayer.isPlaying();
                    currentIndex = (currentIndex + 1) % size;
                    switchPlayback(() -> onPlaybackCompletedSwitched(wasLast, videoPlayer, playing));
                }
                break;
            }
            case STATE_ERROR: {
                IBJYVideoPlayer cloudPlayer = this.cloudVideoPlayer;
                if (cloudPlayer != null) {
                    cloudPlayer.stop();
                }
                break;
            }
            case STATE_PAUSED: {
                IBJYVideoPlayer cloudPlayer = this.cloudVideoPlayer;
                if (cloudPlayer != null && cloudPlayer.isPlaying()) {
                    this.cloudVideoPlayer.pause();
                }
                break;
            }
            case STATE_STARTED: {
                IBJYVideoPlayer cloudPlayer = this.cloudVideoPlayer;
                if (cloudPlayer != null && cloudPlayer.getPlayerStatus() == PlayerStatus.STATE_PAUSED) {
                    this.cloudVideoPlayer.play();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * If the last sub-room just ended, the index has wrapped to 0: playback restarts from its
     * start when looping is on, otherwise it pauses. Any other completion seeks to the new
     * sub-room's start. A player that was paused before is paused again.
     */
    private void onPlaybackCompletedSwitched(boolean wasLast, IBJYVideoPlayer videoPlayer, boolean wasPlaying) {
        if (wasLast) {
            if (videoPlayer.getSupportLooping()) {
                videoPlayer.play((int) subRooms.get(currentIndex).mixedStartTime);
            } else {
                videoPlayer.pause();
            }
        } else {
            videoPlayer.seek((int) subRooms.get(currentIndex).mixedStartTime);
        }
        if (!wasPlaying) {
            videoPlayer.pause();
        }
        saEngine.seek(-1, 0);
    }

    /**
     * Maps both times into the current sub-room. Example: a sub-room starting at 1800 and a seek
     * to 2000 give 200.
     */
    private void onSeekComplete(int fromTime, int toTime) {
        saEngine.seek(toSubPlaybackTime(fromTime), toSubPlaybackTime(toTime));
    }

    /**
     * Acts only when the seek target lies in another sub-room. currentIndex is set before
     * switching, so toSubPlaybackTime in the callback uses the new room's start offset.
     */
    private void onSeekSwitchVideo(IBJYVideoPlayer videoPlayer, int fromTime, int seekTime) {
        int index = findSubPlaybackIndex(seekTime);
        if (index == currentIndex) {
            return;
        }
        currentIndex = index;
        boolean playing = videoPlayer.isPlaying();
        switchPlayback(() -> onSeekSwitchSuccess(videoPlayer, seekTime, playing, fromTime));
    }

    /**
     * Seeks within the newly loaded sub-room and restores the paused state. The engine then
     * receives the times mapped into that sub-room.
     */
    private void onSeekSwitchSuccess(IBJYVideoPlayer videoPlayer, int seekTime, boolean wasPlaying, int fromTime) {
        videoPlayer.seek(seekTime);
        if (!wasPlaying) {
            videoPlayer.pause();
        }
        saEngine.seek(toSubPlaybackTime(fromTime), toSubPlaybackTime(seekTime));
    }

    public final boolean isMixedPlayback() {
        return !subRooms.isEmpty();
    }

    /**
     * Linear scan with inclusive bounds. A boundary time, such as 1800 that ends sub-room 0 and
     * starts sub-room 1, resolves to the lower index. When no range matches, including when
     * subRooms is empty, it logs and returns 0.
     */
    public final int findSubPlaybackIndex(int time) {
        for (int index = 0; index < subRooms.size(); index++) {
            VideoItem item = subRooms.get(index);
            long position = time;
            if (position >= item.mixedStartTime && position <= item.mixedEndTime) {
                return index;
            }
        }
        PlaybackLogReporter.getInstance().logInfo("没找到对应的回放");
        return 0;
    }

    /**
     * Subtracts the current sub-room's start from a combined-timeline time. Example: 2000 with a
     * start of 1800 gives 200. Outside mixed playback the time is returned unchanged.
     */
    public final int toSubPlaybackTime(int time) {
        return isMixedPlayback() ? (int) (time - subRooms.get(currentIndex).mixedStartTime) : time;
    }

    /**
     * Resets the engine, tells the listener a switch is starting, and points roomData, token,
     * roomId and sessionId at the sub-room at currentIndex. A signal already on disk is loaded
     * directly; otherwise it is downloaded into that sub-room's directory first. Errors are only
     * logged, and the callback does not run.
     */
    public final void switchPlayback(PlaybackSwitchCallback callback) {
        saEngine.reset();
        OnSwitchPlaybackListener listener = switchListener;
        if (listener != null) {
            listener.onSwitchPlaybackReady();
        }
        this.roomData = subRooms.get(currentIndex);
        PBSubInfoModel subInfo = mixedInfo.subInfo.get(currentIndex);
        roomToken = subInfo.token;
        roomId = Long.parseLong(subInfo.roomId);
        sessionId = Long.parseLong(subInfo.sessionId);
        PBRoomData pbRoomData = this.roomData;
        if (pbRoomData.isSignalLoadSuccess) {
            signalDisposable = roomLoader.loadRoomData(pbRoomData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> onSwitchedRoomLoaded(callback, data), this::onSwitchPlaybackError);
        } else {
            // loadSwitchedRoom reads this.roomData, which was assigned above, rather than the
            // downloaded file.
            disposables.add(httpClient.downloadSignalFiles(pbRoomData.signal, subRoomDirs.get(currentIndex))
                    .flatMap(this::loadSwitchedRoom)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> onSwitchedSignalLoaded(callback, data), this::onSwitchPlaybackError));
        }
    }

    private void onSwitchPlaybackError(Throwable throwable) {
        PlaybackLogReporter.getInstance().logInfo("切换回放出错:" + throwable.getMessage());
    }

    private void onSwitchedRoomLoaded(PlaybackSwitchCallback callback, PBRoomData pbRoomData) throws Exception {
        finishSwitchPlayback(pbRoomData, callback);
    }

    private void onSwitchedSignalLoaded(PlaybackSwitchCallback callback, PBRoomData pbRoomData) throws Exception {
        pbRoomData.isSignalLoadSuccess = true;
        finishSwitchPlayback(pbRoomData, callback);
    }

    /**
     * Releases the doc list and chat VMs so the previous sub-room's state is cleared, and resets a
     * mixed player. It then loads the new video item, lets the callback position the player, and
     * finally notifies the external switch listener.
     */
    public final void finishSwitchPlayback(PBRoomData pbRoomData, PlaybackSwitchCallback callback) {
        DocListVM docListVM = this.docListVM;
        if (docListVM != null) {
            docListVM.release();
        }
        ChatVM chatVM = this.chatVM;
        if (chatVM != null) {
            chatVM.release();
        }
        pbRoomData.isSignalLoadSuccess = true;
        IBJYVideoPlayer videoPlayer = this.player;
        if (videoPlayer instanceof BJYVideoPlayerMixedImpl) {
            ((BJYVideoPlayerMixedImpl) videoPlayer).resetPlayer();
        }
        this.player.setupOnlineVideoWithVideoItem(pbRoomData);
        if (callback != null) {
            callback.onSwitchPlaybackSuccess();
        }
        OnSwitchPlaybackListener listener = switchListener;
        if (listener != null) {
            listener.onSwitchPlaybackSuccess();
        }
    }

    /**
     * Gives every sub-room the mixed title, id and total duration, and consecutive start and end
     * times. Example: durations 1800, 1200 and 600 give a total of 3600, starts of 0, 1800 and
     * 3000, and ends of 1800, 3000 and 3600. A non-numeric mixed id becomes 0.
     */
    public final void initSubPlaybacks(Context context) {
        long startTime = 0L;
        long mixedId;
        try {
            mixedId = Long.parseLong(mixedInfo.id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            mixedId = 0L;
        }
        long totalDuration = 0L;
        for (PBRoomData item : subRooms) {
            item.videoInfo.title = mixedInfo.title;
            totalDuration += item.duration;
        }
        for (PBRoomData item : subRooms) {
            item.mixedId = mixedId;
            item.mixedDuration = totalDuration;
            item.mixedStartTime = startTime;
            startTime += item.duration;
            item.mixedEndTime = startTime;
            // The directory is named by video id and appended in loop order, so subRoomDirs.get(i)
            // belongs to subRooms.get(i).
            File dir = new File(context.getFilesDir() + File.separator + "baijiacloud/" + item.videoId);
            dir.mkdirs();
            subRoomDirs.add(dir);
        }
    }

    /**
     * Makes the first sub-playback the active identity, then builds roomObservable for one, two or
     * three sub-rooms and subscribes to it at once. The emoji request and the first room's info
     * request carry the step-1 callbacks; the other sub-rooms' info requests run inside the same
     * zip.
     */
    public final void onMixedInfoLoaded(PBMixedInfoModel model) {
        mixedInfo = model;
        PBSubInfoModel firstInfo = model.subInfo.get(0);
        roomToken = firstInfo.token;
        roomId = Long.parseLong(firstInfo.roomId);
        sessionId = Long.parseLong(firstInfo.sessionId);
        PlaybackLogReporter.getInstance()
                .setClassSession(String.valueOf(roomId), roomToken, String.valueOf(sessionId))
                .setTopic("回放");
        // The version parsed from the play URL is passed as the same argument that receives
        // sceneType in the online path.
        Observable<PBRoomData> firstRoomInfo = httpClient.getRoomInfo(String.valueOf(roomId), sessionId, parseVersion(firstInfo.playUrl), roomToken)
                .doOnNext(this::onMixedPlaybackInfoLoaded);
        Observable<ExpressionData> expressionInfo = httpClient.getExpressionData(String.valueOf(roomId))
                .doOnNext(this::onMixedEmojiInfoLoaded);
        if (mixedInfo.subInfo.size() == 1) {
            roomObservable = Observable.zip(firstRoomInfo, expressionInfo, this::onSingleRoomLoaded)
                    .observeOn(Schedulers.io())
                    .flatMap(this::downloadMixedSignal)
                    .observeOn(Schedulers.io())
                    .flatMap(this::loadSingleMixedRoom);
        } else if (mixedInfo.subInfo.size() == 2) {
            PBSubInfoModel secondInfo = mixedInfo.subInfo.get(1);
            roomObservable = Observable.zip(firstRoomInfo,
                    httpClient.getRoomInfo(String.valueOf(secondInfo.roomId), Long.parseLong(secondInfo.sessionId),
                            parseVersion(secondInfo.playUrl), secondInfo.token),
                    expressionInfo, this::onDualRoomLoaded)
                    .observeOn(Schedulers.io())
                    .flatMap(this::downloadDualSignal)
                    .observeOn(Schedulers.io())
                    .flatMap(this::loadDualMixedRoom);
        } else {
            // Counts above three are rejected. The throw happens inside enterRoom's subscriber,
            // which routes it to onLaunchError.
            if (mixedInfo.subInfo.size() != 3) {
                PlaybackLogReporter.getInstance().logInfo("合并回放数量出错");
                throw new RuntimeException("合并回放数量出错");
            }
            PBSubInfoModel secondInfo = mixedInfo.subInfo.get(1);
            PBSubInfoModel thirdInfo = mixedInfo.subInfo.get(2);
            roomObservable = Observable.zip(firstRoomInfo,
                    httpClient.getRoomInfo(String.valueOf(secondInfo.roomId), Long.parseLong(secondInfo.sessionId),
                            parseVersion(secondInfo.playUrl), secondInfo.token),
                    httpClient.getRoomInfo(String.valueOf(thirdInfo.roomId), Long.parseLong(thirdInfo.sessionId),
                            parseVersion(thirdInfo.playUrl), thirdInfo.token),
                    expressionInfo, this::onTripleRoomLoaded)
                    .observeOn(Schedulers.io())
                    .flatMap(this::downloadTripleSignal)
                    .observeOn(Schedulers.io())
                    .flatMap(this::loadTripleMixedRoom);
        }
        disposables.add(roomObservable
                .onTerminateDetach()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMixedRoomLoaded, error -> onMixedEnterRoomFailed(error)));
    }

    /**
     * Reads the "version" query parameter as an int. For example, a URL whose query has version=3
     * gives 3. A null or empty URL, a missing parameter or a non-numeric value gives -1.
     */
    public final int parseVersion(String url) {
        boolean empty = TextUtils.isEmpty(url);
        int version = -1;
        if (empty) {
            return -1;
        }
        String queryParameter = Uri.parse(url).getQueryParameter("version");
        if (TextUtils.isEmpty(queryParameter)) {
            return -1;
        }
        try {
            version = Integer.parseInt(queryParameter);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Merges the partner config, configures the log reporter with its URL and level, and persists
     * both in MMKV. It also creates the DocListVM if none exists yet.
     */
    public final void applyPartnerConfig(PBRoomData pbRoomData) {
        pbRoomData.partnerConfig.mergeConfig();
        PlaybackLogReporter.getInstance().setup(pbRoomData.partnerConfig.getStringConfig("ali_log_url"),
                pbRoomData.partnerConfig.getIntConfig("ali_log_level"));
        mmkv.encode("ali_log_url", pbRoomData.partnerConfig.getStringConfig("ali_log_url"));
        mmkv.encode("ali_log_level", pbRoomData.partnerConfig.getIntConfig("ali_log_level"));
        getDocListVM();
    }

    public String getSessionIdString() {
        return String.valueOf(sessionId);
    }

    /**
     * Caches every media model by user id, presenter or not, so a later presenter change can find
     * the new presenter's media.
     */
    private LPMediaModel cacheMediaModel(LPMediaModel model) throws Exception {
        mediaModels.put(model.getUser().getUserId(), model);
        return model;
    }

    /**
     * Parsed as (no presenter yet AND teacher) OR (user id equals presenter id). Example: with the
     * presenter id "" a teacher's model passes; with "u7" only u7's model passes.
     */
    private boolean isPresenterMedia(LPMediaModel model) throws Exception {
        return TextUtils.isEmpty(presenterSubject.getParameter()) && model.getUser().getType() == PBConstants.LPUserType.Teacher
                || presenterSubject.getParameter().equals(model.getUser().getUserId());
    }

    /**
     * Stores the presenter's camera state and publishes it ORed with the media-ext state.
     */
    private void onPresenterMediaChanged(LPMediaModel model) throws Exception {
        boolean videoOn = presenterVideoOn = model.videoOn;
        PublishSubject<Boolean> subject = this.videoStatusSubject;
        if (subject != null) {
            subject.onNext(videoOn || mediaExtVideoOn);
        }
    }

    /**
     * Stores the media-ext state and publishes it ORed with the presenter's camera state.
     */
    private void onMediaExtChanged(LPMediaModel model) throws Exception {
        boolean videoOn = mediaExtVideoOn = model.videoOn;
        PublishSubject<Boolean> subject = this.videoStatusSubject;
        if (subject != null) {
            subject.onNext(presenterVideoOn || videoOn);
        }
    }

    private void onMockClearCache(LPMockClearCacheModel model) throws Exception {
        mediaExtVideoOn = false;
    }

    /**
     * Records the new presenter id before the filter, so it is kept even when no media for that
     * user is cached yet.
     */
    private LPPresenterChangeModel updatePresenter(LPPresenterChangeModel model) throws Exception {
        presenterSubject.setParameter(model.presenterId);
        return model;
    }

    private boolean hasPresenterMedia(LPPresenterChangeModel model) throws Exception {
        return mediaModels.containsKey(model.presenterId);
    }

    /**
     * Reads the presenter id that updatePresenter just stored and publishes that user's video
     * state ORed with the media-ext state.
     */
    private void onPresenterChanged(LPPresenterChangeModel model) throws Exception {
        if (videoStatusSubject != null) {
            IMediaModel mediaModel = mediaModels.get(presenterSubject.getParameter());
            if (mediaModel != null) {
                videoStatusSubject.onNext(mediaModel.isVideoOn() || mediaExtVideoOn);
            }
        }
    }

    private boolean hasPresenter(String userId) throws Exception {
        return mediaModels.get(userId) != null;
    }

    /**
     * Falls back to the teacher when no media is cached for the user.
     */
    private IUserModel getPresenterUser(String userId) throws Exception {
        IMediaModel mediaModel = mediaModels.get(userId);
        return mediaModel == null ? getTeacherUser() : mediaModel.getUser();
    }

    /**
     * Status 0 stops the cloud player, 2 pauses it, and 1 plays or resyncs it; other values are
     * ignored. For status 1 with the same fid: a playing player is seeked only when it has drifted
     * more than 5 from model.currentTime and has its rate aligned, a paused one resumes at that
     * time and rate, and any other state restarts it. A different fid stops the player and starts
     * the new video.
     */
    private void onPlayCloudVideo(LPPlayCloudVideoModel model) throws Exception {
        int status = model.status;
        if (status != 0) {
            if (status != 1) {
                if (status == 2) {
                    IBJYVideoPlayer cloudPlayer = this.cloudVideoPlayer;
                    if (cloudPlayer != null) {
                        cloudPlayer.pause();
                    }
                }
            } else if (model.fid.equals(cloudVideoFid)) {
                if (this.cloudVideoPlayer.isPlaying()) {
                    if (Math.abs(this.cloudVideoPlayer.getCurrentPosition() - model.currentTime) > 5) {
                        this.cloudVideoPlayer.seek(model.currentTime);
                    }
                    float playRate = this.cloudVideoPlayer.getPlayRate();
                    float playbackRate = model.playbackRate;
                    if (playRate != playbackRate) {
                        this.cloudVideoPlayer.setPlayRate(playbackRate);
                    }
                } else if (this.cloudVideoPlayer.getPlayerStatus() == PlayerStatus.STATE_PAUSED) {
                    this.cloudVideoPlayer.play(model.currentTime);
                    this.cloudVideoPlayer.setPlayRate(model.playbackRate);
                } else {
                    startCloudVideo(model);
                }
            } else if (this.cloudVideoPlayer != null) {
                this.cloudVideoPlayer.stop();
                startCloudVideo(model);
            }
        } else if (this.cloudVideoPlayer != null) {
            this.cloudVideoPlayer.stop();
        }
    }

    /**
     * Does nothing, and leaves cloudVideoFid unchanged, when preloadSubRooms has not stored an
     * item for this fid. Otherwise it loads the item, applies rate and position, and records the
     * fid for onPlayCloudVideo's same-video check.
     */
    public final void startCloudVideo(LPPlayCloudVideoModel model) {
        VideoItem cloudVideoInfo = sdkContext.getCloudVideoInfo(model.fid);
        if (cloudVideoInfo != null) {
            cloudVideoPlayer.setupOnlineVideoWithVideoItem(cloudVideoInfo);
            cloudVideoPlayer.setPlayRate(model.playbackRate);
            cloudVideoPlayer.seek(model.currentTime);
            cloudVideoFid = model.fid;
            if (listenedCloudVideoPlayer != cloudVideoPlayer) {
                listenedCloudVideoPlayer = cloudVideoPlayer;
                cloudVideoPlayer.addOnPlayerStatusChangeListener(status -> onCloudPlayerStatusChanged(status));
            }
        }
    }

    /**
     * Pauses the cloud video whenever it starts while the main player is not playing.
     */
    private void onCloudPlayerStatusChanged(PlayerStatus status) {
        if (status == PlayerStatus.STATE_STARTED && !player.isPlaying()) {
            cloudVideoPlayer.pause();
        }
    }

    @Override
    public IBJYVideoPlayer getPlayer() {
        return player;
    }

    @Override
    public long getRoomId() {
        return roomId;
    }

    /**
     * Returns false before any room data exists. Offline values come from the download model and
     * online values from the room data; both require recordType 2 and smallCourseRecordType 1.
     */
    @Override
    public boolean isSmallCourseSignalPlayback() {
        if (roomData == null) {
            return false;
        }
        return isOffline
                ? roomData.videoDownloadModel.recordType == 2
                && roomData.videoDownloadModel.smallCourseRecordType == 1
                : roomData.recordType == 2
                && roomData.smallCourseRecordType == 1;
    }

    @Override
    public String getAudioUrl() {
        return roomData == null ? null : roomData.audioUrl;
    }

    /**
     * Offline rooms read the config from the download model, which loadOfflineRoomData also copies
     * onto the room data.
     */
    @Override
    public PartnerConfig getPartnerConfig() {
        if (roomData == null) {
            return null;
        }
        return isOffline ? roomData.videoDownloadModel.partnerConfig : roomData.partnerConfig;
    }

    @Override
    public boolean enablePlaybackQuestionAnswer(){
        PartnerConfig partnerConfig = getPartnerConfig();
        return partnerConfig!=null&&(getPartnerConfig().enablePlaybackQuestionAnswer == 1);
    }

    @Override
    public boolean enablePlaybackQuizAndAnswer(){
        PartnerConfig partnerConfig = getPartnerConfig();
        return partnerConfig!=null&&partnerConfig.isEnablePlaybackQuizAndAnswer();
    }

    @Override
    public boolean enablePreventScreenCapture(){
        PartnerConfig partnerConfig = getPartnerConfig();
        return partnerConfig!=null&&partnerConfig.enablePreventScreenCapture;
    }

    @Override
    public List<String> getBackupPicHosts() {
        return backupPicHosts;
    }

    @Override
    public String getDefaultPicHost() {
        return defaultPicHost;
    }

    /**
     * Defaults to -1 before any room data exists. Like the getters below, it reads from the
     * download model offline and from the room data online.
     */
    @Override
    public int getRecordType() {
        return roomData == null ? -1 : isOffline ? roomData.videoDownloadModel.recordType : roomData.recordType;
    }

    @Override
    public int getSmallCourseRecordType() {
        return roomData == null ? 0 : isOffline ? roomData.videoDownloadModel.smallCourseRecordType : roomData.smallCourseRecordType;
    }

    @Override
    public int getSmallCourseBlackboardPage() {
        return roomData == null ? 0 : isOffline ? roomData.videoDownloadModel.live1v1BlackboardPages : roomData.live1v1BlackboardPages;
    }

    /**
     * Defaults to DOUBLE_CAMERA before any room data exists.
     */
    @Override
    public PBConstants.TemplateType getTemplateType() {
        if (roomData == null) {
            return PBConstants.TemplateType.DOUBLE_CAMERA;
        }
        return isOffline ? roomData.videoDownloadModel.templateName : roomData.templateName;
    }

    @Override
    public String getRoomToken() {
        return roomToken;
    }

    @Override
    public String getPackageSignalFile() {
        if (roomData != null && roomData.packageSignal != null) {
            return roomData.packageSignal.packageUrl;
        } else {
            return null;
        }
    }

    @Override
    public Map<String, PBRoomData.UserVideo> getUserVideoInfo() {
        return roomData.userVideoMap;
    }

    @Override
    public String getWhiteboardUrl() {
        if (roomData == null) {
            return null;
        }
        return isOffline ? roomData.videoDownloadModel.whiteboardUrl : roomData.whiteboardUrl;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfCustomBroadcast() {
        return sdkContext.getGlobalVM().getObservableOfCustomBroadcast();
    }

    /**
     * Returns a new stream on each call. It emits only when the presenter id changes to a user
     * whose media is cached, and emits that user.
     */
    @Override
    public Observable<IUserModel> getObservableOfPresenterChange() {
        return presenterSubject
                .newObservableOfParameterChanged()
                .toObservable()
                .filter(this::hasPresenter)
                .map(this::getPresenterUser);
    }

    /**
     * Falls back to the teacher when no media is cached, no presenter is set, or the presenter has
     * no cached media.
     */
    @Override
    public IUserModel getCurrentPresenter() {
        if (mediaModels.isEmpty() || presenterSubject.getParameter().isEmpty()) {
            return getTeacherUser();
        }
        IMediaModel mediaModel = mediaModels.get(presenterSubject.getParameter());
        return mediaModel == null ? getTeacherUser() : mediaModel.getUser();
    }

    /**
     * Created on first use and reused afterwards. applyPartnerConfig calls this early, so the VM
     * exists before the signal loads.
     */
    @Override
    public DocListVM getDocListVM() {
        if (docListVM == null) {
            docListVM = new com.baijiayun.videoplayer.DocListViewModel(sdkContext);
        }
        return docListVM;
    }

    @Override
    public ChatVM getChatVM() {
        if (chatVM == null) {
            chatVM = new ChatVMImpl(sdkContext);
        }
        return chatVM;
    }

    @Override
    public ToolBoxVM getToolBoxVM() {
        if (toolBoxVM == null) {
            toolBoxVM = new com.baijiayun.videoplayer.ToolBoxViewModel(sdkContext);
        }
        return toolBoxVM;
    }

    @Override
    public OnlineUserVM getOnlineUserVM() {
        if (onlineUserVM == null) {
            onlineUserVM = new com.baijiayun.videoplayer.OnlineUserViewModel(sdkContext, sdkContext.getGlobalVM());
        }
        return onlineUserVM;
    }

    @Override
    public ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener listener) {
        return new com.baijiayun.videoplayer.ShapeViewModel(sdkContext,listener);
    }

    @Override
    public void requestAnnouncement() {
        sdkContext.getRoomServer().requestNotice();
    }

    /**
     * Drops a notice equal to the one before it.
     */
    @Override
    public Observable<IAnnouncementModel> getObservableOfAnnouncementChange() {
        return sdkContext.getRoomServer()
                .getObservableOfNoticeChange()
                .distinctUntilChanged((s, s2) -> s.equals(s2))
                .map(topic -> topic);
    }

    /**
     * The subject is created on the first call. Each call returns its own 500 ms throttleLast view
     * of that one subject.
     */
    @Override
    public Observable<Boolean> getObservableOfVideoStatus() {
        if (videoStatusSubject == null) {
            videoStatusSubject = PublishSubject.create();
        }
        return videoStatusSubject.throttleLast(500L, TimeUnit.MILLISECONDS);
    }

    @Override
    public Observable<Boolean> getObservableOfPlayMedia() {
        return sdkContext.getGlobalVM().getObservableOfPlayMedia();
    }

    @Override
    public boolean isPlaybackOffline() {
        return isOffline;
    }

    @Override
    public HashMap<String, String> tryLocalPPTFile() {
        return roomData.pptFiles;
    }

    /**
     * The engine is null-checked here; the constructors always create it.
     */
    @Override
    public void setMessageGroup(int group) {
        SAEngine engine = this.saEngine;
        if (engine != null) {
            engine.setMessageGroup(group);
        }
    }

    @Override
    public void setMessageModeTAOnly(boolean taOnly) {
        SAEngine engine = this.saEngine;
        if (engine != null) {
            engine.setMessageModeTAOnly(taOnly);
        }
    }

    @Override
    public void setOnSwitchPlaybackListener(OnSwitchPlaybackListener listener) {
        switchListener = listener;
    }

    /**
     * Tears down in order: VMs, SDK context, engine, then both players, whose fields are set to
     * null. The launch listener and HTTP client are also set to null, so error handlers that fire
     * later skip the listener. Subscriptions are disposed before the signal directories are
     * deleted.
     */
    @Override
    public void quitRoom() {
        ChatVM chatVM = this.chatVM;
        if (chatVM != null) {
            chatVM.destroy();
        }
        DocListVM docListVM = this.docListVM;
        if (docListVM != null) {
            docListVM.destroy();
        }
        ToolBoxVM toolBoxVM = this.toolBoxVM;
        if (toolBoxVM != null) {
            toolBoxVM.destroy();
        }
        OnlineUserVM onlineUserVM = this.onlineUserVM;
        if (onlineUserVM != null) {
            onlineUserVM.destroy();
        }
        LPSDKContext sdkContext = this.sdkContext;
        if (sdkContext != null) {
            sdkContext.onDestroy();
        }
        SAEngine engine = this.saEngine;
        if (engine != null) {
            engine.reset();
        }
        IBJYVideoPlayer videoPlayer = this.player;
        if (videoPlayer != null) {
            videoPlayer.release();
            this.player = null;
        }
        IBJYVideoPlayer cloudPlayer = this.cloudVideoPlayer;
        if (cloudPlayer != null) {
            cloudPlayer.release();
            this.cloudVideoPlayer = null;
        }
        if (launchListener != null) {
            launchListener = null;
        }
        if (httpClient != null) {
            httpClient = null;
        }
        disposables.dispose();
        Disposable disposable = signalDisposable;
        if (disposable != null) {
            disposable.dispose();
        }
        // File failures are caught and printed, so the final log line is still written.
        try {
            FileUtils.safeDeleteFile(signalDir);
            for (File file : subRoomDirs) {
                FileUtils.safeDeleteFile(file);
            }
            // offlineDir is set only by the offline constructor, so online and mixed instances
            // skip the cache bookkeeping.
            if (offlineDir != null) {
                // Sums the recorded signal sizes of all cached offline rooms; 524288000 bytes is
                // 500 × 1024 × 1024.
                long totalSize = 0L;
                for (OfflineEntry record : offlineRecords) {
                    totalSize += record.signalSize;
                }
                // Drop the oldest offline record once the cached signals exceed 500 MB
                if (totalSize > 524288000L) {
                    // Only one entry, the last and least recently used, is evicted per quit, even
                    // when the total stays over the limit.
                    OfflineEntry entry = offlineRecords.removeLast();
                    FileUtils.safeDeleteFile(new File(offlineDir, entry.key));
                }
                // Saved even when nothing was evicted, which keeps the most-recent-first order set
                // by updateOfflineRecord.
                prefs.edit().putString("playback_record", PBJsonUtils.gson.toJson(offlineRecords)).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlaybackLogReporter.getInstance().logError("退出房间");
    }
}
