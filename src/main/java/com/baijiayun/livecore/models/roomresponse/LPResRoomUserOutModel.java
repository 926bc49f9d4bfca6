package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * A user left the room. userId is that user; signalSendBy, when sent, describes them further.
 */
public class LPResRoomUserOutModel extends LPResRoomModel {
    @SerializedName("signal_send_by")
    public LPSignalSendBy signalSendBy;

    public String getSenderUserId() {
        return userId;
    }

    /**
     * The user who caused the signal. type and endType are the LPUserType and LPEndType values.
     */
    public static class LPSignalSendBy extends LPDataModel {
        @SerializedName("number")
        public String number;
        @SerializedName("name")
        public String name;
        @SerializedName("type")
        public int type;
        @SerializedName("end_type")
        public int endType;
    }
}
