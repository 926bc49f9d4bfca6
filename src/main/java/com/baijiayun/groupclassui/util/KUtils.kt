/*
 * Measures a view's own size, formats a count of seconds as a clock string, and picks the
 * small-class video aspect ratio from the room's resolution. getRatio depends on isNormalRatio for
 * that choice.
 */
package com.baijiayun.groupclassui.util

import android.view.View

import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LiveRoom

fun atMostViewSize(view: View): IntArray {
    val widthSpec = View.MeasureSpec.makeMeasureSpec(0x1FFFFFFF, View.MeasureSpec.AT_MOST)
    val heightSpec = View.MeasureSpec.makeMeasureSpec(0x1FFFFFFF, View.MeasureSpec.AT_MOST)
    view.measure(widthSpec, heightSpec)
    return intArrayOf(view.measuredWidth, view.measuredHeight)
}

/**
 * Hours are not wrapped, so 3725 gives 01:02:05 and 90000 gives 25:00:00.
 */
fun convertTime(time: Long): String {
    val hh = String.format("%02d", time / 3600)
    val mm = String.format("%02d", time / 60 % 60)
    val ss = String.format("%02d", time % 60)
    return "$hh:$mm:$ss"
}

/**
 * 根据房间小班课分辨率返回视频显示比例
 */
fun getRatio(room: LiveRoom?): Float {
    var ratio = 0.5625f
    if (isNormalRatio(room)) {
        ratio = 0.75f
    }
    return ratio
}


/**
 * true： 4：3
 * false: 9：16
 * 根据房间小班课分辨率返回比例
 */
fun isNormalRatio(room: LiveRoom?): Boolean {
    if (room == null) {
        return true
    } else {

        // A missing resolution falls back to the height of the _720 type. A height of 720 or more
        // selects the 0.5625 ratio.
        val checkSize = (if (room.partnerConfig.smallCourseResolution != null) room.partnerConfig.smallCourseResolution.height else LPConstants.LPResolutionType._720.resolutionHeight)
        if (checkSize >= 720) {
            return false
        }
        return true
    }
}
