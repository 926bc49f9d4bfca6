package com.baijiayun.livecore.models.livereward;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of the reward config: cash amounts (T = String) or gifts (T = LPLiveRewardConfigModel).
 */
public class LPRewardDataModel<T> extends LPDataModel {
    @SerializedName("config")
    public List<T> config;
}
