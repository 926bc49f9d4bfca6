package com.baijiayun.livecore.models.broadcast;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The main screen notices, as their broadcast carries them.
 */
public class LPMainScreenNoticeModelList {
    @SerializedName("list")
    public List<LPMainScreenNoticeModel> noticeModelList;
}
