package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * Download address of an exported quiz.
 */
public class LPQuizUrlModel extends LPDataModel {
    @SerializedName("download_url")
    public String downloadUrl;
}
