package com.baijiayun.livecore;

import android.view.MotionEvent;

/**
 * Helpers for MotionEvent action values.
 */
public class MotionEventUtils {

    private MotionEventUtils() {
    }

    /**
     * The index of the pointer a POINTER_DOWN or POINTER_UP action is about.
     */
    public static int getActionIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
