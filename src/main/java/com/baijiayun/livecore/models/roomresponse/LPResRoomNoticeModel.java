/*
 * One model serves both the room notice and the sticky list. Through IAnnouncementModel,
 * getContent and getLink return content and link.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The room notice, or, when isSticky, the sticky chat messages.
 */
public class LPResRoomNoticeModel extends LPResRoomModel implements IAnnouncementModel {
    @SerializedName("is_sticky")
    public boolean isSticky;
    /**
     * The sticky list holds LPMessageModel values here, while the request side sends
     * IMessageModel.
     */
    @SerializedName("sticky_list")
    public List<LPMessageModel> stickyList;
    @SerializedName("content")
    public String content;
    @SerializedName("link")
    public String link;

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getLink() {
        return link;
    }
}
