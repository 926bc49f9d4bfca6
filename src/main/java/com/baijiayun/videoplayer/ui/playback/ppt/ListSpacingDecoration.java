/*
 * Adds vertical space between list rows by giving every row after the first a top offset, so no
 * space goes above the first row.
 */
package com.baijiayun.videoplayer.ui.playback.ppt;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the given space (px) between the rows of a list.
 */
public class ListSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public ListSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Position 0 gets no offset, and neither does a view whose adapter position is unknown
        // (-1).
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = spacing;
        }
    }
}
