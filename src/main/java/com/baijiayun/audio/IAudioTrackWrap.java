/*
 * Wraps one Android AudioTrack so that callers can query, control, feed and release it without
 * checking for null themselves. Each method forwards to the AudioTrack call of the same name
 * inside a try block. A NullPointerException is logged under TAG and becomes -1 for methods that
 * return int, or a no-op for void ones. After release clears the field, every method takes that
 * logged fallback path instead of touching the freed track. The API-level annotations only inform
 * lint, so callers must check the SDK version themselves before using those methods.
 */
package com.baijiayun.audio;

import android.media.AudioTrack;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.baijiayun.utils.LogUtil;

import java.nio.ByteBuffer;

public class IAudioTrackWrap {
    static final String TAG = "IAudioTrackWrap";
    /**
     * Null both when the wrapper was built with null and after release; no method checks it first,
     * all rely on the catch instead.
     */
    AudioTrack audioTrack;

    /**
     * Package-private, so only classes in this package create wrappers; the track is stored as
     * given, and null is tolerated because each call then falls back to -1 or a no-op.
     */
    IAudioTrackWrap(AudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }

    public int getAudioFormat() {
        try {
            return audioTrack.getAudioFormat();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
            return -1;
        }
    }

    public int getAudioSessionId() {
        try {
            return audioTrack.getAudioSessionId();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
            return -1;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public int getBufferCapacityInFrames() {
        try {
            return audioTrack.getBufferCapacityInFrames();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
            return -1;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public int getBufferSizeInFrames() {
        try {
            return audioTrack.getBufferSizeInFrames();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
            return -1;
        }
    }

    public int getChannelCount() {
        try {
            return audioTrack.getChannelCount();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
            return -1;
        }
    }

    public int getPlayState() {
        try {
            // -1 is none of PLAYSTATE_STOPPED, PLAYSTATE_PAUSED or PLAYSTATE_PLAYING (1, 2, 3), so
            // a missing track matches no play state when callers compare against those constants.
            return audioTrack.getPlayState();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
            return -1;
        }
    }

    public int getPlaybackHeadPosition() {
        try {
            return audioTrack.getPlaybackHeadPosition();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
            return -1;
        }
    }

    public int getPlaybackRate() {
        try {
            return audioTrack.getPlaybackRate();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
            return -1;
        }
    }

    public int getSampleRate() {
        try {
            return audioTrack.getSampleRate();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
            return -1;
        }
    }

    public int getState() {
        try {
            // STATE_UNINITIALIZED is 0, so the -1 here keeps a missing track distinct from one
            // that exists but failed to initialize.
            return audioTrack.getState();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
            return -1;
        }
    }

    public int getStreamType() {
        try {
            return audioTrack.getStreamType();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
            return -1;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public int getUnderrunCount() {
        try {
            return audioTrack.getUnderrunCount();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
            return -1;
        }
    }

    public void pause() {
        try {
            audioTrack.pause();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
        }
    }

    public void play() {
        try {
            audioTrack.play();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
        }
    }

    public void release() {
        try {
            audioTrack.release();
            // Cleared only after release returns; a second release then logs and returns rather
            // than calling into the freed track again.
            audioTrack = null;
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
        }
    }

    /**
     * The actual size that AudioTrack chose is discarded, so callers must read it back with
     * getBufferSizeInFrames.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void setBufferSizeInFrames(int bufferSizeInFrames) {
        try {
            audioTrack.setBufferSizeInFrames(bufferSizeInFrames);
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
        }
    }

    public void stop() {
        try {
            audioTrack.stop();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
        }
    }

    /**
     * writeMode, blocking or non-blocking, passes through unchanged; -1 equals AudioTrack.ERROR,
     * so a missing track looks like an ordinary write error to the caller.
     */
    public int write(ByteBuffer audioData, int sizeInBytes
            , int writeMode) {
        try {
            return audioTrack.write(audioData, sizeInBytes, writeMode);
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
            return -1;
        }
    }

    /**
     * Returns the number of bytes written or a negative error code, and here -1 also stands for a
     * missing track.
     */
    public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        try {
            return audioTrack.write(audioData, offsetInBytes, sizeInBytes);
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "audioTrack is null!!!");
            return -1;
        }
    }
}
