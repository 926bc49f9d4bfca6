// Stand-in for Tencent's live player settings (com.tencent.rtmp.TXLivePlayConfig), part of the native player SDK.
package com.tencent.rtmp;

public class TXLivePlayConfig {
    private boolean enableMessage;

    public void setEnableMessage(boolean enable) {
        enableMessage = enable;
    }
}
