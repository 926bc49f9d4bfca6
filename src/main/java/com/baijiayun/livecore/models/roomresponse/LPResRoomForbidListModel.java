package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomForbidListModel extends LPResRoomModel {
}
