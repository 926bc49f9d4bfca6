package com.nj.baijiayun.basic.network;

/**
 * AUTO is the NetSubscribe default. NetworkUtils2.getNetType never returns it.
 */
public enum  NetType {

    /**
     * auto actively
     */
    AUTO,

    /**
     * 无网络
     */
    NONE,

    /**
     * wifi
     */
    WIFI,

    /**
     * mobile
     */
    MOBILE
}
