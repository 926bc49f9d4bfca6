/*
 * Finds the first SurfaceView in a view tree by depth-first search, checking the view itself and
 * then each child in index order; a null view, or a tree with no SurfaceView, yields null.
 */
package com.baijiayun.livecore;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class SurfaceViewUtils {

    public static SurfaceView findSurfaceView(View view) {
        if (view instanceof SurfaceView) return (SurfaceView) view;
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int index = 0; index < parent.getChildCount(); index++) {
                View child = parent.getChildAt(index);
                SurfaceView childResult = findSurfaceView(child);
                if (childResult != null) return childResult;
            }
        }
        return null;
    }

    public static boolean hasSurfaceView(View view) {
        return findSurfaceView(view) != null;
    }
}
