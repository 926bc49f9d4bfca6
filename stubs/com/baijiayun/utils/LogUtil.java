// Stand-in for the vendor RTC SDK's second log utility (com.baijiayun.utils.LogUtil), which this slice only calls.
package com.baijiayun.utils;

/**
 * Hands lines on to the RTC SDK's log (com.baijiayun.bjyrtcsdk.Util.LogUtil), which keeps the log
 * file; this one has no file of its own to clean.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        com.baijiayun.bjyrtcsdk.Util.LogUtil.e(tag, msg);
    }

    public static void cleanLogFile() {
    }
}
