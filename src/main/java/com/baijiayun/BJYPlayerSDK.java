package com.baijiayun;

import com.baijiayun.playback.context.PBConstants;

/**
 * Settings of the video player and playback SDK, kept as plain static fields so that an app (or a
 * test) sets them before loading a video or entering a playback room.
 */
public class BJYPlayerSDK {
    public static boolean IS_DEVELOP_MODE = false;
    public static PBConstants.LPDeployType DEPLOY_TYPE = PBConstants.LPDeployType.Product;
    /**
     * Host names are built as [CUSTOM_DOMAIN.][infix.]prefix.suffix, see PlayerDataLoader.configureHostUrls.
     */
    public static String CUSTOM_DOMAIN;
    public static String customAPIPrefix = "www";
    public static String customEnvironmentInfix = "at";
    public static String customEnvironmentSuffix = "player-cloud.example";
    /**
     * Asks the server for encrypted video files.
     */
    public static boolean IS_ENCRYPT = false;
    /**
     * Replays the user signal file (online users) when the room has one.
     */
    public static boolean enablePlaybackUserSignal = false;
}
