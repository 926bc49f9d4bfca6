/*
 * Wraps the gift_list array of a response so that Gson can deserialize it into LPLiveGiftModel
 * entries. getGiftList returns that list directly, or null when the key is absent.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResLiveGiftAllModel extends LPDataModel {
    @SerializedName(value = "gift_list")
    public List<LPLiveGiftModel> giftList;

    public List<LPLiveGiftModel> getGiftList() {
        return giftList;
    }
}
