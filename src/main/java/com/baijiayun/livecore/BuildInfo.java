/*
 * Release-build constants for the SDK: debug flag, application id, build type, build number,
 * version string, flavor and SDK levels; as compile-time constants, they are inlined into callers.
 */
package com.baijiayun.livecore;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.baijiayun.livecore";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_RELEASE = true;
  public static final int VERSION_CODE_MAJOR = 1;
  public static final int SDK_BUILD_NUMBER = 20230508;
  public static final String SDK_VERSION = "3.23.3";
  public static final int FLAVOR_INDEX = 0;
  public static final int MIN_SDK_LEVEL = 1;
  public static final int TARGET_SDK_LEVEL = 4;

}
