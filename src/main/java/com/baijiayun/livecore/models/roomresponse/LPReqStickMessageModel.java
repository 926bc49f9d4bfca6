/*
 * Sticky-message change sent over the room channel. It reuses LPResRoomModel, so the inherited
 * messageType names the frame.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Changes the sticky chat messages. content holds the first sticky message as JSON text.
 */
public class LPReqStickMessageModel extends LPResRoomModel {
    @SerializedName("content")
    public String content;
    @SerializedName("sticky_list")
    public List<IMessageModel> stickyList;
    @SerializedName("is_sticky")
    public boolean isSticky;

    public LPReqStickMessageModel(String messageType, String content, List<IMessageModel> stickyList, boolean isSticky) {
        // messageType is declared in the base class, so it must be set here, or the frame carries
        // no type.
        this.messageType = messageType;
        this.content = content;
        this.stickyList = stickyList;
        this.isSticky = isSticky;
    }
}
