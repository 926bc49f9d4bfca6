/*
 * Wraps another drawable and draws it shifted vertically on the canvas. It reports a square
 * intrinsic size taken from sizeLength and ignores alpha and color filters.
 */
package com.baijiayun.liveuibase.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import com.baijiayun.livecore.utils.DisplayUtils

class GravityCompoundDrawable(val drawable: Drawable) : Drawable() {
    /**
     * Must be set before the size is queried, because both intrinsic getters unwrap it with !!.
     */
    var sizeLength: Int? = null
    var context: Context? = null
    override fun draw(canvas: Canvas) {
        val height = canvas.height / 2f
        val drawabeleHeight = intrinsicHeight / 2f
        canvas.save()
        // Example: canvas height 100 and sizeLength 30 give a shift of -50 + (15 - 5) plus 6dp,
        // which moves the content up.
        canvas.translate(0f, -height + (drawabeleHeight - drawabeleHeight/3f) + DisplayUtils.dip2px(context, 6f))
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun getIntrinsicWidth(): Int {
        return sizeLength!!
    }

    override fun getIntrinsicHeight(): Int {
        return sizeLength!!
    }

    override fun setAlpha(alpha: Int) { }

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
