/*
 * Shows a themed spinning turntable in a window and drives its spin. onCreateView inflates the
 * layout, colours the turntable, draws the close button as a 40×40 outlined circle and routes its
 * clicks to onClose. Both fields are set only there, so the other setters and the two turn methods
 * quietly do nothing before the view is created. teacherTurn picks a result and spins to it, and
 * studentTurn spins to a result given by the caller; neither starts a new spin while one is
 * running.
 */
package com.baijiayun.groupclassui.window.toolbox.turntable

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.baijiayun.groupclassui.R
import com.baijiayun.liveuibase.base.BaseWindow
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import com.baijiayun.liveuibase.widgets.TurntableView

class TurntableWindow(context: Context) : BaseWindow(context) {

    private var turntable: TurntableView? = null
    private var closeBtn: LinearLayout? = null
    /**
     * Read only when the close button is tapped, so setCloseListener may be called before or after
     * the view exists.
     */
    private var onClose: (() -> Unit)? = null

    override fun onCreateView(context: Context): View {
        val view = View.inflate(context, R.layout.bjy_group_layout_turntable_window, null)
        turntable = view.findViewById(R.id.bjy_group_turntable_view)
        closeBtn = view.findViewById(R.id.bjy_group_turntable_close)
        turntable?.apply {
            setBackgroundColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
            setSectorColor(ThemeDataUtil.getColorFromThemeConfigByAttrIdWithAlpha(context, R.attr.base_theme_bottom_menu_text_color, 0.2f))
            setCenterBottomColor(ThemeDataUtil.getColorFromThemeConfigByAttrIdWithAlpha(context, R.attr.base_theme_bottom_menu_text_color, 0.2f))
        }
        closeBtn?.apply {
            background = DrawableBuilder()
                    .shape(GradientDrawable.OVAL)
                    .size(40, 40)
                    .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
                    .strokeWidth(1)
                    .strokeColor(ContextCompat.getColor(context, R.color.base_main_color_layer_10))
                    .build()
        }
        closeBtn?.setOnClickListener {
            onClose?.invoke()
        }
        allowTouch = true
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the turntable after the base window's own teardown.
        turntable?.release()
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        turntable?.setOnClickListener(listener)
    }

    fun setClickable(clickable: Boolean) {
        turntable?.isClickable = clickable
    }

    fun setCloseEnable(enable: Boolean) {
        closeBtn?.visibility = if (enable) View.VISIBLE else View.GONE
    }

    fun setCloseListener(close: () -> Unit) {
        this.onClose = close
    }

    /**
     * Scales a random double to 0..99, and % 6 maps that to 0..5, returned as 1..6; e.g. 0.731
     * gives 73, 73 % 6 = 1, so it spins to "2" and returns 2. The number is returned even when the
     * spin is skipped because one is running.
     */
    fun teacherTurn(): Int {
        val random = (Math.random() * 100).toInt()
        val end = random % 6
        // `!= true` counts a null turntable as not turning, and the safe call that follows then
        // does nothing.
        if (turntable?.isTurning != true) {
            turntable?.startTurn("${end + 1}", 5)
        }
        return end + 1
    }

    /**
     * Spins to the label it is given, for example one received from elsewhere, with the same guard
     * as teacherTurn.
     */
    fun studentTurn(select: String) {
        if (turntable?.isTurning != true) {
            turntable?.startTurn(select, 5)
        }
    }
}
