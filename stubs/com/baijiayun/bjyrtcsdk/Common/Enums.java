// Stand-in for the vendor RTC SDK's shared enums (com.baijiayun.bjyrtcsdk.Common.Enums), which this slice only calls.
package com.baijiayun.bjyrtcsdk.Common;

public class Enums {

    /** Stream kind as the SDK names it; BACKUP is the second stream of a kind. */
    public enum BJYSessionType {
        BJY_SESSION_CAMERA_MASTER,
        BJY_SESSION_CAMERA_BACKUP,
        BJY_SESSION_SCREEN_MASTER,
        BJY_SESSION_SCREEN_BACKUP,
        BJY_SESSION_FILE_MASTER,
        BJY_SESSION_FILE_BACKUP
    }

    /**
     * An engine user id carries its session type above SESSION_STEP: the camera's main stream is
     * the user id itself, e.g. user 1001's screen share (type 2) is 200001001.
     */
    private static final int SESSION_STEP = 100000000;

    public static int SessionTypeToInteger(BJYSessionType type) {
        return type.ordinal();
    }

    public static String SessionIntegerTypeToString(int type) {
        return type == 2 || type == 3 ? "screen_token" : "token";
    }

    /** The engine user id for a user's session; a non-numeric id stays as it is. */
    public static String convertUid(String uid, int sessionType) {
        try {
            return String.valueOf(sessionType * SESSION_STEP + Integer.parseInt(uid));
        } catch (NumberFormatException e) {
            return uid;
        }
    }

    /** -1 for an id that is not a number. */
    public static int userIdToUid(String userId) {
        try {
            return Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int getSessionTypeFromUserId(int uid) {
        return uid / SESSION_STEP;
    }

    public static String convertTencentUidToBJYUid(int uid) {
        return String.valueOf(uid % SESSION_STEP);
    }

    public static String convertBRTCUidToBJYUid(int uid) {
        return String.valueOf(uid % SESSION_STEP);
    }
}
