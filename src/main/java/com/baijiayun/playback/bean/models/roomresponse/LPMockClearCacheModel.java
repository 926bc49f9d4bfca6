package com.baijiayun.playback.bean.models.roomresponse;

/**
 * Tells the view models to drop what they hold, e.g. the chat and media state before a seek
 * replays the signals.
 */
public class LPMockClearCacheModel extends LPResRoomModel {
}
