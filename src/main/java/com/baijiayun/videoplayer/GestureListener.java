package com.baijiayun.videoplayer;

/**
 * Callbacks for transform, scale and drag gestures, each reported as changes.
 */
public interface GestureListener {

    void onTransform(float detaScale, float detaX, float detaY, float detaDegrees);

    void onScale(float detaScale, float focusX, float focusY);

    void onDrag(float deltaX, float deltaY);

}
