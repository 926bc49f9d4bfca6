// Stand-in for the vendor BLive SDK's mixed-stream address (com.baijiayun.blive.bean.MixSteamAddressBean), which this slice only passes on.
package com.baijiayun.blive.bean;

import java.util.List;

/**
 * Addresses of a server-mixed stream, handed to the room by the engine's mix-stream callbacks.
 */
public class MixSteamAddressBean {
    // whether the mixed stream is ready to be pulled
    public boolean pull;
    public List<StreamResolution> streamResolutionList;

    public boolean getPull() {
        return pull;
    }

    public List<StreamResolution> getStreamResolutionList() {
        return streamResolutionList;
    }
}
