// Stand-in for the BRTC engine's statistics (org.brtc.sdk.model.output.BRTCStatistics), a native RTC SDK this slice only calls.
package org.brtc.sdk.model.output;

import java.util.ArrayList;

/** Loss rates in percent, bitrates in kbps. */
public class BRTCStatistics {
    public int upLoss;
    public int downLoss;
    public ArrayList<BRTCLocalStatistics> localArray = new ArrayList<>();
    public ArrayList<BRTCRemoteStatistics> remoteArray = new ArrayList<>();

    public static class BRTCLocalStatistics {
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioBitrate;
    }

    public static class BRTCRemoteStatistics {
        public String userId;
        public int finalLoss;
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioBitrate;
    }
}
