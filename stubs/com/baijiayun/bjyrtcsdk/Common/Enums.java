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
}
