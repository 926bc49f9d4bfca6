package com.baijiayun.livecore.ppt.whiteboard;

/**
 * The layer laser pointers are shown on, above the PPT page.
 */
public class LaserShapeLayer {

    /**
     * Where the current page lies in the PPT view, in pixels: its shown size and the offset of
     * its top-left corner.
     */
    public static class PositionInfo {
        public int width;
        public int height;
        public int offsetWidth;
        public int offsetHeight;
    }
}
