package com.baijiayun.livecore.wrapper.model;

/**
 * Where a remote RTC stream stands: not yet published by its owner, published, being subscribed
 * (audio only or with video), subscribed, or being unsubscribed.
 */
public enum LPRTCDownStreamStatus {
    UNPUBLISHED, PUBLISHED, SUBSCRIBING, SUBSCRIBING_AUDIO, SUBSCRIBED, UNSUBSCRIBING
}
