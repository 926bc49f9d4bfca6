/*
 * Holds one interaction award message read by Gson: an AwardValue payload under a key, plus
 * cloud-record options and a local cache flag. The payload can carry per-user counts in two
 * encodings, a plain record map of counts or a richer record_all map of user info. getRecord and
 * getRecordAward convert between them, so callers get whichever shape they ask for no matter which
 * one arrived. getRecord writes its result back into the record field.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LPInteractionAwardModel extends LPResRoomModel {

    @SerializedName("value")
    public AwardValue value = new AwardValue();
    @SerializedName("key")
    public String key;

    public LPCloudRecordModel.LPRecordOptionModel options = new LPCloudRecordModel.LPRecordOptionModel();

    /**
     * Transient, so Gson neither reads nor writes it; only code sets it.
     */
    public transient boolean isFromCache = false;

    public static class AwardValue {
        @SerializedName("record")
        public HashMap<String, Integer> record;
        @SerializedName("record_all")
        public LPAwardAllRecord recordAwardAll;
        @SerializedName("to")
        public String to;
        @SerializedName("type")
        public String type;
        @SerializedName("award_type")
        public String awardType;
        @SerializedName("to_students")
        public List<String> toStudents;

        /**
         * Rebuilds and overwrites record from record_all when record_all is present. Without
         * record_all the deserialized record map is kept, or an empty one is made if it is absent.
         */
        public HashMap<String, Integer> getRecord() {
            // When record_all exists, any earlier record map is dropped, so entries present only
            // in the old map do not survive and each call rebuilds the map from record_all.
            if (recordAwardAll != null || record == null) {
                record = new HashMap<>();
            }
            // If record_all has no inner map, record stays as the fresh empty map from above.
            if (recordAwardAll != null && recordAwardAll.recordAward != null) {
                for (Map.Entry<String, LPAwardUserInfo> entry : recordAwardAll.recordAward.entrySet()) {
                    record.put(entry.getKey(), entry.getValue().count);
                }
            }
            return record;
        }

        /**
         * Returns record_all's map as is when present. Otherwise it wraps each plain count:
         * {"u1":3} gives u1 -> LPAwardUserInfo(3).
         */
        public HashMap<String, LPAwardUserInfo> getRecordAward() {
            if (recordAwardAll != null) {
                // This branch can return null when record_all carries no map, while the else
                // branch always returns a map.
                return recordAwardAll.recordAward;
            } else {
                HashMap<String, LPAwardUserInfo> stringLPAwardUserInfoHashMap = new HashMap<>();
                // A missing record yields an empty result rather than a null.
                for (Map.Entry<String, Integer> entry : (record != null ? record : new HashMap<String, Integer>()).entrySet()) {
                    stringLPAwardUserInfoHashMap.put(entry.getKey(), new LPAwardUserInfo(entry.getValue()));
                }
                return stringLPAwardUserInfoHashMap;
            }
        }

        @Override
        public String toString() {
            return "AwardValue{" +
                    "record=" + record +
                    ", to='" + to + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }


    @Override
    public String toString() {
        return "LPInteractionAwardModel{" +
                "value=" + value +
                ", key='" + key + '\'' +
                ", classId='" + classId + '\'' +
                ", userId='" + userId + '\'' +
                ", messageType='" + messageType + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
