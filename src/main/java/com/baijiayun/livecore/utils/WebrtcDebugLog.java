/*
 * Collects the latest formatted WebRTC stream statistics per stream and passes them, joined into
 * one text block, to a listener at most once per configured interval. Callers register the
 * listener and interval with setListener, then feed local or remote stats objects. Each object is
 * flattened into one line and stored under a per-stream key by the synchronized put. Once the
 * interval has elapsed, put emits the collected entries and clears them.
 */
package com.baijiayun.livecore.utils;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.livecore.listener.OnWebrtcStreamStatsListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 监听rtc数据。
 */
public class WebrtcDebugLog {
    /**
     * Latest stats line per stream key ("local", or "remote" plus uid); a newer value for the same
     * key replaces the older one until the next emission.
     */
    private ConcurrentHashMap<String, String> mMap = new ConcurrentHashMap<>();
    private OnWebrtcStreamStatsListener mListener;
    private StringBuffer mStringBuffer;
    /**
     * Time of the last emission or of the first collected sample; zero means nothing has been
     * collected yet, and a negative value makes put ignore samples.
     */
    private long mStartTime;
    /**
     * Minimum gap in milliseconds between emissions, compared against differences of
     * System.currentTimeMillis.
     */
    private int mCallbackTime;

    private synchronized void put(String key, String value) {
        if (mListener==null || mStartTime < 0) {
            return;
        }
        if(mMap.containsKey(key)){
            mMap.remove(key);
        }
        mMap.put(key,value);
        // The very first sample only starts the clock: while mStartTime is still zero, nothing is
        // emitted.
        if (mStartTime != 0) {
            // Returning here leaves mStartTime unchanged, so the interval counts from the last
            // emission; with an interval of 2000 and a start at 1000, a sample at 2500 is only
            // stored, while one at 3100 (2100 elapsed) triggers the report.
            if (System.currentTimeMillis() - mStartTime < mCallbackTime) {
                return;
            }
            if (mStringBuffer == null) {
                mStringBuffer = new StringBuffer();
            }
            for (Map.Entry<String, String> stringStringEntry : mMap.entrySet()) {
                mStringBuffer.append(stringStringEntry.getKey()).append(" : ").append(stringStringEntry.getValue()).append("\n\n");
            }
            // The report includes the sample just stored; clearing afterwards means the next
            // report holds only stats received after this one.
            mListener.onWebrtcStreamStats(mStringBuffer.toString());
            mMap.clear();
            mStringBuffer.delete(0, mStringBuffer.length());
        }
        mStartTime = System.currentTimeMillis();
    }

    public void release() {
        // Drops only the collected entries; the listener and timing state stay, so later samples
        // keep being collected.
        mMap.clear();
    }

    /**
     * An interval of zero or less makes every sample after the first trigger a report.
     */
    public void setListener(int callbackTime, OnWebrtcStreamStatsListener listener) {
        mCallbackTime = callbackTime;
        mListener = listener;
    }

    public void putLocalStreamState(BJYRtcEventObserver.LocalStreamStats localStreamStats){
        if (null==localStreamStats){
            return;
        }
        StringBuilder result = new StringBuilder();
        result.append("sessionType " + localStreamStats.sessionType + " : ");
        result.append("videoBitrateSent " + localStreamStats.videoBitrateSent + " : ");
        result.append("videoPacketsLostRateSent " + localStreamStats.videoPacketsLostRateSent + " : ");
        result.append("fpsSent " + localStreamStats.fpsSent + " : ");
        result.append("width " + localStreamStats.width + " : ");
        result.append("height " + localStreamStats.height + " : ");
        result.append("videoRtt " + localStreamStats.videoRtt + " : ");
        result.append("audioBitrateSent " + localStreamStats.audioBitrateSent + " : ");
        result.append("audioPacketsLostRateSent " + localStreamStats.audioPacketsLostRateSent + " : ");
        result.append("audioRtt " + localStreamStats.audioRtt);
        // Fields are joined with " : " on one line and stored under "local", replacing the
        // previous local sample.
        put("local",result.toString());
    }

    public void putRemoteStreamState(BJYRtcEventObserver.RemoteStreamStats remoteStreamStats){
        if (null == remoteStreamStats) {
            return;
        }
        StringBuilder result = new StringBuilder();
        result.append(" uid " + remoteStreamStats.uid + " : ");
        result.append("sessType " + remoteStreamStats.sessType + " : ");
        result.append("width " + remoteStreamStats.width + " : ");
        result.append("height " + remoteStreamStats.height + " : ");
        result.append("fps " + remoteStreamStats.fps + " : ");
        result.append("receivedVideoBitrate " + remoteStreamStats.receivedVideoBitrate + " : ");
        result.append("receivedVideoLostRate " + remoteStreamStats.receivedVideoLostRate + " : ");
        result.append("receivedAudioBitrate " + remoteStreamStats.receivedAudioBitrate + " : ");
        result.append("receivedAudioLossRate " + remoteStreamStats.receivedAudioLossRate);
        // Keyed by uid, so each remote user keeps its own latest entry in the report.
        put("remote"+remoteStreamStats.uid,result.toString());
    }
}
