package com.baijiayun.livecore.models.file.homework;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * A homework added to the room, relayed to everyone by the room server.
 */
public class LPResHomeworkAddModel extends LPResRoomModel {
    @SerializedName("homework")
    public LPHomeworkModel homeworkModel;

    public LPHomeworkModel getHomeworkModel() {
        return homeworkModel;
    }
}
