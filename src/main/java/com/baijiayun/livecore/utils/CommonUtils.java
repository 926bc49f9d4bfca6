package com.baijiayun.livecore.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPUserModel;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Code of the error telling that a user's camera or microphone cannot be controlled.
     */
    private static final int CODE_MEDIA_STATE = -54;
    private static final Pattern MOBILE_PATTERN = Pattern.compile("1[3-9]\\d{9}");

    private CommonUtils() {
    }

    /**
     * Masks the middle four digits of every mobile number in the text: "13812345678" becomes
     * "138****5678". Null stays null.
     */
    public static String getEncodePhoneNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Matcher matcher = MOBILE_PATTERN.matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String phone = matcher.group();
            matcher.appendReplacement(buffer, phone.substring(0, 3) + "****" + phone.substring(7));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * True while this app's process is in the foreground. When the system reports no process
     * list, the app counts as foreground.
     */
    public static boolean isAppForeground(Context context) {
        if (context == null) {
            return true;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null || processes.isEmpty()) {
            return true;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isTeacherOrAssistant(LPConstants.LPUserType userType) {
        return userType == LPConstants.LPUserType.Teacher || userType == LPConstants.LPUserType.Assistant;
    }

    /**
     * Why the user's camera and microphone cannot be turned on, or null when both can.
     */
    public static LPError getMediaState(Context context, LPUserModel user) {
        return getMediaState(context, user, true, true);
    }

    /**
     * Like getMediaState(context, user), checking only the devices that are to be turned on.
     */
    public static LPError getMediaState(Context context, LPUserModel user, boolean videoOn, boolean audioOn) {
        if (user == null) {
            return null;
        }
        String name = getEncodePhoneNumber(user.name);
        if (videoOn) {
            String reason = describe(user.videoState, "摄像头");
            if (reason != null) {
                return new LPError(CODE_MEDIA_STATE, name + reason);
            }
        }
        if (audioOn) {
            String reason = describe(user.audioState, "麦克风");
            if (reason != null) {
                return new LPError(CODE_MEDIA_STATE, name + reason);
            }
        }
        return null;
    }

    private static String describe(LPConstants.MediaState state, String device) {
        if (state == null) {
            return null;
        }
        switch (state) {
            case Backstage:
                return "处于后台，无法打开" + device;
            case PermissionDeny:
                return "未授予" + device + "权限";
            case Unavailable:
                return "的" + device + "不可用";
            default:
                return null;
        }
    }

    /**
     * Maps the two mirror flags to the RTC mirror mode; neither flag gives AUTO_MIRROR.
     */
    public static BJYRtcCommon.VideoMirrorMode transfer2MirrorModeEnum(boolean horizontal, boolean vertical) {
        if (horizontal && vertical) {
            return BJYRtcCommon.VideoMirrorMode.HORIZONTAL_VERTICAL_MIRROR;
        } else if (horizontal) {
            return BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR;
        } else if (vertical) {
            return BJYRtcCommon.VideoMirrorMode.VERTICAL_MIRROR;
        }
        return BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR;
    }
}
