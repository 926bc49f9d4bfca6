package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Cloud recording state sent as a cloud_record broadcast. The key is fixed, since receivers
 * dispatch broadcasts on it.
 */
public class LPCloudRecordModel extends LPResRoomModel {
    @SerializedName("key")
    public String key = "cloud_record";
    @SerializedName("value")
    public LPRecordValueModel value;
    @SerializedName("options")
    public LPRecordOptionModel options;

    /**
     * Broadcast options: all sends to everyone, cache keeps the value on the server for late
     * joiners.
     */
    public static class LPRecordOptionModel {
        @SerializedName("all")
        public boolean all;
        @SerializedName("cache")
        public boolean cache;
    }

    public static class LPRecordValueModel {
        /**
         * 1 while recording, 0 otherwise.
         */
        public int status;
        public boolean is_sdk;
        public Map<String, Object> class_info;
        public LPConstants.LPUserType operator;
        public String trigger;

        public LPRecordValueModel() {
        }

        public LPRecordValueModel(boolean status) {
            this.status = status ? 1 : 0;
        }
    }
}
