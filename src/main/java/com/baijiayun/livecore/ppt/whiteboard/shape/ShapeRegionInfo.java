package com.baijiayun.livecore.ppt.whiteboard.shape;

/**
 * A rectangle a shape is clipped to while it is drawn.
 */
public class ShapeRegionInfo {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
