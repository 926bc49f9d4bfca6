package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The definitions userId's video is now offered in.
 */
public class LPResRoomVideoResolutionChangeModel extends LPResRoomModel {
    @SerializedName("definitions")
    public List<LPConstants.VideoDefinition> definitions;
}
