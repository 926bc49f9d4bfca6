package com.baijiayun.livecore.models.livereward;

import com.baijiayun.livecore.models.LPMessageDataModel;

/**
 * Chat message announcing a reward: the HTML tip and its data.
 */
public class LPRewardMessageModel {
    public String content;
    public LPMessageDataModel dataModel;

    public LPRewardMessageModel(String content, LPMessageDataModel dataModel) {
        this.content = content;
        this.dataModel = dataModel;
    }
}
