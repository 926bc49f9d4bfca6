package com.baijiayun.bjyrtcengine.Tools;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;

/**
 * One remote user's stream, judged by the tracks each report says are on: too few frames received
 * is a frame freeze, too much lost a reported freeze; each is told with the user's id.
 */
public class StreamQualityRemoteCalculator extends StreamQualityCalculatorBase {
    private static final int FRAMES = 0;
    private static final int LOSS = 1;
    private final String uid;
    private final int[] badReports = new int[2];

    public StreamQualityRemoteCalculator(String uid) {
        this.uid = uid;
    }

    @Override
    public void addRemoteStats(BJYRtcEventObserver.RemoteStreamStats stats, boolean audioOn, boolean videoOn,
                               BJYRtcCommon.BJYEngineType engineType, boolean screen, boolean mixed) {
        if (!checking || stats == null) {
            return;
        }
        if (count(badReports, FRAMES, videoOn && stats.fps < minFps)) {
            for (StreamQualityEvent event : events) {
                event.onRemoteFrameFreeze(uid);
            }
        }
        boolean lossBad = (videoOn && stats.receivedVideoLostRate > videoLossRate)
                || (audioOn && stats.receivedAudioLossRate > audioLossRate);
        if (count(badReports, LOSS, lossBad)) {
            for (StreamQualityEvent event : events) {
                event.onRemoteReportFreeze(uid);
            }
        }
    }

    @Override
    protected void resetCounts() {
        badReports[FRAMES] = 0;
        badReports[LOSS] = 0;
    }
}
