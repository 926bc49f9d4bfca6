// Stand-in for the vendor's native live player stream statistics (com.baijia.baijiashilian.liveplayer.LivePlayerInfo).
package com.baijia.baijiashilian.liveplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of one played or published stream. No frames flow here, so every figure is zero;
 * getPlayInfoObject holds them under "stream" with the value types the native player reports.
 */
public class LivePlayerInfo {
    private final Map<Object, Object> playInfo = new HashMap<>();

    public LivePlayerInfo() {
        HashMap<String, Object> stream = new HashMap<>();
        stream.put("audioBufferLength", 0.0);
        stream.put("audioBytesPerSecond", 0);
        stream.put("audioLossRate", 0);
        stream.put("bufferTimeMax", 0.0);
        stream.put("videoBufferLength", 0.0);
        stream.put("videoBytesPerSecond", 0);
        stream.put("videoLossRate", 0);
        playInfo.put("stream", stream);
    }

    public int getCaptureFps() {
        return 0;
    }

    public int getVideoLossRate() {
        return 0;
    }

    public int getAudioLossRate() {
        return 0;
    }

    public Map<Object, Object> getPlayInfoObject() {
        return playInfo;
    }
}
