/*
 * Selects play_media broadcast signals and, for each playback step, returns only the latest one in
 * the elapsed time window. When selection ends with at least one real signal, a synthetic
 * broadcast with playing set to false and time -1 is put at the head of the list. slice keeps
 * lastIndex between calls, so normal playback searches forward from the last position while a seek
 * searches the whole list.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.JsonObject;

import java.util.List;

public class PlayMediaSelector extends BroadcastSelector {
    @Override
    public String getKey() {
        return "play_media";
    }

    @Override
    public void onSelectionEnd() {
        if (signals.size() > 0) {
            JsonObject jsonObject = PBJsonUtils.toJsonObject("{\n" +
                    "agent_id: 0,\n" +
                    "agent_policy: 3,\n" +
                    "class_id: \"0\",\n" +
                    "key: \"play_media\",\n" +
                    "message_type: \"broadcast_receive\",\n" +
                    "offset_timestamp: -1,\n" +
                    "timestamp: 0,\n" +
                    "user_id: \"0\",\n" +
                    "value: {\n" +
                    "playing: false\n" +
                    "}\n" +
                    "}");
            JsonItem valueZero = new JsonItem(jsonObject, -1, "broadcast_receive");
            // Index 0 keeps the synthetic stopped state at the head, ahead of every selected
            // signal.
            signals.add(0, valueZero);
        }
    }

    @Override
    public List<? extends JsonItem> slice(int prevSecond, int currentSecond, boolean isSeeking) {
        int lower, upper;
        if (isSeeking) {
            lower = SignalIndexSearch.findIndex(signals, prevSecond, false);
            upper = SignalIndexSearch.findIndex(signals, currentSecond, false);
            // After a seek, lastIndex is 0, so the next non-seeking slice searches from the start
            // of the list again.
            lastIndex = 0;
        } else {
            lower = SignalIndexSearch.findIndexFrom(signals, lastIndex, prevSecond, false);
            upper = SignalIndexSearch.findIndexFrom(signals, lastIndex, currentSecond, false);
            lastIndex = upper;
        }
        List<JsonItem> javaList = SignalIndexSearch.subList(signals, lower, upper);
        // Only the last signal in the window is returned and earlier play-state changes are
        // dropped; for example, three signals in the window give a one-element list holding the
        // third.
        if (javaList.size() > 0) {
            return javaList.subList(javaList.size() - 1, javaList.size());
        }
        return javaList;
    }
}
