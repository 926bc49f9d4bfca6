package com.baijiayun.livecore.models.livereward;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * A gift of the reward config, also emitted when a gift with a custom image is shown.
 */
public class LPLiveRewardConfigModel extends LPDataModel {
    @SerializedName("custom_img")
    public String customImg;
    @SerializedName("special_effects")
    public boolean specialEffects;

    public LPLiveRewardConfigModel() {
    }

    public LPLiveRewardConfigModel(String customImg, boolean specialEffects) {
        this.customImg = customImg;
        this.specialEffects = specialEffects;
    }
}
