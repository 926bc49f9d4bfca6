package com.baijiayun.videoplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Break-point memory: the second each video was left at, kept in the app's preferences.
 */
public class PlaybackTracker {
    public final SharedPreferences preferences;

    public PlaybackTracker(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("bjy_video_memory", Context.MODE_PRIVATE);
    }

    /**
     * A video watched to its end starts over next time. A report on resuming at 0 keeps the saved
     * point, as the player has not reached it yet.
     */
    public void reportPlaybackTime(long videoId, int current, int duration, boolean isResume) {
        if (isResume && current == 0) {
            return;
        }
        int offset = duration > 0 && current >= duration ? 0 : current;
        preferences.edit().putInt(String.valueOf(videoId), offset).apply();
    }

    public int getSavedOffset(long videoId) {
        return preferences.getInt(String.valueOf(videoId), 0);
    }
}
