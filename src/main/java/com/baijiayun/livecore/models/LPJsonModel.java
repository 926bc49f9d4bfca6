package com.baijiayun.livecore.models;

import com.google.gson.JsonObject;

/**
 * A server message kept as its raw JSON. Listeners registered with this class get the whole
 * frame in data, with no field mapping.
 */
public class LPJsonModel extends LPDataModel {
    public JsonObject data;
}
