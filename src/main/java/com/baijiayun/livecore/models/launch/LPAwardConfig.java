package com.baijiayun.livecore.models.launch;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * One award type of the partner config. key names the award when it is sent.
 */
public class LPAwardConfig extends LPDataModel {
    @SerializedName("key")
    public String key;
    @SerializedName("is_enable")
    public int isEnable;
    @SerializedName("pic_url")
    public String picUrl;
    @SerializedName("logo_url")
    public String logoUrl;
}
