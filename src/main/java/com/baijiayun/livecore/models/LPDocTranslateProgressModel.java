package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * Conversion progress of an uploaded document: 0 to 100, negative when the conversion failed.
 */
public class LPDocTranslateProgressModel extends LPDataModel {
    @SerializedName("progress")
    public int progress;
}
