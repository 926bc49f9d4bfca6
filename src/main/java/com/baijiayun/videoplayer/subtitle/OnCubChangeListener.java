package com.baijiayun.videoplayer.subtitle;

/**
 * Told the subtitle line to show as playback moves; "" when none is due.
 */
public interface OnCubChangeListener {
    void onCubChange(String cub);
}
