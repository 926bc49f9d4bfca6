package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to "user_state_req": the current user's state. No forbidSendMessage means not muted.
 */
public class LPResRoomUserStateModel extends LPResRoomModel {
    @SerializedName("user_state")
    public LPUserState userState;

    public static class LPUserState extends LPDataModel {
        @SerializedName("forbid_send_message")
        public LPForbidSendMessage forbidSendMessage;
    }

    public static class LPForbidSendMessage extends LPDataModel {
        /**
         * Seconds the mute still lasts.
         */
        @SerializedName("duration")
        public long duration;
    }
}
