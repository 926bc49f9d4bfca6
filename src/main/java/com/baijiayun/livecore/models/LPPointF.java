package com.baijiayun.livecore.models;

import android.graphics.PointF;

/**
 * A whiteboard point; a PointF that is serialized with its x and y.
 */
public class LPPointF extends PointF {

    public LPPointF(float x, float y) {
        super(x, y);
    }
}
