package com.baijiayun.playback.bean.models;

import com.google.gson.JsonObject;

/**
 * A signal kept as its raw JSON, with no field mapping.
 */
public class LPJsonModel {
    public JsonObject data;
}
