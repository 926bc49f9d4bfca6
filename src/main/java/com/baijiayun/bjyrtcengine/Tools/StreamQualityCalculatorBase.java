package com.baijiayun.bjyrtcengine.Tools;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * Judges a stream from the statistics an engine reports, one report at a time: once a problem has
 * lasted for a whole window of reports the listeners are told, and the count starts over. Only
 * while checking is on.
 */
public abstract class StreamQualityCalculatorBase {

    public interface StreamQualityEvent {
        void onRemoteFrameFreeze(String uid);

        void onRemoteReportFreeze(String uid);

        void onUploadFreeze();

        void onDownLoadFreeze();
    }

    protected final List<StreamQualityEvent> events = new ArrayList<>();
    protected int minFps;
    protected int videoLossRate;
    protected int audioLossRate;
    protected int window = 1;
    protected boolean checking;
    protected boolean checkVideo;
    protected boolean checkAudio;
    private int width;
    private int height;

    public void setConfigurations(int minFps, int videoLossRate, int audioLossRate, int window) {
        this.minFps = minFps;
        this.videoLossRate = videoLossRate;
        this.audioLossRate = audioLossRate;
        this.window = Math.max(1, window);
    }

    public void addStreamQualityEvent(StreamQualityEvent event) {
        if (!events.contains(event)) {
            events.add(event);
        }
    }

    public void toggleCheck(boolean on) {
        checking = on;
    }

    public void startCheck(boolean checkVideo, boolean checkAudio) {
        this.checkVideo = checkVideo;
        this.checkAudio = checkAudio;
        resetCounts();
    }

    public void reset() {
        checkVideo = false;
        checkAudio = false;
        width = 0;
        height = 0;
        resetCounts();
    }

    /** True when the size differs from the last one seen. */
    public boolean updateVideoDimension(int width, int height) {
        if (this.width == width && this.height == height) {
            return false;
        }
        this.width = width;
        this.height = height;
        return true;
    }

    public void addLocalStats(BJYRtcEventObserver.LocalStreamStats stats, BJYRtcCommon.BJYEngineType engineType, boolean screen) {
    }

    public void addRemoteStats(BJYRtcEventObserver.RemoteStreamStats stats, boolean audioOn, boolean videoOn,
                               BJYRtcCommon.BJYEngineType engineType, boolean screen, boolean mixed) {
    }

    protected abstract void resetCounts();

    /** Counts a bad report; true, and the count cleared, when a whole window was bad. */
    protected boolean count(int[] counter, int index, boolean bad) {
        counter[index] = bad ? counter[index] + 1 : 0;
        if (counter[index] >= window) {
            counter[index] = 0;
            return true;
        }
        return false;
    }
}
