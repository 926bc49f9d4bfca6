package com.baijiayun.liveuibase.widgets.popupwindow;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup placed beside its anchor, its left edge at the anchor's plus the custom offset. In
 * direction mode 0 it goes below the anchor unless there is no room, then above; in mode 1 it
 * goes on the side given to showWithViewOfDirection.
 */
public abstract class BaseAutoArrangePopupWindow extends PopupWindow {

    public static final int DIRECTION_BOTTOM = 0;
    public static final int DIRECTION_TOP = 1;

    protected final Context context;
    private int directionMode;
    private int offsetX;
    private int offsetY;

    public BaseAutoArrangePopupWindow(Context context) {
        super(context);
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(0));
        initViewDataHashMap();
    }

    public abstract void show(View anchor);

    protected abstract void initViewDataHashMap();

    public void setDirectionMode(int directionMode) {
        this.directionMode = directionMode;
    }

    public void initCustomOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Sets the content and measures it; a focusable popup closes on an outside touch.
     */
    public void createView(View contentView, boolean focusable) {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(focusable);
        setOutsideTouchable(true);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    public void showWithViewOfDirection(View anchor, int direction) {
        View content = getContentView();
        int height = content == null ? 0 : content.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        if (directionMode == 0) {
            Rect frame = new Rect();
            anchor.getWindowVisibleDisplayFrame(frame);
            direction = location[1] + anchor.getHeight() + height > frame.bottom ? DIRECTION_TOP : DIRECTION_BOTTOM;
        }
        int x = location[0] + offsetX;
        int y = direction == DIRECTION_TOP ? location[1] - height + offsetY
                : location[1] + anchor.getHeight() + offsetY;
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
