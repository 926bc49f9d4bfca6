/*
 * Gson reads reward_gift into the nested LPRewardCount; rewardGift is null when that key is
 * missing, and a missing total_count reads as 0.
 */
package com.baijiayun.livecore.models.livereward;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * Today's reward counts of the room.
 */
public class LPRewardCountResponse extends LPDataModel {
    @SerializedName("reward_gift")
    public LPRewardCount rewardGift;

    public static class LPRewardCount extends LPDataModel {
        @SerializedName("total_count")
        public int totalCount;
    }
}
