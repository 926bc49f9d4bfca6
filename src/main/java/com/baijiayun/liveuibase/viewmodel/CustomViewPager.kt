/*
 * A ViewPager whose paging can be switched off through canScroll. Both touch methods catch
 * exceptions thrown by the base class, log them, and report the event as unhandled.
 */
package com.baijiayun.liveuibase.viewmodel

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    /**
     * When false, the short-circuit in both touch methods skips the ViewPager logic entirely, so
     * swipes are neither intercepted nor handled.
     */
    var canScroll = true
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return try {
            if (canScroll && super.onInterceptTouchEvent(event)) {
                true
            } else false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return try {
            if (canScroll && super.onTouchEvent(event)) {
                true
            } else false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    }
}
