/*
 * Collects "presenter_change" signals as labeled items tagged with their time and, when present,
 * the presenter_id, and returns them by time range. doSelector claims only that signal type,
 * returning whether it took the signal, and appends items in arrival order; clear empties the
 * list. slice finds both bounds with SignalIndexSearch and returns the sublist between them.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PresenterChangeSelector extends SignalSelector {
    public List<LabeledJsonItem> presenterChanges;

    public PresenterChangeSelector() {
        presenterChanges = new ArrayList<>();
    }

    @Override
    public void clear() {
        presenterChanges.clear();
    }

    @Override
    public boolean doSelector(String signalType, int time, JsonObject signalJsonObject) {
        if ("presenter_change".equals(signalType)) {
            LabeledJsonItem item = new LabeledJsonItem(signalJsonObject, time, signalType);
            if (signalJsonObject.has("presenter_id")) {
                item.setLabel(signalJsonObject.get("presenter_id").getAsString());
            }
            presenterChanges.add(item);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<? extends JsonItem> slice(int startInclusive, int endInclusive, boolean reset) {
        int startIndex, endIndex;
        if (reset) {
            // A reset search scans from the start and rewinds the inherited cursor to 0; otherwise
            // both searches resume from cursor, and the cursor then moves to the end index, so the
            // next non-reset slice starts from there.
            startIndex = SignalIndexSearch.findIndex(presenterChanges, startInclusive, false);
            endIndex = SignalIndexSearch.findIndex(presenterChanges, endInclusive, false);
            cursor = 0;
        } else {
            startIndex = SignalIndexSearch.findIndexFrom(presenterChanges, cursor, startInclusive, false);
            endIndex = SignalIndexSearch.findIndexFrom(presenterChanges, cursor, endInclusive, false);
            cursor = endIndex;
        }
        return SignalIndexSearch.subList(presenterChanges, startIndex, endIndex);
    }
}
