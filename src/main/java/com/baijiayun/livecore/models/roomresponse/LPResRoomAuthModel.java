package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Numbers of the students allowed to turn PPT pages, to act as an assistant camera and to share
 * their screen.
 */
public class LPResRoomAuthModel extends LPDataModel {
    @SerializedName("ppt_auth")
    public List<String> pptAuth;
    @SerializedName("assist_camera")
    public List<String> assistCamera;
    @SerializedName("screen_share")
    public List<String> screenShare;
}
