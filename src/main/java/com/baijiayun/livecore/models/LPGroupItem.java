package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the room with its online members. count is the member count to show, which may come
 * from the server; isCurr marks the current user's group.
 */
public class LPGroupItem {
    public int id;
    public LPResRoomGroupInfoModel.GroupItem groupItemModel;
    public List<LPUserModel> userModelList = new ArrayList<>();
    public int count;
    public boolean isCurr;

    public LPGroupItem(int id) {
        this.id = id;
    }
}
