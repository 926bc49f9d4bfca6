/*
 * Gathers app identity from the PackageManager, the network operator name from TelephonyManager
 * and the screen size from DisplayMetrics, each through a static method that takes a Context. The
 * two version getters share one private package lookup, which yields null for a null context or a
 * failed lookup; each getter then maps that null to "" or 0. Nothing is cached, so each call asks
 * the system again.
 */
package com.baijiayun.livecore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * App and device facts for the SDK reports. Every getter returns a harmless default ("" or 0)
 * when the system cannot tell.
 */
public class LPReportUtil {

    private LPReportUtil() {
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 request only the basic info; a missing package throws NameNotFoundException,
            // which is caught below.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            CharSequence label = packageManager.getApplicationLabel(applicationInfo);
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // versionName can be absent from the manifest, so a null field is also mapped to "".
        return packageInfo == null || packageInfo.versionName == null ? "" : packageInfo.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    /**
     * The name of the mobile network operator, "" without a SIM or telephony service.
     */
    public static String getCellularOperatorType(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // getSystemService can return null where telephony is not available, and the next
            // check turns that into "".
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "";
            }
            String name = telephonyManager.getNetworkOperatorName();
            return TextUtils.isEmpty(name) ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The screen size in pixels, "widthxheight".
     */
    public static String getScreenResolution(Context context) {
        if (context == null) {
            return "";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The screen size in density-independent points, "widthxheight".
     */
    public static String getScreenPointSize(Context context) {
        if (context == null) {
            return "";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A density of 0 or less is treated as 1 so the division stays defined; for example,
        // 1080x2340 pixels at density 3.0 give "360x780".
        float density = metrics.density <= 0 ? 1 : metrics.density;
        return Math.round(metrics.widthPixels / density) + "x" + Math.round(metrics.heightPixels / density);
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Shared by both version getters; any exception, such as NameNotFoundException,
            // becomes null instead of reaching the caller.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
