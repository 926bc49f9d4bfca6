// Stand-in for the vendor's common library's screen helper (com.baijiahulian.common.utils.DisplayUtils).
package com.baijiahulian.common.utils;

import android.content.Context;

public class DisplayUtils {

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
