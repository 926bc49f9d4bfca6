/*
 * Player lifecycle states; SysMediaPlayer treats PREPARED through PLAYBACK_COMPLETED as prepared.
 */
package com.baijiayun.videoplayer.player;

public enum PlayerStatus {
    STATE_IDLE,
    STATE_INITIALIZED,
    STATE_PREPARED,
    STATE_STARTED,
    STATE_PAUSED,
    STATE_PLAYBACK_COMPLETED,
    STATE_ERROR
}
