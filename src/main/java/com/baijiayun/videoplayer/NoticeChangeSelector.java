/*
 * Collects notice_change messages that aren't marked sticky, and returns either the latest one or
 * the one found for a given time.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NoticeChangeSelector extends SignalSelector {
    public List<JsonItem> signals = new ArrayList<>();

    public List<? extends JsonItem> getLatestSignal() {
        if (signals.isEmpty()) {
            return Collections.emptyList();
        }
        // A one-element view backed by signals, not a copy.
        return signals.subList(signals.size() - 1, signals.size());
    }

    @Override
    public void clear() {
        signals.clear();
    }

    @Override
    public boolean doSelector(String messageType, int timestamp, JsonObject jsonObject) {
        if ("notice_change".equals(messageType)) {
            // Sticky notices return false and are not stored.
            if(jsonObject.has("is_sticky")&&jsonObject.get("is_sticky").getAsBoolean()){
                return false;
            }
            JsonItem jsonItem = new JsonItem(jsonObject, timestamp, messageType);
            signals.add(jsonItem);
            return true;
        }
        return false;
    }

    @Override
    public List<? extends JsonItem> slice(int left, int right, boolean flag) {
        // The found notice is returned only when its index is in range and its offset is at or
        // before right; left and flag are ignored.
        int i = SignalIndexSearch.findIndex(signals, right);
        if (signals.size() > i && i >= 0 && right >= signals.get(i).offsetTimestamp) {
            List<JsonItem> items = new LinkedList<>();
            items.add(signals.get(i));
            return items;
        }
        return Collections.emptyList();
    }
}
