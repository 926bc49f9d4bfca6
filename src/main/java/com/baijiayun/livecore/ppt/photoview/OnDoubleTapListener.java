package com.baijiayun.livecore.ppt.photoview;

import android.view.View;

/**
 * A double tap on a page; x and y are in the view's coordinates.
 */
public interface OnDoubleTapListener {
    void onDoubleTap(View view, float x, float y);
}
