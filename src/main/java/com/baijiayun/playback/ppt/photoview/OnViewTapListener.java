package com.baijiayun.playback.ppt.photoview;

import android.view.View;

/**
 * A single tap on the document area; x and y are in the view's coordinates.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
