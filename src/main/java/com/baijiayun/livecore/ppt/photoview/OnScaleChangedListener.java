package com.baijiayun.livecore.ppt.photoview;

/**
 * A change of a page's zoom by scaleFactor around the focus point.
 */
public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
