package com.baijiayun.livecore.models.livereward;

import com.baijiayun.livecore.models.LPDataModel;

/**
 * A reward the user sends. type 1 is cash, 2 a gift; money is in hundredths of a yuan.
 */
public class LPRewardModel extends LPDataModel {
    public int type;
    public String rewardName;
    public int money;
    public String customImg;
    public boolean specialEffects;
    public boolean isFloat;
    public String token;
}
