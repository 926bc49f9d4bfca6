package com.baijiayun.videoplayer.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The CDN addresses of one definition, with its display name and file size in bytes.
 */
public class PlayItem implements Serializable {
    public String definition;
    public long size;
    @SerializedName("cdn_list")
    public CDNInfo[] cdnList;
}
