package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.IExpressionModel;
import com.google.gson.annotations.SerializedName;

/**
 * A chat expression (emoji image). Chat text refers to it as "[name]" or "[key]".
 */
public class LPExpressionModel extends LPDataModel implements IExpressionModel {
    @SerializedName("name")
    public String name;
    @SerializedName("key")
    public String key;
    @SerializedName("url")
    public String url;
}
