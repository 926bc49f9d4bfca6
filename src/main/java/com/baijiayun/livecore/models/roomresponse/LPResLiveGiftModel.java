/*
 * Maps a gift response that carries a result code, the gift and the sending user. The plain
 * getters return the fields exactly as Gson filled them, with result left at 0 when the key is
 * missing.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

public class LPResLiveGiftModel extends LPDataModel {
    @SerializedName(value = "result")
    public int result;

    @SerializedName(value = "gift")
    public LPLiveGiftModel giftModel;

    @SerializedName(value = "user")
    public LPUserModel userModel;

    public LPLiveGiftModel getGiftModel() {
        return giftModel;
    }

    public int getResult() {
        return result;
    }

    public LPUserModel getUserModel() {
        return userModel;
    }
}
