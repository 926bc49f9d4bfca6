/*
 * Keeps the remote media state that concrete players build on. The constructor creates the maps
 * and subjects, gets the RTMP engine from BLiveRtmpEngine.getInstance, and then subscribes to two
 * merged media-model subjects and to cloud-video events delivered on the main thread. Each
 * incoming media model is stored or removed by one keep rule before the subclass hook runs.
 * Cloud-video events may first add a synthetic teacher model. RTMP calls convert between seconds
 * and engine units by factors of 1000. The notify methods pass events to the registered listeners,
 * and release disposes the subscriptions before clearing state.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.text.TextUtils;

import androidx.annotation.CallSuper;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.blive.player.BLiveRtmpEngine;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPVideoSizeModel;
import com.baijiayun.livecore.models.broadcast.LPPlayCloudVideoModel;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPMediaIdUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;
import com.baijiayun.livecore.wrapper.listener.LPRTMPPlayerListener;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared player state: media models, per-media volume and network-quality subjects, listeners and
 * the RTMP engine. Subclasses supply onMediaModelChanged and onPlayCloudVideoModel.
 */
public abstract class LPPlayerBase implements LPPlayer {
    /**
     * These play modes are stream-id suffixes: toRtmpStreamId appends "_<mode>" for any mode but
     * 0, and cloud video is keyed as "<fromId>_4".
     */
    public static final int PLAY_MODE_0 = 0;
    public static final int PLAY_MODE_1 = 1;
    public static final int PLAY_MODE_2 = 2;
    public static final int PLAY_MODE_3 = 3;
    public static final int PLAY_MODE_4 = 4;
    public static final int PLAY_MODE_5 = 5;
    /**
     * release sets this to null. getStreamKey and both subscription handlers dereference it, and
     * release disposes the subscriptions before clearing it.
     */
    public LPSDKContext sdkContext;

    /**
     * In this class videoViews is only cleared, in release.
     */
    public ConcurrentHashMap<String, LPVideoView> videoViews;
    public ConcurrentHashMap<String, LPVideoSizeModel> videoSizes;

    /**
     * Keys come from getStreamKey: the full media id under WebRTC, otherwise the real user id from
     * LPMediaIdUtils. Cloud video entries use "<fromId>_4".
     */
    public ConcurrentHashMap<String, LPMediaModel> mediaModels;
    /**
     * Per-media subjects are created on first request by the getObservableOf methods.
     * setVolumeLevel only updates a subject that already exists.
     */
    public ConcurrentHashMap<String, LPKVOSubject<LPConstants.VolumeLevel>> volumeSubjects;
    public ConcurrentHashMap<String, LPKVOSubject<LPConstants.MediaNetworkQuality>> networkQualitySubjects;

    public LPKVOSubject<BJYRtcEventObserver.RemoteStreamStats> downLinkLossRateSubject;
    /**
     * Listeners are notified in registration order by each notify method.
     */
    public ArrayList<LPPlayerListener> playerListeners;
    public BLiveRtmpEngine rtmpEngine;

    public Disposable mediaSubscription;
    public Disposable playCloudSubscription;

    /**
     * sdkContext and the maps are set before subscribeObservables, because the handlers it
     * registers read the context and write to mediaModels.
     */
    public LPPlayerBase(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
        this.playerListeners = new ArrayList<>();
        this.mediaModels = new ConcurrentHashMap<>();
        this.videoViews = new ConcurrentHashMap<>();
        this.videoSizes = new ConcurrentHashMap<>();
        this.downLinkLossRateSubject = new LPKVOSubject<>();
        this.volumeSubjects = new ConcurrentHashMap<>();
        this.networkQualitySubjects = new ConcurrentHashMap<>();
        rtmpEngine = BLiveRtmpEngine.getInstance(sdkContext.getContext());
        subscribeObservables();
    }

    @Override
    public final void addPlayerListener(LPPlayerListener listener) {
        // Registering a listener that is already present (by equals) does nothing.
        if (!playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    @Override
    public final ConcurrentHashMap<String, LPMediaModel> getChmUserMediaModel() {
        return mediaModels;
    }

    public abstract void onMediaModelChanged(LPMediaModel mediaModel);

    /**
     * Empty default. Nothing in this class calls it.
     */
    public void onPlayStateChanged(String mediaId, int state) {

    }

    /**
     * The same keep rule as handleMediaModel, but with no subclass callback. A model with audio
     * and video off, keepAlive false and no presenter main camera is removed, while a presenter's
     * main-camera model stays even with both off.
     */
    public void saveMediaModel(LPMediaModel mediaModel) {
        String key = getStreamKey(mediaModel);
        if (mediaModel.isVideoOn() || mediaModel.isAudioOn() || mediaModel.keepAlive || (sdkContext.getSpeakQueueVM().isPresenterUser(mediaModel.user) && mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera)) {
            mediaModels.put(key, mediaModel);
        } else {
            mediaModels.remove(key);
        }
    }

    /**
     * Only re-runs the keep rule, so onMediaModelChanged is not invoked.
     */
    public void updateMediaModel(LPMediaModel mediaModel) {
        saveMediaModel(mediaModel);
    }

    @Override
    public int getCurrentPositionOfRtmpStream(String streamId) {
        // The engine value is divided by 1000 and truncated, so 125999 yields 125.
        return (int) (rtmpEngine.getCurrentPosition(streamId) / 1000L);
    }

    @Override
    public int getDurationOfRtmpStream(String streamId) {
        return (int) (rtmpEngine.getDuration(streamId) / 1000L);
    }


    @Override
    public Flowable<BJYRtcEventObserver.RemoteStreamStats> getObservableOfDownLinkLossRate() {
        return downLinkLossRateSubject.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<LPConstants.MediaNetworkQuality> getObservableOfNetworkQuality(String mediaId) {
        // The first call for an id creates and stores its subject. Later calls reuse it, and each
        // returns a new Flowable from it.
        LPKVOSubject<LPConstants.MediaNetworkQuality> subject = networkQualitySubjects.get(mediaId);
        if (subject == null) {
            subject = new LPKVOSubject<>();
            networkQualitySubjects.put(mediaId, subject);
        }
        return subject.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<LPConstants.VolumeLevel> getObservableOfVolume(String mediaId) {
        LPKVOSubject<LPConstants.VolumeLevel> subject = volumeSubjects.get(mediaId);
        if (subject == null) {
            subject = new LPKVOSubject<>();
            volumeSubjects.put(mediaId, subject);
        }
        return subject.newObservableOfParameterChanged();
    }

    @Override
    public void pauseRtmpStream(String streamId) {
        rtmpEngine.pause(streamId);
    }

    @CallSuper
    @Override
    public void release() {
        // The subscriptions are disposed first so no handler writes to the maps after they are
        // cleared or reads the nulled context.
        LPRxUtils.dispose(mediaSubscription);
        LPRxUtils.dispose(playCloudSubscription);
        videoViews.clear();
        playerListeners.clear();
        mediaModels.clear();
        sdkContext = null;
    }

    @Override
    public final void removePlayerListener(LPPlayerListener listener) {
        playerListeners.remove(listener);
    }

    @Override
    public void resumeRtmpStream(String streamId) {
        rtmpEngine.resume(streamId);
    }

    @Override
    public void seekRtmpStream(String streamId, int second) {
        // Seconds are scaled by 1000 for the engine, so 90 becomes 90000, the inverse of the
        // position and duration conversion.
        rtmpEngine.seekTo(streamId, second * 1000);
    }

    @Override
    public void setRateOfRtmpStream(String streamId, float rate) {
        rtmpEngine.setSpeed(streamId, rate);
    }


    @Override
    public void stopRtmpStream(String streamId) {
        rtmpEngine.playAVClose(streamId, 0);
    }

    public final void subscribeObservables() {
        // Models from the media-id and ext subjects share one handler, which runs on whatever
        // thread those subjects emit on. Only cloud-video events are moved to the main thread.
        mediaSubscription = sdkContext.getMediaVM().getMediaIdSubject()
                .mergeWith(sdkContext.getMediaVM().getMediaExtSubject())
                .subscribe(this::handleMediaModel);
        playCloudSubscription = sdkContext.getGlobalVM().getObservableOfPlayCloudVideo().observeOn(AndroidSchedulers.mainThread()).subscribe(this::handlePlayCloudVideo);
    }

    // Keeps the media model map in sync and notifies the subclass.
    private void handleMediaModel(LPMediaModel mediaModel) throws Exception {
        String key = getStreamKey(mediaModel);
        if (mediaModel.isVideoOn() || mediaModel.isAudioOn() || mediaModel.keepAlive || (sdkContext.getSpeakQueueVM().isPresenterUser(mediaModel.user) && mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera)) {
            mediaModels.put(key, mediaModel);
        } else {
            mediaModels.remove(key);
        }
        // The subclass is called after the map update, for removals as well as additions, so it
        // sees the map already in its new state.
        onMediaModelChanged(mediaModel);
    }

    // Registers a teacher media model for the cloud video stream before handing the model to the subclass.
    private void handlePlayCloudVideo(LPPlayCloudVideoModel playCloudVideoModel) throws Exception {
        // Replayed cached broadcasts are ignored when the sender is not an online user.
        if (playCloudVideoModel.isFromBroadcastCache && sdkContext.getOnlineUserVM().getUserById(playCloudVideoModel.fromId) == null){
            return;
        }
        // For example, fromId "123" gives the key "123_4".
        String streamId = playCloudVideoModel.fromId + "_" + PLAY_MODE_4;
        // A non-zero status adds a teacher model with audio and video on and mediaId "4", but only
        // if the key is absent. Status 0 leaves any existing entry in place.
        if (0 != playCloudVideoModel.status) {
            if (mediaModels.get(streamId) == null) {
                LPMediaModel mediaModel = new LPMediaModel();
                mediaModel.videoOn = true;
                mediaModel.audioOn = true;
                LPUserModel userModel = new LPUserModel();
                userModel.number = userModel.userId = playCloudVideoModel.fromId;
                userModel.type = LPConstants.LPUserType.Teacher;
                mediaModel.user = userModel;
                mediaModel.mediaId = String.valueOf(PLAY_MODE_4);
                mediaModels.put(streamId, mediaModel);
            }
        }
        // Reached for every event not skipped above, whatever its status.
        onPlayCloudVideoModel(playCloudVideoModel);
    }


    public final String getStreamKey(LPMediaModel mediaModel) {
        // WebRTC keeps one entry per media id. Otherwise entries collapse to one per real user id.
        if (sdkContext.getAVManager().isUseWebRTC()) {
            return mediaModel.getMediaId();
        } else {
            return LPMediaIdUtils.getRealUserIdFromMediaId(mediaModel.getMediaId());
        }
    }

    public void notifyPlayAudioSuccess(String mediaId) {
        for (LPPlayerListener listener : playerListeners) {
            listener.onPlayAudioSuccess(mediaId);
        }
    }

    public void notifyPlayClose(String mediaId) {
        for (LPPlayerListener listener : playerListeners) {
            listener.onPlayClose(mediaId);
        }
    }

    public void notifyReadyToPlay(String mediaId) {
        for (LPPlayerListener listener : playerListeners) {
            listener.onReadyToPlay(mediaId);
        }
    }

    public void notifyPlayVideoSuccess(String mediaId) {
        for (LPPlayerListener listener : playerListeners) {
            listener.onPlayVideoSuccess(mediaId);
        }
    }

    public void notifyPlayComplete(String mediaId, int playMode) {
        String streamId;
        // "-1" passes through unchanged. For any other id the listeners receive the converted RTMP
        // stream id.
        if ("-1".equals(mediaId)) {
            streamId = mediaId;
        } else {
            streamId = toRtmpStreamId(mediaId, playMode);
        }

        for (LPPlayerListener listener : playerListeners) {
            if (listener instanceof LPRTMPPlayerListener) {
                // Only RTMP listeners are told, and only while rtmpEngine is non-null.
                if (rtmpEngine != null) {
                    ((LPRTMPPlayerListener) listener).onPlayComplete(streamId);
                }
            }
        }
    }

    public void notifyBufferingUpdate(String mediaId, int playMode, int percent) {
        String streamId;
        if ("-1".equals(mediaId)) {
            streamId = mediaId;
        } else {
            streamId = toRtmpStreamId(mediaId, playMode);
        }

        for (LPPlayerListener listener : playerListeners) {
            if (listener instanceof LPRTMPPlayerListener) {
                if (rtmpEngine != null) {
                    ((LPRTMPPlayerListener) listener).onBufferingUpdate(streamId, percent);
                }
            }
        }
    }

    /**
     * Levels for ids that no one has requested a volume stream for are dropped.
     */
    public void setVolumeLevel(String mediaId, LPConstants.VolumeLevel level) {
        LPKVOSubject<LPConstants.VolumeLevel> subject = volumeSubjects.get(mediaId);
        if (subject != null) {
            subject.setParameter(level);
        }
    }

    public void setDownLinkLossRate(BJYRtcEventObserver.RemoteStreamStats stats) {
        // The single loss-rate subject serves every subscriber, whichever stream the stats
        // describe.
        downLinkLossRateSubject.setParameter(stats);
    }

    public void notifyStreamConnectionChange(String mediaId, boolean connected) {
        for (LPPlayerListener listener : playerListeners) {
            listener.onStreamConnectionChange(mediaId, connected);
        }
    }

    // A trailing "1" becomes "0"; a non-zero play mode is appended as "_<mode>".
    public String toRtmpStreamId(String streamId, int playMode) {
        // Traces: "1231" with mode 2 gives "1230_2"; "1230" with mode 0 gives "1230"; "12_3" is
        // returned unchanged; null or "" gives "".
        if ("-1".equals(streamId)) {
            return "-1";
        }
        if (TextUtils.isEmpty(streamId)) {
            return "";
        }
        if (streamId.contains("_")) {
            return streamId;
        }
        if (streamId.endsWith("1")) {
            int num1 = streamId.length() - 1;
            streamId = streamId.substring(0, num1);
            streamId = streamId.concat("0");
        }
        return playMode == PLAY_MODE_0 ? streamId :
                streamId.concat("_").concat(String.valueOf(playMode));
    }

    /**
     * Called on the main thread after the synthetic model is added, including for status 0 events.
     */
    public abstract void onPlayCloudVideoModel(LPPlayCloudVideoModel playCloudVideoModel);
}
