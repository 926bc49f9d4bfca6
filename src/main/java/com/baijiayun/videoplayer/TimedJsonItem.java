/*
 * Extends JsonItem with a timestamp field that is set after construction through setTimestamp.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

public class TimedJsonItem extends JsonItem{
    public long timestamp;

    public TimedJsonItem(JsonObject jsonObject, int position, String roomId) {
        super(jsonObject, position, roomId);
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

}
