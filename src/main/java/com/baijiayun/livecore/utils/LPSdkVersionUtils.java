package com.baijiayun.livecore.utils;

import com.baijiayun.livecore.BuildInfo;

/**
 * The SDK's version as it goes into User-Agent headers.
 */
public class LPSdkVersionUtils {

    private LPSdkVersionUtils() {
    }

    /**
     * For example "LiveSDK/3.23.3 (20230508)".
     */
    public static String getSdkVersion() {
        return "LiveSDK/" + BuildInfo.SDK_VERSION + " (" + BuildInfo.SDK_BUILD_NUMBER + ")";
    }
}
