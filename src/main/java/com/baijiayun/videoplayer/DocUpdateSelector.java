/*
 * Keeps every doc_update message in arrival order, behind a seeded marker at offset -1 that
 * carries "first": true. It answers a time query with the single update found for that time.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DocUpdateSelector extends SignalSelector {
    public List<JsonItem> docUpdateSignals = new ArrayList<>();

    /**
     * The seed means the list is never empty, even before the first real update arrives.
     */
    public DocUpdateSelector() {
        JsonObject initObject = new JsonObject();
        initObject.addProperty("message_type", "doc_update");
        initObject.addProperty("first", true);
        JsonItem initItem = new JsonItem(initObject, -1, "doc_update");
        docUpdateSignals.add(initItem);
    }

    @Override
    public void clear() {
        // The seeded marker is added back after clearing.
        this.docUpdateSignals.clear();
        JsonObject initObject = new JsonObject();
        initObject.addProperty("message_type", "doc_update");
        initObject.addProperty("first", true);
        this.docUpdateSignals.add(new JsonItem(initObject, -1, "doc_update"));
    }

    @Override
    public boolean doSelector(String messageType, int timestamp, JsonObject jsonObject) {
        if ("doc_update".equals(messageType)) {
            JsonItem item = new JsonItem(jsonObject, timestamp, messageType);
            this.docUpdateSignals.add(item);
            return true;
        }
        return false;
    }

    @Override
    public List<? extends JsonItem> slice(int left, int right, boolean flag) {
        // The found update is returned only if the index is in range and its offset is not after
        // right; e.g. right 30 against an item at 45 gives an empty list. left and flag are
        // ignored.
        int pageCountIndex = SignalIndexSearch.findIndex(docUpdateSignals, right);
        if (docUpdateSignals.size() > pageCountIndex && pageCountIndex >= 0 && right >= docUpdateSignals.get(pageCountIndex).offsetTimestamp) {
            List<JsonItem> items = new LinkedList<>();
            items.add(docUpdateSignals.get(pageCountIndex));
            return items;
        } else {
            return Collections.emptyList();
        }
    }

}
