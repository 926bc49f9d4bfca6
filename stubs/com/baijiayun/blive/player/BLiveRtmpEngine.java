// Stand-in for the vendor BLive SDK's RTMP/FLV playback engine (com.baijiayun.blive.player.BLiveRtmpEngine), a native ijk player this slice only calls.
package com.baijiayun.blive.player;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays CDN streams (cloud videos, mixed streams, warm-up videos) by uid. Without a native player
 * it only keeps the state and position callers read back: a played uid is PLAYING until paused or
 * closed, nothing is fetched or drawn, and the observer is never called.
 */
public class BLiveRtmpEngine {
    private static BLiveRtmpEngine instance;

    private final Map<String, MediaPlayer.PLAYER_STATE> states = new HashMap<>();
    private final Map<String, Long> positions = new HashMap<>();
    private BLiveRtmpEventObserver observer;

    private BLiveRtmpEngine() {
    }

    public static synchronized BLiveRtmpEngine getInstance(Context context) {
        if (instance == null) {
            instance = new BLiveRtmpEngine();
        }
        return instance;
    }

    public void setRtmpEngineObserver(BLiveRtmpEventObserver observer) {
        this.observer = observer;
    }

    // Seconds of data buffered before TCP playback starts.
    public void setBufferTcp(float seconds) {
    }

    // 0 fits the picture in the view, 1 fills it
    public void setDisplayMode(int mode) {
    }

    public synchronized void playAV(String uid, String url, boolean playAudio, boolean playVideo, SurfaceRenderView view, int sessionType) {
        states.put(uid, MediaPlayer.PLAYER_STATE.PLAYING);
        positions.put(uid, 0L);
    }

    public synchronized void playAVClose(String uid, int sessionType) {
        states.remove(uid);
        positions.remove(uid);
    }

    /** UINT for a uid that was never played or is closed. */
    public synchronized MediaPlayer.PLAYER_STATE getState(String uid) {
        MediaPlayer.PLAYER_STATE state = states.get(uid);
        return state == null ? MediaPlayer.PLAYER_STATE.UINT : state;
    }

    public synchronized void pause(String uid) {
        if (states.containsKey(uid)) {
            states.put(uid, MediaPlayer.PLAYER_STATE.PAUSED);
        }
    }

    public synchronized void resume(String uid) {
        if (states.containsKey(uid)) {
            states.put(uid, MediaPlayer.PLAYER_STATE.PLAYING);
        }
    }

    public synchronized void seekTo(String uid, int positionMs) {
        if (states.containsKey(uid)) {
            positions.put(uid, (long) positionMs);
        }
    }

    /**
     * A phone call stops (stop true) or restarts the streams that are playing: the one uid, or
     * all for null; a stream the caller paused stays paused.
     */
    public synchronized void stopOrRestartAvStream(boolean stop, String uid) {
        MediaPlayer.PLAYER_STATE from = stop ? MediaPlayer.PLAYER_STATE.PLAYING : MediaPlayer.PLAYER_STATE.STOPPED;
        MediaPlayer.PLAYER_STATE to = stop ? MediaPlayer.PLAYER_STATE.STOPPED : MediaPlayer.PLAYER_STATE.PLAYING;
        for (Map.Entry<String, MediaPlayer.PLAYER_STATE> entry : states.entrySet()) {
            if ((uid == null || uid.equals(entry.getKey())) && entry.getValue() == from) {
                entry.setValue(to);
            }
        }
    }

    public void setSpeed(String uid, float speed) {
    }

    /** Milliseconds; playback does not advance here, so it is the last seek position. */
    public synchronized long getCurrentPosition(String uid) {
        Long position = positions.get(uid);
        return position == null ? 0L : position;
    }

    /** Milliseconds; nothing is fetched, so the length is unknown (0). */
    public long getDuration(String uid) {
        return 0L;
    }

    /** Closes every stream; the engine stays usable. */
    public synchronized void dispose() {
        states.clear();
        positions.clear();
        observer = null;
    }
}
