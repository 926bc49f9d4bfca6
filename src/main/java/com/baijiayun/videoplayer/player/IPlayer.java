package com.baijiayun.videoplayer.player;

import android.os.Bundle;
import android.view.SurfaceHolder;

/**
 * The media player under BJYVideoPlayer. Positions and durations are milliseconds.
 */
public interface IPlayer {
    /**
     * Player events, as PlayerStatisticsReporter and CounterTicker read them. Bundle keys:
     * "string_data" (the address, on data source), "int_arg2" (start offset, on start),
     * "int_data" (target, on seek), "float_data" (speed), "int_arg1" (percent, on buffering update).
     */
    int EVENT_DATA_SOURCE_SET = -99001;
    int EVENT_START = -99004;
    int EVENT_PAUSE = -99005;
    int EVENT_RESUME = -99006;
    int EVENT_STOP = -99007;
    int EVENT_RESET = -99008;
    int EVENT_DESTROY = -99009;
    int EVENT_BUFFERING_START = -99010;
    int EVENT_BUFFERING_END = -99011;
    int EVENT_BUFFERING_UPDATE = -99012;
    int EVENT_SEEK_TO = -99013;
    int EVENT_SEEK_COMPLETE = -99014;
    int EVENT_VIDEO_SIZE_CHANGE = -99017;
    int EVENT_PLAY_COMPLETE = -99016;
    int EVENT_SPEED_CHANGE = -99053;

    interface OnPlayerEventListener {
        void onPlayerEvent(int event, Bundle bundle);

        void onStatusChange(PlayerStatus status);

        void onError(int code, String message);
    }

    void setOnPlayerEventListener(OnPlayerEventListener listener);

    /**
     * A remote address or a local file path.
     */
    void setDataSource(String url);

    void setDisplay(SurfaceHolder holder);

    /**
     * A player that still has to prepare starts at msec; a prepared or paused one starts where it
     * stands.
     */
    void start(int msec);

    void pause();

    void stop();

    void seekTo(int msec);

    void reset();

    void release();

    void setLooping(boolean looping);

    void setSpeed(float speed);

    PlayerStatus getState();

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    int getVideoWidth();

    int getVideoHeight();
}
