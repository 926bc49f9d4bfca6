// Stand-in for the vendor RTC SDK's log utility (com.baijiayun.bjyrtcsdk.Util), which this slice only calls.
package com.baijiayun.bjyrtcsdk.Util;

import android.util.Log;

/**
 * Log levels for LogUtil.write; val is the android.util.Log priority.
 */
public enum LogLevel {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR);

    public final int val;

    LogLevel(int val) {
        this.val = val;
    }
}
