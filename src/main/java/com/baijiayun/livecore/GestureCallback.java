/*
 * Callback contract for pinch, rotate and drag gestures; each method receives float values and
 * returns nothing.
 */
package com.baijiayun.livecore;

public interface GestureCallback {

    void onPinch(float px, float py, float scaleFactor);

    void onRotate(float px, float py, float degress, float density);

    void onDrag(float deltaX, float deltaY);
}
