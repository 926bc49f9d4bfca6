/*
 * Static logging facade. Each method prints through the Logger library only while enable is true.
 * All v, d, i, w and e overloads also pass the message to LogUtil.write at the matching level
 * regardless of enable, while wtf and json go only to Logger.
 */
package com.baijiayun.livecore.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.baijiayun.bjyrtcsdk.Util.LogLevel;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class LPLogger {
  private final static String TAG = "LivePlayerCore";
  /**
   * False by default, so console output is off until it is set.
   */
  public static boolean enable;

  static {
    PrettyFormatStrategy formatStrategy = PrettyFormatStrategy
        .newBuilder()
        .showThreadInfo(true)
        .methodCount(10)
        .tag("baijiayun")
        .build();

    // isLoggable reads enable on every call, so changing it takes effect at once, even for Logger
    // calls made elsewhere.
    Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
      @Override
      public boolean isLoggable(int priority, @Nullable String tag) {
        return enable;
      }
    });
  }

  private LPLogger() {

  }

  public static void v(String msg) {
    if (enable) {
      Logger.t(TAG).v(msg);
    }
    LogUtil.write(TAG, msg, LogLevel.VERBOSE.val);
  }

  public static void d(String msg) {
    d(TAG, msg);
  }

  public static void d(String tag, String msg) {
    // A null or empty tag falls back to TAG. The tagged i and w overloads do no such check.
    if (TextUtils.isEmpty(tag)) {
      tag = TAG;
    }
    if (enable) {
      Logger.t(tag).d(msg);
    }
    LogUtil.write(tag, msg, LogLevel.DEBUG.val);
  }

  public static void i(String msg) {
    if (enable) {
      Logger.t(TAG).i(msg);
    }
    LogUtil.write(TAG, msg, LogLevel.INFO.val);
  }

  public static void i(String tag, String msg) {
    if (enable) {
      Logger.t(tag).i(msg);
    }
    LogUtil.write(tag, msg, LogLevel.INFO.val);
  }

  public static void w(String msg) {
    if (enable) {
      Logger.t(TAG).w(msg);
    }
    LogUtil.write(TAG, msg, LogLevel.WARN.val);
  }

  public static void w(String tag, String msg) {
    if (enable) {
      Logger.t(tag).w(msg);
    }
    LogUtil.write(tag, msg, LogLevel.WARN.val);
  }

  public static void e(String msg) {
    e(TAG, msg);

  }

  public static void e(String tag, String msg) {
    if (TextUtils.isEmpty(tag)) {
      tag = TAG;
    }
    if (enable) {
      Logger.t(tag).e(msg);
    }
    LogUtil.write(tag, msg, LogLevel.ERROR.val);
  }

  public static void e(Exception e) {
    if (enable) {
      // The stack trace goes to Logger only; the LogUtil line below gets just the message and
      // cause.
      Logger.t(TAG).e(e, e.getMessage());
    }
    // A null message or cause appears as the text "null".
    LogUtil.write(TAG, e.getMessage() + ", " + e.getCause(), LogLevel.ERROR.val);
  }

  public static void e(String tag, Exception e) {
    if (TextUtils.isEmpty(tag)) {
      tag = TAG;
    }
    if (enable) {
      Logger.t(tag).e(e, e.getMessage());
    }
    LogUtil.write(tag, e.getMessage() + ", " + e.getCause(), LogLevel.ERROR.val);
  }

  public static void wtf(String msg) {
    if (enable) {
      Logger.t(TAG).wtf(msg);
    }
  }

  /**
   * Logger formats the JSON text for the console; nothing is passed to LogUtil here.
   */
  public static void json(String tag, String jsonMsg) {
    if (enable) {
      Logger.t(tag).json(jsonMsg);
    }
  }
}
