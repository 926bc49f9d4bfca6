/*
 * ViewPager whose swiping depends on public flags set from outside: it acts on touches only while
 * swipeEnabled is true and swipeDisabled is false. When currentItem is at or past pageCount, it
 * swallows moves that have not gone right of the down point, so the pager does not scroll for
 * them. shapeTouchEnable makes it decline touches altogether. currentItem and pageCount are plain
 * fields that callers must keep current.
 */
package com.baijiayun.livecore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ShapeViewPager extends ViewPager {

    public int currentItem;
    public int pageCount;

    public boolean swipeDisabled;
    public boolean swipeEnabled;
    public boolean shapeTouchEnable;
    public int touchSlop;
    public float downX;

    public ShapeViewPager(Context context) {
        super(context);
    }

    public ShapeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // At or past the last page, the event is passed straight to onTouchEvent so it records
            // downX and filters moves, and interception is refused. Otherwise the base ViewPager
            // decides, unless shapeTouchEnable is set.
            if (!swipeDisabled && swipeEnabled) {
                if (currentItem >= pageCount) {
                    onTouchEvent(event);
                    return false;
                } else if (!shapeTouchEnable) {
                    return super.onInterceptTouchEvent(event);
                }
            }
        } catch (IllegalArgumentException e) {

        }
        // An IllegalArgumentException from the base class is swallowed. Every path not returned
        // above refuses to intercept, leaving the event to child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeDisabled && swipeEnabled) {
            if (currentItem >= pageCount) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
                    // For example, a down at rawX 300 and a move to 250 gives -50, which is
                    // consumed without scrolling. A move to 350 gives +50 and reaches the code
                    // below.
                    if (event.getRawX() - downX <= 0) {
                        return true;
                    }
                }
            }
            if (shapeTouchEnable) {
                return false;
            } else {
                return super.onTouchEvent(event);
            }
        }
        // With swiping off, the event is reported as handled, so it stops here and never reaches
        // the base class.
        return true;
    }

    /**
     * 为true时ViewPager不再处理触摸滑动
     */
    public void setShapeTouchEnable(boolean touchEnable) {
        this.shapeTouchEnable = touchEnable;
    }

}
