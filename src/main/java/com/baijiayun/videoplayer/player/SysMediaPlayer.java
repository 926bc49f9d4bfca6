/*
 * Wraps the platform MediaPlayer behind IPlayer, keeping its own PlayerStatus in state and turning
 * platform callbacks into IPlayer events with a Bundle for a single listener. A start on an
 * initialized source records the offset and calls prepareAsync once; onPrepared then seeks to that
 * offset and starts playing, so callers may call start before preparation ends. Getters that need
 * a prepared player return 0 until then, and stop drops the state back to initialized so the next
 * start prepares again.
 */
package com.baijiayun.videoplayer.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.view.SurfaceHolder;

/**
 * IPlayer over the platform's MediaPlayer. A start prepares the source first when it has to.
 */
public class SysMediaPlayer implements IPlayer {
    public final MediaPlayer mediaPlayer = new MediaPlayer();
    public OnPlayerEventListener listener;
    public PlayerStatus state = PlayerStatus.STATE_IDLE;
    /**
     * True from prepareAsync until onPrepared, an error or reset, so further starts while
     * preparing only move the offset instead of preparing twice.
     */
    public boolean preparing;
    /**
     * Where playback begins once the source is prepared.
     */
    public int startOffset;
    /**
     * Applied by every startPlaying and by setSpeed while started; 1f is normal speed.
     */
    public float speed = 1f;
    /**
     * Last percent from the buffering-update callback, kept so getBufferedPercentage can answer
     * without asking the platform player; reset sets it back to 0.
     */
    public int bufferedPercentage;

    public SysMediaPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mediaPlayer.setOnCompletionListener(mp -> {
            setState(PlayerStatus.STATE_PLAYBACK_COMPLETED);
            event(EVENT_PLAY_COMPLETE, new Bundle());
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            event(EVENT_SEEK_COMPLETE, new Bundle());
            // the platform player sends no buffering end after a seek; the statistics open the next segment on it
            event(EVENT_BUFFERING_END, new Bundle());
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            bufferedPercentage = percent;
            Bundle bundle = new Bundle();
            bundle.putInt("int_arg1", percent);
            event(EVENT_BUFFERING_UPDATE, bundle);
        });
        // Only buffering start and end become events; returning false leaves every other info code
        // unhandled.
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                event(EVENT_BUFFERING_START, new Bundle());
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                event(EVENT_BUFFERING_END, new Bundle());
            }
            return false;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> event(EVENT_VIDEO_SIZE_CHANGE, new Bundle()));
        // Returning true marks the error as handled, so the platform player does not go on to call
        // the completion listener.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onError(what, "media player error " + what + ", " + extra);
            return true;
        });
    }

    @Override
    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDataSource(String url) {
        // On failure the state moves to STATE_ERROR and no data-source event is sent.
        try {
            mediaPlayer.setDataSource(url);
        } catch (Exception e) {
            onError(-1, e.getMessage());
            return;
        }
        setState(PlayerStatus.STATE_INITIALIZED);
        Bundle bundle = new Bundle();
        bundle.putString("string_data", url);
        event(EVENT_DATA_SOURCE_SET, bundle);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void start(int msec) {
        switch (state) {
            case STATE_INITIALIZED:
                // Each start while still preparing overwrites the offset, so the last one wins:
                // start(5000) then start(8000) before preparation ends begins at 8000 ms.
                startOffset = msec;
                if (!preparing) {
                    preparing = true;
                    mediaPlayer.prepareAsync();
                }
                break;
            case STATE_PREPARED:
            case STATE_PAUSED:
            case STATE_PLAYBACK_COMPLETED:
                // Only a paused player reports a resume; a prepared or completed one reports a
                // fresh start.
                boolean resume = state == PlayerStatus.STATE_PAUSED;
                startPlaying(resume ? EVENT_RESUME : EVENT_START);
                break;
            default:
                break;
        }
    }

    /**
     * With a startOffset above 0 it seeks there before starting; with 0 it plays from the
     * beginning.
     */
    private void onPrepared() {
        preparing = false;
        setState(PlayerStatus.STATE_PREPARED);
        if (startOffset > 0) {
            mediaPlayer.seekTo(startOffset);
        }
        startPlaying(EVENT_START);
    }

    private void startPlaying(int event) {
        mediaPlayer.start();
        // Speed is set after each start, so a speed chosen while idle, preparing or paused takes
        // effect here.
        mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        setState(PlayerStatus.STATE_STARTED);
        Bundle bundle = new Bundle();
        // The position at start, in milliseconds, which listeners read as the start offset.
        bundle.putInt("int_arg2", (int) getCurrentPosition());
        event(event, bundle);
    }

    @Override
    public void pause() {
        // Ignored unless playing, so no pause event comes from any other state.
        if (state == PlayerStatus.STATE_STARTED) {
            mediaPlayer.pause();
            setState(PlayerStatus.STATE_PAUSED);
            event(EVENT_PAUSE, new Bundle());
        }
    }

    /**
     * A stopped source has to prepare again, so it counts as initialized.
     */
    @Override
    public void stop() {
        // Idle, initialized or errored players are left alone and send no stop event.
        if (isPrepared()) {
            mediaPlayer.stop();
            setState(PlayerStatus.STATE_INITIALIZED);
            event(EVENT_STOP, new Bundle());
        }
    }

    @Override
    public void seekTo(int msec) {
        // Before preparation ends the target becomes the start offset that onPrepared seeks to; in
        // idle or error the seek is dropped.
        if (isPrepared()) {
            mediaPlayer.seekTo(msec);
        } else if (state == PlayerStatus.STATE_INITIALIZED) {
            startOffset = msec;
        }
    }

    @Override
    public void reset() {
        // Clearing preparing lets the next data source prepare again on its first start.
        mediaPlayer.reset();
        preparing = false;
        bufferedPercentage = 0;
        setState(PlayerStatus.STATE_IDLE);
        event(EVENT_RESET, new Bundle());
    }

    @Override
    public void release() {
        // The listener is dropped after the destroy event, so that event is the last it receives.
        mediaPlayer.release();
        setState(PlayerStatus.STATE_IDLE);
        event(EVENT_DESTROY, new Bundle());
        listener = null;
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    /**
     * Takes effect at once while playing, else at the next start.
     */
    @Override
    public void setSpeed(float speed) {
        // An unchanged speed sends no speed-change event.
        if (this.speed == speed) {
            return;
        }
        this.speed = speed;
        if (state == PlayerStatus.STATE_STARTED) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
        Bundle bundle = new Bundle();
        bundle.putFloat("float_data", speed);
        event(EVENT_SPEED_CHANGE, bundle);
    }

    @Override
    public PlayerStatus getState() {
        return state;
    }

    @Override
    public long getCurrentPosition() {
        // Reads 0 before preparation and after stop, since the platform player is queried only in
        // a prepared state.
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    @Override
    public int getVideoWidth() {
        return isPrepared() ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return isPrepared() ? mediaPlayer.getVideoHeight() : 0;
    }

    private boolean isPrepared() {
        return state == PlayerStatus.STATE_PREPARED || state == PlayerStatus.STATE_STARTED
                || state == PlayerStatus.STATE_PAUSED || state == PlayerStatus.STATE_PLAYBACK_COMPLETED;
    }

    private void onError(int code, String message) {
        preparing = false;
        setState(PlayerStatus.STATE_ERROR);
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    /**
     * Every call is reported to the listener, even when the new state equals the old one.
     */
    private void setState(PlayerStatus state) {
        this.state = state;
        if (listener != null) {
            listener.onStatusChange(state);
        }
    }

    private void event(int event, Bundle bundle) {
        if (listener != null) {
            listener.onPlayerEvent(event, bundle);
        }
    }
}
