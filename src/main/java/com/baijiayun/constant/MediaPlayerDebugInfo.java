package com.baijiayun.constant;

/**
 * What the player is playing now, for a debug panel: the address, its CDN and definition, the
 * picture size and the player's state.
 */
public class MediaPlayerDebugInfo {
    public String playUrl;
    public String cdn;
    public VideoDefinition definition;
    public int videoWidth;
    public int videoHeight;
    public float speed;
    public int bufferPercentage;
    public String playerStatus;
}
