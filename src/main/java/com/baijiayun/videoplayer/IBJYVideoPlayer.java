/*
 * Declares the public video player contract, which is also a LifecycleObserver. It covers source
 * setup from a video id and app id (optionally with a class id), from a VideoItem or from a
 * DownloadModel. It also covers listener registration for buffering, status, playing time, buffer
 * updates, errors, seek completion, segment switches and subtitles. The rest is playback control
 * and queries for position, duration, buffer, rate, debug info and marquee settings.
 * BJYVideoPlayerMixedImpl gives these calls a concrete form, with positions and durations in
 * seconds.
 */
package com.baijiayun.videoplayer;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.baijiayun.constant.MediaPlayerDebugInfo;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.network.request.VideoQuizAnswerModel;
import com.baijiayun.videoplayer.bean.BJYVideoInfo;
import com.baijiayun.videoplayer.bean.LPHorseLamp;
import com.baijiayun.videoplayer.bean.RecordCourseBean;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.listeners.OnBufferedUpdateListener;
import com.baijiayun.videoplayer.listeners.OnBufferingListener;
import com.baijiayun.videoplayer.listeners.OnPlayerErrorListener;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.listeners.OnSeekCompleteListener;
import com.baijiayun.videoplayer.listeners.OnSeekSwitchVideoListener;
import com.baijiayun.videoplayer.listeners.OnTokenInvalidListener;
import com.baijiayun.videoplayer.listeners.OnVideoQuizListUpdateListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.subtitle.OnCubChangeListener;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import io.reactivex.Observable;

import java.util.List;

public interface IBJYVideoPlayer extends LifecycleObserver {

    void setAutoPlay(boolean autoPlay);

    void setupOnlineVideoWithId(long videoId, String appId);

    void setupOnlineVideoWithVideoItem(VideoItem videoItem);

    void setupOnlineVideoWithId(long videoId, String appId, String classId);

    void setupLocalVideoWithDownloadModel(final DownloadModel downloadModel);

    void setUserInfo(String userId, String userName);

    void addOnBufferingListener(OnBufferingListener listener);

    void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener);

    void addOnBufferUpdateListener(OnBufferedUpdateListener listener);

    void addOnPlayerErrorListener(OnPlayerErrorListener listener);

    void addOnSeekCompleteListener(OnSeekCompleteListener listener);

    void addOnSeekSwitchVideoListener(OnSeekSwitchVideoListener listener);

    void addCubChangeListener(OnCubChangeListener cubChangeListener);

    void setOnTokenInvalidListener(OnTokenInvalidListener listener);

    void bindPlayerView(BJYPlayerView playerView);

    void changeSubtitlePath(String path);

    /**
     * BJYVideoPlayerMixedImpl only records this flag and keeps looping switched off on the
     * underlying player.
     */
    void supportLooping(boolean isLooping);

    void setPlayingWhenPause(boolean isPlayingWhenPause);

    void enableBreakPointMemory(Context context);

    List<RecordCourseBean> getVideoList();

    void setVideoList(List<RecordCourseBean> videoList);

    void setPreferredDefinitions(Iterable<VideoDefinition> preferredDefinitions);

    int getVideoMemoryPoint(long videoId);

    /**
     * In BJYVideoPlayerMixedImpl this returns false when the definition is already selected, or
     * when an online video does not have it. It returns true after the source reloads at the same
     * position.
     */
    boolean changeDefinition(VideoDefinition definition);

    PlayerStatus getPlayerStatus();

    /**
     * In BJYVideoPlayerMixedImpl the argument is seconds on the full timeline. play() without an
     * argument uses a saved tracker offset or the pending seek position.
     */
    void play(int memoryPoint);

    void play();

    void release();

    void pause();

    void stop();

    void rePlay();

    /**
     * In BJYVideoPlayerMixedImpl, a target outside the current mixed segment is not applied; it is
     * passed to the OnSeekSwitchVideoListener callbacks.
     */
    void seek(int seekPosition);

    void setPlayRate(float speed);

    LPHorseLamp getHorseLamp();

    @Deprecated
    boolean isDisableMarquee();

    @Deprecated
    int getVideoMarqueeInterval();

    @Deprecated
    int getVideoMarqueeDuration();

    boolean isPlaying();

    boolean isPlayingWhenPause();

    boolean isPlayLocalVideo();

    boolean isEnablePreventScreenCapture();

    MediaPlayerDebugInfo getMediaPlayerDebugInfo();

    void getVideoQuizList(String classId, String token, String sessionId, OnVideoQuizListUpdateListener videoQuizListUpdateListener);

    void sendVideoQuizAnswer(VideoQuizAnswerModel videoQuizAnswerModel);

    Observable<VideoItem> getLoadVideoInfoObservable();

    /**
     * 是否支持播放后台音频
     *
     * @param supportBackgroundAudio true为支持，false为不支持
     */
    void supportBackgroundAudio(boolean supportBackgroundAudio);

    /**
     * 是否开启字幕引擎
     *
     * @param toggle 是否开启字幕引擎
     */
    void toggleSubtitleEngine(boolean toggle);

    @Nullable
    BJYVideoInfo getVideoInfo();

    @Deprecated
    void supportAdvertisement(boolean isSupportAdvert);

    boolean getSupportLooping();

    float getPlayRate();

    /**
     * A 0 to 100 value in BJYVideoPlayerMixedImpl; it is 0 when there is no player.
     */
    int getBufferPercentage();

    /**
     * Seconds in BJYVideoPlayerMixedImpl; in mixed mode this is on the full timeline, offset by
     * the segment start.
     */
    int getCurrentPosition();

    /**
     * Seconds in BJYVideoPlayerMixedImpl; in mixed mode this is the segment's mixedDuration, not
     * the media length.
     */
    int getDuration();
}
