package com.baijiayun.liveuibase.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dip2px(Context context, float dipValue) {
        return com.baijiayun.livecore.utils.DisplayUtils.dip2px(context, dipValue);
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return com.baijiayun.livecore.utils.DisplayUtils.getScreenHeightPixels(context);
    }

    public static int getScreenWidth(Context context) {
        return getScreenWidthPixels(context);
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * A pad is a device whose smallest screen side is at least 600dp.
     */
    public static boolean isPad(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * False for a finishing or destroyed activity, where Glide must not start a load.
     */
    public static boolean isValidContextForGlide(Context context) {
        return com.baijiayun.livecore.utils.DisplayUtils.isValidContextForGlide(context);
    }
}
