package com.baijiayun.bjyrtcengine.Tools;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;

/**
 * The own published stream: too few frames sent or too much lost on the way up is an upload
 * freeze, too much lost on the way down a download freeze.
 */
public class StreamQualityLocalCalculator extends StreamQualityCalculatorBase {
    private static final int UPLOAD = 0;
    private static final int DOWNLOAD = 1;
    private final int[] badReports = new int[2];

    @Override
    public void addLocalStats(BJYRtcEventObserver.LocalStreamStats stats, BJYRtcCommon.BJYEngineType engineType, boolean screen) {
        if (!checking || stats == null) {
            return;
        }
        boolean upBad = (checkVideo && (stats.fpsSent < minFps || stats.uploadLossRate > videoLossRate))
                || (checkAudio && stats.uploadLossRate > audioLossRate);
        if (count(badReports, UPLOAD, upBad)) {
            for (StreamQualityEvent event : events) {
                event.onUploadFreeze();
            }
        }
        boolean downBad = (checkVideo || checkAudio) && stats.downloadLossRate > videoLossRate;
        if (count(badReports, DOWNLOAD, downBad)) {
            for (StreamQualityEvent event : events) {
                event.onDownLoadFreeze();
            }
        }
    }

    @Override
    protected void resetCounts() {
        badReports[UPLOAD] = 0;
        badReports[DOWNLOAD] = 0;
    }
}
