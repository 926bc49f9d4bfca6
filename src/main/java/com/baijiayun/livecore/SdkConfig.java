/*
 * Shared constants: two log tags, a version name string, and a retry limit of 30.
 */
package com.baijiayun.livecore;

public class SdkConfig {

    public final static String LOG_TAG = "live-log";
    public final static String DUAL_TEACHER_TAG = "dual-teacher";
    public final static String VERSION_NAME = "0.6.0";
    public static final int MAX_RETRY_COUNT = 30;
}
