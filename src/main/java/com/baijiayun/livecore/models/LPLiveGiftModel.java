/*
 * Carries one gift event: who sent it (user_id, name, avatar url), which gift (gid) and how many.
 * The transient image resource ids and showBig are local display data that Gson skips. One
 * constructor fills the model from a room gift response; the other builds a local catalog entry
 * from resource ids.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResLiveGiftModel;
import com.google.gson.annotations.SerializedName;

public class LPLiveGiftModel  extends LPDataModel{
    @SerializedName("name")
    public String name;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("url")
    public String url;
    @SerializedName("gid")
    public int giftId;
    /**
     * Transient resource ids are set only in code, never from JSON.
     */
    public transient int bigImgResId;
    public transient int imgResId;
    @SerializedName("count")
    public int count;

    public transient boolean showBig;

    /**
     * Gift id and count come from the response's nested gift model; the sender fields are filled
     * only when the response carries a user.
     */
    public LPLiveGiftModel(LPResLiveGiftModel lpResLiveGiftModel){
        LPLiveGiftModel giftModel = lpResLiveGiftModel.getGiftModel();
        this.giftId = giftModel.getGiftId();
        this.count = giftModel.getCount();

        IUserModel user = lpResLiveGiftModel.getUserModel();
        if (user == null) {
            // With no user, userId, name and url stay null.
            return;
        }
        this.userId = user.getUserId();
        this.name = user.getName();
        // url holds the sender's avatar, not a gift image.
        this.url = user.getAvatar();
    }

    /**
     * Sender fields stay null and count stays 0 here.
     */
    public LPLiveGiftModel(int gid, int imgResId, int bigImgRes, boolean showBig) {
        this.giftId = gid;
        this.imgResId = imgResId;
        this.bigImgResId = bigImgRes;
        this.showBig = showBig;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getBigImgResId() {
        return bigImgResId;
    }

    public void setBigImgResId(int bigImgResId) {
        this.bigImgResId = bigImgResId;
    }

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public boolean isShowBig() {
        return showBig;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
