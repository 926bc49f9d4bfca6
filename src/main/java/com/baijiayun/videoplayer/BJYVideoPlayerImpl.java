/*
 * Wraps an IPlayer, the SysMediaPlayer made in the constructor, into the public video player. The
 * setup methods load a video item into VideoManager, online through PlayerDataLoader or locally
 * from a DownloadModel, and setupVideo then resets the player, hands it the selected source
 * through reloadSource and emits the item on videoItemSubject. The player calls back through
 * onPlayerEvent and onStatusChange, which forward to PlaybackController before fanning out to the
 * listener lists. Counter ticks drive updateProgress, which turns the player's milliseconds into
 * the seconds of the public API, saves the break point and moves subtitles on. resetPlayer sets
 * resetRequired and play(int) reloads the source when it is set; release reports the last
 * position, disposes the loads, releases the player and clears the listener lists.
 */
package com.baijiayun.videoplayer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.baijiayun.constant.MediaPlayerDebugInfo;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.network.request.VideoQuizAnswerModel;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.util.PBUtils;
import com.baijiayun.videoplayer.bean.BJYVideoInfo;
import com.baijiayun.videoplayer.bean.LPHorseLamp;
import com.baijiayun.videoplayer.bean.PartnerConfig;
import com.baijiayun.videoplayer.bean.PlayItem;
import com.baijiayun.videoplayer.bean.RecordCourseBean;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.event.OnCounterListener;
import com.baijiayun.videoplayer.listeners.OnBufferedUpdateListener;
import com.baijiayun.videoplayer.listeners.OnBufferingListener;
import com.baijiayun.videoplayer.listeners.OnPlayerErrorListener;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.listeners.OnSeekCompleteListener;
import com.baijiayun.videoplayer.listeners.OnSeekSwitchVideoListener;
import com.baijiayun.videoplayer.listeners.OnTokenInvalidListener;
import com.baijiayun.videoplayer.listeners.OnVideoQuizListUpdateListener;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.player.SysMediaPlayer;
import com.baijiayun.videoplayer.subtitle.OnCubChangeListener;
import com.baijiayun.videoplayer.subtitle.SrtSubtitle;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The video player: plays one video item from its CDN address, or a downloaded file, on an
 * IPlayer. Public positions are whole seconds. A host lifecycle, once it observes the player,
 * pauses it in the background and releases it with the host.
 */
public class BJYVideoPlayerImpl implements IBJYVideoPlayer, IPlayer.OnPlayerEventListener, OnCounterListener {
    /**
     * Used to build the data loader's user agent string and handed to the PlaybackController.
     */
    public final Context context;
    /**
     * Works in milliseconds, so every public position in seconds is multiplied or divided by 1000
     * on the way in or out.
     */
    public IPlayer player;
    /**
     * Holds the loaded video item or download model with its definitions and CDN entries;
     * selectedIndex picks the CDN entry whose address is played.
     */
    public final VideoManager videoManager = new VideoManager();
    /**
     * Sees every player event and status change before the public listeners do, and is told of
     * source, definition, seek and user changes.
     */
    public final PlaybackController playbackController;
    /**
     * Break-point memory, set by enableBreakPointMemory.
     */
    public PlaybackTracker playbackTracker;
    /**
     * Stays null until the first load; read it through getDataLoader, which builds it on demand.
     */
    public PlayerDataLoader dataLoader;
    /**
     * Null until bindPlayerView; every use checks it, so a video can be set up and played before a
     * view exists.
     */
    public BJYPlayerView playerView;

    /**
     * Copy-on-write lists let a listener add or remove listeners while an event is being delivered
     * without breaking the loop; releaseInternal clears all seven.
     */
    public final CopyOnWriteArrayList<OnBufferingListener> bufferingListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<OnPlayerStatusChangeListener> statusListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<OnPlayingTimeChangeListener> playingTimeListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<OnBufferedUpdateListener> bufferedUpdateListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<OnPlayerErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<OnSeekCompleteListener> seekCompleteListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<OnCubChangeListener> cubChangeListeners = new CopyOnWriteArrayList<>();
    /**
     * When set, a 403 load error goes only to this listener and not to the error listeners.
     */
    public OnTokenInvalidListener tokenInvalidListener;
    /**
     * As a BehaviorSubject it replays the latest item to a late subscriber; setupVideo emits each
     * item after the source step.
     */
    public final BehaviorSubject<VideoItem> videoItemSubject = BehaviorSubject.create();
    /**
     * Holds the data loader subscriptions; once release disposes it, anything added later is
     * disposed at once.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Replaced on each setup by a new object carrying only the video id, which the break-point
     * calls key on.
     */
    public BJYVideoInfo videoInfo;
    /**
     * Stored and returned as given; nothing in this class reads it.
     */
    public List<RecordCourseBean> videoList;
    /**
     * When set, setupVideo calls play() right after the source step.
     */
    public boolean autoPlay;
    /**
     * Kept so applyPlaybackSettings can give each new source the same looping and speed.
     */
    public boolean looping;
    /**
     * Only the host pause event checks this; host stop pauses anyway unless backgroundAudio is
     * set.
     */
    public boolean playingWhenPause;
    /**
     * Stops both the host pause and the host stop event from pausing playback.
     */
    public boolean backgroundAudio;
    /**
     * Set when the host's pause paused playback, so its resume plays on.
     */
    public boolean pausedByHost;
    /**
     * Stored so the rate survives a reset; reloadSource applies it again to each new source.
     */
    public float playSpeed = 1f;
    /**
     * Seconds: where the last play or seek asked to be, and where the current seek started.
     */
    public int seekPosition;
    public int seekFromPosition;
    /**
     * The CDN entry of the play item in use; -1 until a source is loaded.
     */
    public int selectedIndex = -1;
    /**
     * The player was reset and needs its source again before it plays.
     */
    public boolean resetRequired;
    /**
     * When false, updateProgress skips the subtitle lookup and the shown text is cleared once.
     */
    public boolean subtitleEnabled = true;
    /**
     * Null when there is no path or the file failed to load.
     */
    public SrtSubtitle subtitle;
    /**
     * Last text sent to the cub listeners; starting empty means an empty line isn't announced
     * until a real line has been.
     */
    public String cub = "";

    /**
     * The player exists from construction, so status queries and playback calls work before any
     * setup.
     */
    public BJYVideoPlayerImpl(Context context) {
        this.context = context;
        player = new SysMediaPlayer();
        // Routes every player event and status change through onPlayerEvent and onStatusChange.
        player.setOnPlayerEventListener(this);
        playbackController = new PlaybackController(context, player, this);
    }

    // ---------------------------------------------------------------- set up

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Without a class, null is passed on as the class id.
     */
    @Override
    public void setupOnlineVideoWithId(long videoId, String appId) {
        setupOnlineVideoWithId(videoId, appId, null);
    }

    /**
     * appId is the video's token, classId the access key when the video belongs to a class.
     */
    @Override
    public void setupOnlineVideoWithId(long videoId, String appId, String classId) {
        // The reporter gets the video id before the request starts, whatever its outcome.
        PlaybackLogReporter.getInstance().setVideoId(String.valueOf(videoId));
        // The loaded item goes to setupOnlineVideoWithVideoItem and a failure to onLoadError; the
        // subscription is kept so release can cancel a load still running.
        disposables.add(getDataLoader().getVideoInfo(videoId, appId, classId)
                .subscribe(this::setupOnlineVideoWithVideoItem, this::onLoadError));
    }

    @Override
    public void setupOnlineVideoWithVideoItem(VideoItem videoItem) {
        // VideoManager must hold the item before setupVideo, because reloadSource reads the play
        // address from it.
        videoManager.setupOnline(videoItem);
        setupVideo(videoItem);
    }

    @Override
    public void setupLocalVideoWithDownloadModel(DownloadModel downloadModel) {
        videoManager.setupLocal(downloadModel);
        // Only the first subtitle of a download is loaded, and before setupVideo, so the first
        // progress tick already has it.
        if (downloadModel.subtitleItems != null && !downloadModel.subtitleItems.isEmpty()) {
            changeSubtitlePath(downloadModel.subtitleItems.get(0).url);
        }
        // The item comes back from videoManager, which built it from the download model.
        setupVideo(videoManager.getVideoItem());
    }

    private void setupVideo(VideoItem videoItem) {
        videoInfo = new BJYVideoInfo();
        videoInfo.videoId = videoItem.videoId;
        // A player that already had a source is reset first; resetPlayer also clears the CDN
        // choice and both seek positions.
        if (getPlayerStatus() != PlayerStatus.STATE_IDLE) {
            resetPlayer();
        }
        reloadSource();
        if (playerView != null) {
            playerView.setWaterMark(videoItem.watermark);
        }
        // Emitted after the source step whether or not it found an address.
        videoItemSubject.onNext(videoItem);
        // play() starts at the saved break point when break-point memory is on, else at
        // seekPosition.
        if (autoPlay) {
            play();
        }
    }

    /**
     * Gives the player the address of the selected definition.
     */
    public void reloadSource() {
        // -1 means no entry chosen yet, so the first CDN entry is the default; a reset followed by
        // a reload always plays entry 0.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        String url = videoManager.getPlayUrl(selectedIndex);
        // A missing address goes to the error listeners as code -1 and leaves resetRequired
        // unchanged, so after a reset the next play tries the reload again.
        if (url == null) {
            onError(-1, "no address for definition " + videoManager.getSelectedDefinition());
            return;
        }
        player.setDataSource(url);
        // Cleared only once the player really has a source.
        resetRequired = false;
        // Reapplied for every new source so the stored looping and speed hold after a reset or a
        // definition change.
        applyPlaybackSettings();
        if (playerView != null) {
            // The bound view's surface is handed over again for each new source.
            player.setDisplay(playerView.getSurfaceHolder());
        }
        PlayItem playItem = videoManager.getPlayItem();
        // A missing play item reports size 0 to the controller.
        playbackController.onSourceChanged(url, videoManager.getVideoItem(), videoManager.getSelectedDefinition(),
                videoManager.getCdn(selectedIndex), playItem == null ? 0 : playItem.size);
    }

    public void applyPlaybackSettings() {
        player.setLooping(looping);
        player.setSpeed(playSpeed);
    }

    private void onLoadError(Throwable throwable) {
        // Turns any throwable into an LPError so its code can be checked and logged.
        LPError error = PBUtils.convertException(throwable);
        PlaybackLogReporter.getInstance().logError("load video info failed: " + error.getCode() + " " + error.getMessage());
        // The server refuses a token with 403.
        if (error.getCode() == 403 && tokenInvalidListener != null) {
            tokenInvalidListener.onTokenInvalid(error.getCode(), error.getMessage());
            return;
        }
        // Every other code, or a 403 with no token listener set, reaches the error listeners
        // through onError.
        onError(error.getCode(), error.getMessage());
    }

    public PlayerDataLoader getDataLoader() {
        if (dataLoader == null) {
            // Built with the user agent string from PBUtils.
            dataLoader = new PlayerDataLoader(PBUtils.getUAString(context));
        }
        return dataLoader;
    }

    @Override
    public void setUserInfo(String userId, String userName) {
        // The controller gets only the name; the id goes to the log reporter alone.
        playbackController.setUser(userName, null);
        PlaybackLogReporter.getInstance().setUserInfo(userName, userId);
    }

    // ---------------------------------------------------------------- listeners

    @Override
    public void addOnBufferingListener(OnBufferingListener listener) {
        // Duplicates aren't filtered here or in the other add methods: a listener added twice is
        // called twice per event.
        bufferingListeners.add(listener);
    }

    @Override
    public void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener) {
        statusListeners.add(listener);
    }

    @Override
    public void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener) {
        playingTimeListeners.add(listener);
    }

    @Override
    public void addOnBufferUpdateListener(OnBufferedUpdateListener listener) {
        bufferedUpdateListeners.add(listener);
    }

    @Override
    public void addOnPlayerErrorListener(OnPlayerErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void addOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListeners.add(listener);
    }

    /**
     * Only a mixed playback switches videos on a seek.
     */
    @Override
    public void addOnSeekSwitchVideoListener(OnSeekSwitchVideoListener listener) {
    }

    @Override
    public void addCubChangeListener(OnCubChangeListener cubChangeListener) {
        cubChangeListeners.add(cubChangeListener);
    }

    @Override
    public void setOnTokenInvalidListener(OnTokenInvalidListener listener) {
        tokenInvalidListener = listener;
    }

    @Override
    public void bindPlayerView(BJYPlayerView playerView) {
        // Binding works before or after setup: the surface is set now, and reloadSource sets it
        // again for each new source.
        this.playerView = playerView;
        player.setDisplay(playerView.getSurfaceHolder());
        // The watermark is applied now if an item is already loaded, since setupVideo only set it
        // on a view bound at that time.
        if (videoManager.getVideoItem() != null) {
            playerView.setWaterMark(videoManager.getVideoItem().watermark);
        }
    }

    // ---------------------------------------------------------------- player events

    @Override
    public void onPlayerEvent(int event, Bundle bundle) {
        playbackController.onPlayerEvent(event, bundle);
        switch (event) {
            case IPlayer.EVENT_BUFFERING_START:
                for (OnBufferingListener listener : bufferingListeners) {
                    listener.onBufferingStart();
                }
                break;
            case IPlayer.EVENT_BUFFERING_END:
                for (OnBufferingListener listener : bufferingListeners) {
                    listener.onBufferingEnd();
                }
                break;
            case IPlayer.EVENT_BUFFERING_UPDATE:
                for (OnBufferedUpdateListener listener : bufferedUpdateListeners) {
                    // Listeners get the player's buffered percentage, not a value from the bundle.
                    listener.onBufferedPercentageChange(getBufferPercentage());
                }
                break;
            case IPlayer.EVENT_SEEK_COMPLETE:
                for (OnSeekCompleteListener listener : seekCompleteListeners) {
                    // Reports the position saved by seek and the position reached, both in
                    // seconds; for example seek(90) from 30 s gives onSeekComplete(30, 90) when
                    // the player lands at 90 s.
                    listener.onSeekComplete(seekFromPosition, getCurrentPosition());
                }
                break;
            case IPlayer.EVENT_VIDEO_SIZE_CHANGE:
                if (playerView != null) {
                    // The view is sized from the player's own width and height, not from the
                    // bundle.
                    playerView.setVideoSize(player.getVideoWidth(), player.getVideoHeight());
                }
                break;
            case IPlayer.EVENT_PLAY_COMPLETE:
                // Sends duration for both values so the display shows the end even if the last
                // tick fell short, then saves the final position and lets the screen turn off.
                notifyPlayingTime();
                reportPlayback(false);
                updatePlayState(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStatusChange(PlayerStatus status) {
        playbackController.onStatusChange(status);
        for (OnPlayerStatusChangeListener listener : statusListeners) {
            listener.onStatusChange(status);
        }
    }

    @Override
    public void onError(int code, String message) {
        // Player errors and load errors both end here, logged locally and to the reporter before
        // the listeners hear of them.
        BJLog.e("player error " + code + " " + message);
        PlaybackLogReporter.getInstance().logError("player error " + code + " " + message);
        for (OnPlayerErrorListener listener : errorListeners) {
            listener.onError(code, message);
        }
    }

    /**
     * A tick of the progress counter.
     */
    @Override
    public void onCounterUpdated() {
        updateProgress();
    }

    /**
     * Tells the listeners the player's own time, keeps the break point and moves the subtitle on.
     */
    public void updateProgress() {
        // Read once so the listeners and the subtitle use the same instant; for example 65400 ms
        // reaches the listeners as 65 s, truncated, while the subtitle lookup gets the full 65400.
        long position = player.getCurrentPosition();
        for (OnPlayingTimeChangeListener listener : playingTimeListeners) {
            listener.onPlayingTimeChange((int) (position / 1000), (int) (player.getDuration() / 1000));
        }
        // The break point is saved only while playing, so ticks in any other state don't overwrite
        // it.
        if (getPlayerStatus() == PlayerStatus.STATE_STARTED) {
            reportPlayback(false);
        }
        // A disabled or missing subtitle leaves the shown text alone; toggleSubtitleEngine and
        // changeSubtitlePath clear it themselves.
        if (subtitle != null && subtitleEnabled) {
            notifyCub(subtitle.textAt(position));
        }
    }

    /**
     * Reports the video as played to its end.
     */
    public void notifyPlayingTime() {
        // Uses the duration for both values, whatever the position is.
        int duration = (int) (player.getDuration() / 1000);
        for (OnPlayingTimeChangeListener listener : playingTimeListeners) {
            listener.onPlayingTimeChange(duration, duration);
        }
    }

    public void reportPlayback(boolean isResume) {
        // Saved only with break-point memory on and a video id above 0, so nothing is saved before
        // the first setup.
        if (playbackTracker != null && getVideoInfo() != null && getVideoInfo().getVideoId() > 0) {
            // Positions go in seconds; isResume is true only when called from play(int).
            playbackTracker.reportPlaybackTime(getVideoInfo().getVideoId(), getCurrentPosition(), getDuration(), isResume);
        }
    }

    public void updatePlayState(boolean playing) {
        if (playerView != null) {
            // Keeps the screen on only while playing; pause, stop, completion and release all pass
            // false.
            playerView.setKeepScreenOn(playing);
        }
    }

    private void notifyCub(String text) {
        // Listeners hear only changes, so the same line on consecutive ticks is sent once.
        if (!text.equals(cub)) {
            cub = text;
            for (OnCubChangeListener listener : cubChangeListeners) {
                listener.onCubChange(text);
            }
        }
    }

    // ---------------------------------------------------------------- playing

    @Override
    public void play(int position) {
        // Without a loaded item the call is logged and dropped.
        if (videoManager.getVideoItem() == null) {
            BJLog.e("videoItem == null");
            return;
        }
        // Saves the current position first, flagged as a resume.
        reportPlayback(true);
        if (resetRequired) {
            reloadSource();
        }
        // Read after any reload and before start changes it.
        PlayerStatus status = getPlayerStatus();
        seekPosition = position;
        // The start position goes in milliseconds: play(90) starts at 90000.
        player.start(position * 1000);
        // A player past the idle and initialized states also gets an explicit seek to the same
        // position, which records seekFromPosition and lets the controller prepare; position 0
        // never seeks.
        if (status != PlayerStatus.STATE_IDLE && status != PlayerStatus.STATE_INITIALIZED && position > 0) {
            seek(position);
        }
        updatePlayState(true);
    }

    /**
     * A paused video plays on; otherwise playback starts at the break point or the last seek.
     */
    @Override
    public void play() {
        // Resuming skips the break-point lookup and the source and seek steps of play(int).
        if (getPlayerStatus() == PlayerStatus.STATE_PAUSED) {
            player.start(0);
            updatePlayState(true);
            return;
        }
        // With memory on and 120 s saved for this id, play() starts at 120; without memory it uses
        // seekPosition, the last play or seek target.
        play(playbackTracker != null && getVideoInfo() != null ? playbackTracker.getSavedOffset(getVideoInfo().getVideoId()) : seekPosition);
    }

    @Override
    public void pause() {
        // Saved before the player pauses, while it still reports the playing position.
        reportPlayback(false);
        player.pause();
        updatePlayState(false);
    }

    @Override
    public void stop() {
        reportPlayback(false);
        player.stop();
        updatePlayState(false);
    }

    /**
     * Plays the video again from its start, with its source loaded anew.
     */
    @Override
    public void rePlay() {
        // The reset drops the CDN choice and zeroes the seek positions, so the replay reloads
        // entry 0 and starts at 0.
        resetPlayer();
        reloadSource();
        play(0);
    }

    @Override
    public void seek(int seekPosition) {
        // Captured before the seek so onSeekComplete can report where it came from.
        seekFromPosition = getCurrentPosition();
        this.seekPosition = seekPosition;
        // The controller hears only of seeks on a player past idle and initialized; before that
        // only the stored position and seekTo take effect.
        if (getPlayerStatus() != PlayerStatus.STATE_IDLE && getPlayerStatus() != PlayerStatus.STATE_INITIALIZED) {
            playbackController.prepareSeek();
        }
        // Seconds to milliseconds: seek(30) asks for 30000.
        player.seekTo(seekPosition * 1000);
    }

    public void resetPlayer() {
        // Clears the CDN choice and both seek positions; resetRequired then makes the next
        // play(int) reload the source.
        selectedIndex = -1;
        seekPosition = 0;
        seekFromPosition = 0;
        player.reset();
        resetRequired = true;
    }

    @Override
    public boolean changeDefinition(VideoDefinition definition) {
        // Returns false with nothing changed for the current definition or one the item doesn't
        // have.
        if (definition == videoManager.getSelectedDefinition() || !videoManager.hasDefinition(definition)) {
            return false;
        }
        videoManager.changeSelectedDefinition(definition);
        PlayItem playItem = videoManager.getPlayItem();
        // The controller is told before the reset, with the new play item's size or 0.
        playbackController.onDefinitionChanged(definition.getType(), playItem == null ? 0 : playItem.size);
        // Read before resetPlayer zeroes the positions, so playback resumes where it was: at 125 s
        // a switch reloads and plays from 125.
        int currentPosition = getCurrentPosition();
        resetPlayer();
        reloadSource();
        play(currentPosition);
        return true;
    }

    @Override
    public void release() {
        // The last position is reported before releaseInternal releases the player.
        reportPlayback(false);
        playbackController.release();
        releaseInternal();
    }

    public void releaseInternal() {
        // Disposing first cancels loads still running, so their results are never delivered to a
        // released player.
        disposables.dispose();
        player.release();
        bufferingListeners.clear();
        statusListeners.clear();
        playingTimeListeners.clear();
        bufferedUpdateListeners.clear();
        errorListeners.clear();
        seekCompleteListeners.clear();
        cubChangeListeners.clear();
        // Last, so the view lets the screen turn off.
        updatePlayState(false);
    }

    @Override
    public void setPlayRate(float speed) {
        playSpeed = speed;
        player.setSpeed(speed);
    }

    @Override
    public float getPlayRate() {
        return playSpeed;
    }

    @Override
    public void supportLooping(boolean isLooping) {
        looping = isLooping;
        player.setLooping(isLooping);
    }

    @Override
    public boolean getSupportLooping() {
        return looping;
    }

    // ---------------------------------------------------------------- host lifecycle

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onHostPause() {
        // Pauses only a playing video and only then sets pausedByHost, so a resume won't start a
        // video the user had paused.
        if (!playingWhenPause && !backgroundAudio && isPlaying()) {
            pausedByHost = true;
            pause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onHostStop() {
        // Ignores playingWhenPause: a stopped host pauses playback unless backgroundAudio is set;
        // if the pause event already paused it, the flag stays as that set it.
        if (!backgroundAudio && isPlaying()) {
            pausedByHost = true;
            pause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onHostResume() {
        // Plays only what the host paused; the flag is cleared first so a second resume does
        // nothing.
        if (pausedByHost) {
            pausedByHost = false;
            play();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onHostDestroy() {
        release();
    }

    /**
     * Keeps playing while the host is paused but still shown.
     */
    @Override
    public void setPlayingWhenPause(boolean isPlayingWhenPause) {
        playingWhenPause = isPlayingWhenPause;
    }

    @Override
    public boolean isPlayingWhenPause() {
        return playingWhenPause;
    }

    /**
     * Keeps playing while the host is in the background.
     */
    @Override
    public void supportBackgroundAudio(boolean supportBackgroundAudio) {
        backgroundAudio = supportBackgroundAudio;
    }

    // ---------------------------------------------------------------- subtitles

    @Override
    public void changeSubtitlePath(String path) {
        try {
            // A null path removes the subtitle; a path that fails to load is logged and leaves no
            // subtitle instead of throwing.
            subtitle = path == null ? null : new SrtSubtitle(path);
        } catch (Exception e) {
            BJLog.e("subtitle " + path + ": " + e.getMessage());
            subtitle = null;
        }
        // Clears the shown text either way; the new subtitle's first line comes with the next
        // progress tick.
        notifyCub("");
    }

    @Override
    public void toggleSubtitleEngine(boolean toggle) {
        subtitleEnabled = toggle;
        // Turning it on shows nothing until the next tick finds a line.
        if (!toggle) {
            notifyCub("");
        }
    }

    // ---------------------------------------------------------------- state

    @Override
    public void enableBreakPointMemory(Context context) {
        // Replaces any earlier tracker; from then on play() starts from saved points and progress
        // ticks save them.
        playbackTracker = new PlaybackTracker(context);
    }

    @Override
    public int getVideoMemoryPoint(long videoId) {
        // 0 without break-point memory.
        return playbackTracker == null ? 0 : playbackTracker.getSavedOffset(videoId);
    }

    @Override
    public List<RecordCourseBean> getVideoList() {
        return videoList;
    }

    @Override
    public void setVideoList(List<RecordCourseBean> videoList) {
        this.videoList = videoList;
    }

    @Override
    public void setPreferredDefinitions(Iterable<VideoDefinition> preferredDefinitions) {
        videoManager.setPreferredDefinitions(preferredDefinitions);
    }

    @Override
    public PlayerStatus getPlayerStatus() {
        return player.getState();
    }

    @Override
    public boolean isPlaying() {
        return getPlayerStatus() == PlayerStatus.STATE_STARTED;
    }

    @Override
    public boolean isPlayLocalVideo() {
        // False before any setup, since no item is loaded.
        return videoManager.getVideoItem() != null && !videoManager.isOnlineVideo();
    }

    @Override
    public boolean isEnablePreventScreenCapture() {
        // A local video takes the setting from its download's partner config, an online one only
        // from a PBRoomData item; any other case returns false.
        PartnerConfig config = null;
        if (!videoManager.isOnlineVideo()) {
            config = videoManager.downloadModel.partnerConfig;
        } else if (videoManager.getVideoItem() instanceof PBRoomData) {
            config = ((PBRoomData) videoManager.getVideoItem()).partnerConfig;
        }
        return config != null && config.enablePreventScreenCapture;
    }

    /**
     * The marquee of the video's info; null without one.
     */
    @Override
    public LPHorseLamp getHorseLamp() {
        return videoManager.getVideoItem() == null ? null : videoManager.getVideoItem().horseLamp;
    }

    @Override
    public boolean isDisableMarquee() {
        // Off when there is no marquee or its text is empty.
        return getHorseLamp() == null || TextUtils.isEmpty(getHorseLamp().value);
    }

    @Override
    public int getVideoMarqueeInterval() {
        // Both marquee timings read 0 without a marquee.
        return getHorseLamp() == null ? 0 : getHorseLamp().interval;
    }

    @Override
    public int getVideoMarqueeDuration() {
        return getHorseLamp() == null ? 0 : getHorseLamp().duration;
    }

    @Override
    public void supportAdvertisement(boolean isSupportAdvert) {
    }

    @Override
    public MediaPlayerDebugInfo getMediaPlayerDebugInfo() {
        MediaPlayerDebugInfo info = new MediaPlayerDebugInfo();
        // Falls back to CDN entry 0 while none is selected, the entry reloadSource would pick.
        info.playUrl = videoManager.getVideoItem() == null ? null : videoManager.getPlayUrl(Math.max(selectedIndex, 0));
        info.cdn = videoManager.getCdn(Math.max(selectedIndex, 0));
        info.definition = videoManager.getSelectedDefinition();
        info.videoWidth = player.getVideoWidth();
        info.videoHeight = player.getVideoHeight();
        info.speed = playSpeed;
        info.bufferPercentage = getBufferPercentage();
        // String.valueOf turns a null status into the text null.
        info.playerStatus = String.valueOf(getPlayerStatus());
        return info;
    }

    /**
     * Also tells the log reporter which class session it plays.
     */
    @Override
    public void getVideoQuizList(String classId, String token, String sessionId, OnVideoQuizListUpdateListener videoQuizListUpdateListener) {
        // The reporter is given the class session first, and the user id for the request is read
        // back from it.
        PlaybackLogReporter.getInstance().setClassSession(classId, token, sessionId);
        String userId = PlaybackLogReporter.getInstance().userId;
        // Failures go through onLoadError, so a 403 here also reaches the token listener.
        disposables.add(getDataLoader().getVideoQuizList(classId, userId, token)
                .subscribe(videoQuizListUpdateListener::onVideoQuizListUpdate, this::onLoadError));
    }

    @Override
    public void sendVideoQuizAnswer(VideoQuizAnswerModel videoQuizAnswerModel) {
        // A saved answer is only logged; failures go through onLoadError.
        disposables.add(getDataLoader().saveVideoQuizAnswer(videoQuizAnswerModel)
                .subscribe(result -> BJLog.d("quiz answer saved"), this::onLoadError));
    }

    @Override
    public Observable<VideoItem> getLoadVideoInfoObservable() {
        // Returns the subject itself, so a subscriber gets the latest item at once and every later
        // one.
        return videoItemSubject;
    }

    @Nullable
    @Override
    public BJYVideoInfo getVideoInfo() {
        return videoInfo;
    }

    @Override
    public int getBufferPercentage() {
        return player.getBufferedPercentage();
    }

    @Override
    public int getCurrentPosition() {
        // Truncates to whole seconds: 1999 ms reads as 1.
        return (int) (player.getCurrentPosition() / 1000);
    }

    @Override
    public int getDuration() {
        return (int) (player.getDuration() / 1000);
    }
}
