/*
 * Exposes the inherited signal list for messages of type doc_view_update.
 */
package com.baijiayun.videoplayer;

import java.util.List;

public class DocViewUpdateSignals extends BroadcastSelector {
    public List<JsonItem> getSignals() {
        return signals;
    }

    @Override
    public String getMessageType() {
        return "doc_view_update";
    }
}
