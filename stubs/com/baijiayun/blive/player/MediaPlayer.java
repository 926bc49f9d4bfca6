// Stand-in for the vendor BLive SDK's ijk media player (com.baijiayun.blive.player.MediaPlayer), of which this slice only reads the states.
package com.baijiayun.blive.player;

public class MediaPlayer {

    /**
     * Life cycle of one RTMP/FLV player. Callers take the states strictly between UINT and
     * STOPPING as open, so the order matters.
     */
    public enum PLAYER_STATE {
        UINT,
        PREPARING,
        PLAYING,
        PAUSED,
        STOPPING,
        STOPPED
    }
}
