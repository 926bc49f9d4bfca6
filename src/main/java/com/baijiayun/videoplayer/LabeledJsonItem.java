/*
 * Wraps a JsonObject, start value and label passed to JsonItem; setLabel updates this class's own
 * label field.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

public class LabeledJsonItem extends JsonItem {
    public String label;

    public LabeledJsonItem(JsonObject raw, int start, String label) {
        super(raw, start, label);
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
