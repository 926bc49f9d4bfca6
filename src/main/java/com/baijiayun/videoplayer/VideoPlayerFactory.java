package com.baijiayun.videoplayer;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

/**
 * Makes the players that hosts and playback rooms use.
 */
public class VideoPlayerFactory {

    /**
     * The lifecycle, when given, drives the player: it pauses in the background and is released
     * with its host.
     */
    public static IBJYVideoPlayer createPlayer(Context context, @Nullable Lifecycle lifecycle) {
        BJYVideoPlayerMixedImpl player = new BJYVideoPlayerMixedImpl(context);
        if (lifecycle != null) {
            lifecycle.addObserver(player);
        }
        return player;
    }
}
