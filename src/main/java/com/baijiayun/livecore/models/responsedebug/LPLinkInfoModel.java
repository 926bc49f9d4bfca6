package com.baijiayun.livecore.models.responsedebug;

import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.google.gson.annotations.SerializedName;

/**
 * One media link: the up link fields are set for the published stream, the down link fields for
 * a played one. linkType is "TCP" or "UDP".
 */
public class LPLinkInfoModel extends LPDataModel {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("link_type")
    public String linkType;
    @SerializedName("is_audio_on")
    public boolean isAudioOn;
    @SerializedName("is_video_on")
    public boolean isVideoOn;
    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("up_link_server")
    public LPIpAddress upLinkServer;
    @SerializedName("up_link_index")
    public int upLinkIndex;
    @SerializedName("up_link_stream_name")
    public String upLinkStreamName;
    @SerializedName("up_link_connect_status")
    public String upLinkConnectStatus;

    @SerializedName("down_link_server")
    public LPIpAddress downLinkServer;
    @SerializedName("down_link_stream")
    public LPLinkStreamInfoModel downLinkStream;
    @SerializedName("down_link_stream_name")
    public String downLinkStreamName;
    @SerializedName("down_link_connect_status")
    public String downLinkConnectStatus;
    @SerializedName("block_count")
    public int blockCount;
}
