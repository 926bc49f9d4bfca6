package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat messages of the signal file loaded at the moment, in time order.
 */
public class SignalCache extends SignalSelector {
    public final List<JsonItem> messages = new ArrayList<>();
    public boolean enabled = true;

    @Override
    public synchronized boolean doSelector(String messageType, int timestamp, JsonObject jsonObject) {
        if (!enabled || !"message_receive".equals(messageType)) {
            return false;
        }
        messages.add(new JsonItem(jsonObject, timestamp, messageType));
        return true;
    }

    /**
     * With fromStart, the latest maxCount messages up to time, as after a seek or a newly loaded
     * file. Otherwise the messages after lastTime up to time, at most maxCount of them.
     */
    public synchronized List<? extends JsonItem> query(int lastTime, int time, int maxCount, boolean fromStart) {
        if (!enabled) {
            return Collections.emptyList();
        }
        int upper = SignalIndexSearch.findIndex(messages, time, false);
        int lower;
        if (fromStart) {
            lower = Math.max(0, upper - maxCount);
            cursor = upper;
        } else {
            lower = SignalIndexSearch.findIndexFrom(messages, Math.min(cursor, upper), lastTime, false);
            if (upper - lower > maxCount) {
                upper = lower + maxCount;
            }
            cursor = upper;
        }
        return SignalIndexSearch.subList(messages, lower, upper);
    }

    @Override
    public List<? extends JsonItem> slice(int left, int right, boolean isSeeking) {
        return query(left, right, Integer.MAX_VALUE, isSeeking);
    }

    /**
     * Drops the messages before second min.
     */
    public synchronized void trim(int min) {
        int count = SignalIndexSearch.findIndex(messages, min - 1, false);
        messages.subList(0, count).clear();
        cursor = Math.max(0, cursor - count);
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            clear();
        }
    }

    @Override
    public synchronized void clear() {
        messages.clear();
        cursor = 0;
    }
}
