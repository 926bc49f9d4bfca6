package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

/**
 * One record of a signal file: its raw JSON, its message type and when it happened. The times are
 * offsets from the start of the class, offsetTimestamp in seconds and offsetTimestampMs in
 * milliseconds; the latter starts as the seconds times 1000 and selectors may set a finer value.
 */
public class JsonItem {
    public JsonObject data;
    public String messageType;
    public int offsetTimestamp;
    public int offsetTimestampMs;

    public JsonItem(JsonObject data, int offsetTimestamp, String messageType) {
        this.data = data;
        this.offsetTimestamp = offsetTimestamp;
        this.offsetTimestampMs = offsetTimestamp * 1000;
        this.messageType = messageType;
    }

    public JsonObject getData() {
        return data;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setOffsetTimestampMs(int offsetTimestampMs) {
        this.offsetTimestampMs = offsetTimestampMs;
    }
}
