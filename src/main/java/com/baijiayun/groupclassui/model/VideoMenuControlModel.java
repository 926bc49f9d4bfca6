package com.baijiayun.groupclassui.model;

import com.baijiayun.groupclassui.window.video.VideoWindow;

/**
 * Asks the host to show a video window's menu at a screen point, or (the empty model) to close
 * the menu.
 */
public class VideoMenuControlModel {
    public VideoWindow videoWindow;
    public int x;
    public int y;
    public boolean isShow;

    public VideoMenuControlModel() {
    }

    public VideoMenuControlModel(VideoWindow videoWindow, int x, int y, boolean isShow) {
        this.videoWindow = videoWindow;
        this.x = x;
        this.y = y;
        this.isShow = isShow;
    }
}
