/*
 * Builds a popup with one tappable text row on a rounded, outlined panel and shows it beside an
 * anchor view. The constructor lays out the row and measures its width before the popup is
 * created. show() then uses that width to shift the popup left by half of it. A tap reports
 * position 0 to itemClickListener and dismisses the popup.
 */
package com.baijiayun.groupclassui.window.study

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.global.IRouter
import com.baijiayun.groupclassui.util.InteractiveUtils
import com.baijiayun.groupclassui.util.atMostViewSize
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import com.baijiayun.liveuibase.widgets.popupwindow.BaseAutoArrangePopupWindow

/**
 * 答疑新消息提示弹窗
 */
class QuestionNewWindow(context: Context, val router: IRouter) : BaseAutoArrangePopupWindow(context) {

    /**
     * Optional; when null, a tap only dismisses the popup.
     */
    var itemClickListener: OnItemClickListener? = null
    /**
     * Width measured once in init and read by show() for the horizontal offset.
     */
    private var viewWidth: Int = 0

    init {
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        setDirectionMode(1)
        container.background = DrawableBuilder()
                .cornerRadius(context.resources.getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                .strokeColor(ContextCompat.getColor(context, R.color.base_bg_stroke_10))
                .strokeWidth(1)
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_brand_container_color)).build()
        InteractiveUtils.setRoundCorner(container, context.resources.getDimension(R.dimen.bjy_base_common_bg_radius))
        val text = context.getString(R.string.bjysc_study_room_question_new_msg)
        val tvNewTutorReply = addViews(container, text)

        tvNewTutorReply.setOnClickListener(this::handleWindowClick)

        // Measured here, before createView, so show() already has the width; it is the first entry
        // of the size returned for the text row.
        viewWidth = atMostViewSize(tvNewTutorReply)[0]
        createView(container, false)
    }

    private fun addViews(container: LinearLayout, text: String): View {
        val tvQuestion = TextView(context)
        tvQuestion.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color))
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        val paddingSize = DisplayUtils.dip2px(context, 8f)
        // Horizontal padding is twice the vertical: 8 dp gives 16 dp left and right and 8 dp top
        // and bottom.
        tvQuestion.setPadding(paddingSize * 2, paddingSize, paddingSize * 2, paddingSize)
        tvQuestion.text = text
        container.addView(tvQuestion, layoutParams)
        return tvQuestion
    }

    private fun handleWindowClick(view: View) {
        // The position is always 0 because the popup has only one row.
        itemClickListener?.onItemClick(0)
        dismiss()
    }

    override fun show(view: View) {
        // Shifts the popup left by half the measured row width; for example, a 200 px row gives an
        // x offset of -100.
        initCustomOffset(-viewWidth / 2, 0)
        showWithViewOfDirection(view, 1)
    }

    override fun initViewDataHashMap() {
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
