package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gifts that other users sent, as broadcast to the room.
 */
public class LPResLiveGiftBroadcastModel extends LPDataModel {
    @SerializedName(value = "gift_list")
    public List<LPLiveGiftModel> giftList;

    /**
     * Null when the message has no "gift_list" key.
     */
    public List<LPLiveGiftModel> getGiftList() {
        return giftList;
    }
}
