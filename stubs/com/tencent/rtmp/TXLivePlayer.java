// Stand-in for Tencent's live stream player (com.tencent.rtmp.TXLivePlayer), a native player; it plays nothing.
package com.tencent.rtmp;

import android.content.Context;

public class TXLivePlayer {
    private TXLivePlayConfig config;

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }
}
