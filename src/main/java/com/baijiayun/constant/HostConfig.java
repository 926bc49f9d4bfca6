package com.baijiayun.constant;

/**
 * Base URLs of the playback API, indexed by deploy type: test, beta, production.
 * PlayerDataLoader.configureHostUrls rebuilds them from the SDK's domain settings.
 */
public class HostConfig {
    public static String[] HOSTS_WEB = new String[]{
            "https://test-www.player-cloud.example",
            "https://beta-www.player-cloud.example",
            "https://www.player-cloud.example"
    };
}
