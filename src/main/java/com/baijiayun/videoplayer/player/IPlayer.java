package com.baijiayun.videoplayer.player;

/**
 * The media player under BJYVideoPlayer. Positions and durations are milliseconds.
 */
public interface IPlayer {
    void start(int msec);

    void seekTo(int msec);

    void reset();

    void setLooping(boolean looping);

    void setSpeed(float speed);

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();
}
