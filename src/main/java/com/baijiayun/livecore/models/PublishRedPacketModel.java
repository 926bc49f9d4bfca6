package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * The red packet the web API created, by the id that grabs and rankings send as red_package_id.
 */
public class PublishRedPacketModel extends LPDataModel {
    @SerializedName("red_package_id")
    public int redPackageId;
}
