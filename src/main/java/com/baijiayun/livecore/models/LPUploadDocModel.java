package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * An uploaded document or image, as the upload API returns it. size is in bytes; width and
 * height are set for images.
 */
public class LPUploadDocModel extends LPDataModel {
    @SerializedName("fid")
    public long fileId;
    @SerializedName("name")
    public String name;
    @SerializedName("fext")
    public String fext;
    @SerializedName("size")
    public long size;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("url")
    public String url;
}
