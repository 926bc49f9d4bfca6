package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Keeps the signals of some message types, in file order, and hands out those of a stretch of
 * playback time. cursor and lastIndex remember where the previous slice ended, so that slices made
 * while playing on only search forward; a seek slice starts over.
 */
public abstract class SignalSelector {
    public int cursor;
    public int lastIndex;

    /**
     * Offered every signal read; returns true when this selector took it.
     */
    public abstract boolean doSelector(String messageType, int timestamp, JsonObject jsonObject);

    /**
     * The signals due between the two times; isSeeking marks a jump rather than steady playback.
     */
    public abstract List<? extends JsonItem> slice(int left, int right, boolean isSeeking);

    public abstract void clear();

    /**
     * Called once all signals of a load have been offered.
     */
    public void onSelectionEnd() {
    }
}
