/*
 * Collects the broadcast_receive signals whose key matches this selector's key into a list kept in
 * arrival order. It then hands out the stretch of that list lying between two times, walking on
 * from where the last normal-play slice ended and searching from scratch after a seek.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the broadcasts ("broadcast_receive") of one key. A subclass names the key by overriding
 * getKey or getMessageType; getKey falls back to getMessageType.
 */
public abstract class BroadcastSelector extends SignalSelector {
    public List<JsonItem> signals = new ArrayList<>();

    public String getKey() {
        return getMessageType();
    }

    public String getMessageType() {
        return null;
    }

    @Override
    public boolean doSelector(String messageType, int timestamp, JsonObject jsonObject) {
        // A record without a key field is dropped here, before getAsString could fail on it.
        if (!"broadcast_receive".equals(messageType) || !jsonObject.has("key")) {
            return false;
        }
        // If neither getKey nor getMessageType is overridden, getKey is null and no broadcast ever
        // matches.
        if (!jsonObject.get("key").getAsString().equals(getKey())) {
            return false;
        }
        signals.add(new JsonItem(jsonObject, timestamp, messageType));
        return true;
    }

    /**
     * The broadcasts after left up to and including right.
     */
    @Override
    public List<? extends JsonItem> slice(int left, int right, boolean isSeeking) {
        int lower, upper;
        if (isSeeking) {
            lower = SignalIndexSearch.findIndex(signals, left, false);
            upper = SignalIndexSearch.findIndex(signals, right, false);
            // A seek may move backwards, so both ends are found over the whole list and the cursor
            // goes back to the start.
            lastIndex = 0;
        } else {
            lower = SignalIndexSearch.findIndexFrom(signals, lastIndex, left, false);
            upper = SignalIndexSearch.findIndexFrom(signals, lastIndex, right, false);
            // Playing forward, both searches are given the cursor as their start, and the cursor
            // moves to upper so the next tick resumes where this slice stopped.
            lastIndex = upper;
        }
        return SignalIndexSearch.subList(signals, lower, upper);
    }

    @Override
    public void clear() {
        signals.clear();
        lastIndex = 0;
    }
}
