package com.baijiayun.livecore.models;

/**
 * Live state of the room's playback job, as the web API returns it.
 */
public class LPPlaybackProcessStatusModel extends LPDataModel {
}
