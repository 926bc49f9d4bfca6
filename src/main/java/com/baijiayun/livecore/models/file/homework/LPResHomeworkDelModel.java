package com.baijiayun.livecore.models.file.homework;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * A homework removed from the room, relayed to everyone by the room server.
 */
public class LPResHomeworkDelModel extends LPResRoomModel {
    @SerializedName("homework_id")
    public String homeworkId;

    public String getHomeworkId() {
        return homeworkId;
    }
}
