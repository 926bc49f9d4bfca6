package com.baijiayun.livecore.models.livereward;

import com.baijiayun.livecore.models.LPDataModel;

/**
 * Reward config of the room. A model stays null when the room has no such reward.
 */
public class LPRewardConfigResponse extends LPDataModel {
    public LPRewardDataModel<String> cashRewardModel;
    public LPRewardDataModel<LPLiveRewardConfigModel> giftRewardModel;
}
