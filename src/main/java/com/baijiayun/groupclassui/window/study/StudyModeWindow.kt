/*
 * Builds a popup listing the study-room modes the room allows, one inflated row each, and lets the
 * user switch modes. Tutor and discuss rows appear only when studyRoomVM enables them, and the
 * self-study row is always added last. The row matching the current studyRoomMode is highlighted
 * only while the popup is built, so a popup kept across a mode change still shows the old
 * highlight. Tapping a row reports its mode to itemClickListener only when it differs from the
 * current mode, and every tap dismisses the popup.
 */
package com.baijiayun.groupclassui.window.study

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.global.IRouter
import com.baijiayun.groupclassui.util.InteractiveUtils
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import com.baijiayun.liveuibase.widgets.popupwindow.BaseAutoArrangePopupWindow

/**
 * 自习室学习模式选择浮窗
 */
class StudyModeWindow(context: Context, val router: IRouter) : BaseAutoArrangePopupWindow(context) {

    var itemClickListener: OnItemClickListener? = null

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

        // Row order is tutor, discuss, self-study; each optional row is skipped entirely when its
        // mode is disabled.
        if (router.liveRoom.studyRoomVM.enableTutorMode()) {
            var text = context.getString(R.string.bjysc_study_room_mode_tutor)
            val view = addViews(container, text, R.drawable.bjysc_ic_mode_tutor)

            view.setOnClickListener(this::handleTutorModeClick)

            // Highlights the current mode: the product-colour background is always applied, while
            // the icon tint and text colour are set only on API 21 and above, because
            // imageTintList needs Lollipop.
            if (router.liveRoom.studyRoomVM.studyRoomMode == LPConstants.StudyRoomMode.Tutor) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val color = ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_positive_text_color)
                    view.findViewById<AppCompatImageView>(R.id.ivMode).imageTintList = ColorStateList.valueOf(color)
                    view.findViewById<TextView>(R.id.tvMode).setTextColor(color)
                }
                // Below API 21, this background alone marks the selected row.
                view.setBackgroundColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
            }
        }

        if (router.liveRoom.studyRoomVM.enableDiscussMode()) {
            var text = context.getString(R.string.bjysc_study_room_mode_discuss)
            val view = addViews(container, text, R.drawable.bjysc_ic_mode_discuss)

            view.setOnClickListener(this::handleDiscussModeClick)

            // Uses the same highlight rule as the tutor row.
            if (router.liveRoom.studyRoomVM.studyRoomMode == LPConstants.StudyRoomMode.Discuss) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val color = ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_positive_text_color)
                    view.findViewById<AppCompatImageView>(R.id.ivMode).imageTintList = ColorStateList.valueOf(color)
                    view.findViewById<TextView>(R.id.tvMode).setTextColor(color)
                }
                view.setBackgroundColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
            }
        }

        // The self-study row is added unconditionally, so the popup never has zero rows.
        var text = context.getString(R.string.bjysc_study_room_mode_study)
        val view = addViews(container, text, R.drawable.bjysc_ic_mode_study)

        view.setOnClickListener(this::handleSelfStudyModeClick)

        if (router.liveRoom.studyRoomVM.studyRoomMode == LPConstants.StudyRoomMode.SelfStudy) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val color = ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_positive_text_color)
                view.findViewById<AppCompatImageView>(R.id.ivMode).imageTintList = ColorStateList.valueOf(color)
                view.findViewById<TextView>(R.id.tvMode).setTextColor(color)
            }
            view.setBackgroundColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
        }
        createView(container, false)
    }

    /**
     * Inflates one row and fills its ivMode icon and tvMode text; the init code looks up the same
     * ids to apply the highlight. needDivider is never passed, so every row, including the last,
     * is followed by a 1 dp divider.
     */
    private fun addViews(container: LinearLayout, text: String, @DrawableRes icon: Int, needDivider: Boolean = true): View {
        var view = View.inflate(context, R.layout.bjysc_window_study_mode, null)
        view.findViewById<AppCompatImageView>(R.id.ivMode).setImageResource(icon)
        view.findViewById<TextView>(R.id.tvMode).text = text
        container.addView(view)

        if (needDivider) {
            val divideLine = TextView(context)
            divideLine.setBackgroundColor(ContextCompat.getColor(context, R.color.base_divider_line_other))
            // -1 is MATCH_PARENT, so the divider spans the full width of the panel.
            val divideLineLp = LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(context, 1f))
            container.addView(divideLine, divideLineLp)
        }
        return view
    }

    private fun handleTutorModeClick(view: View) {
        // Choosing the mode already in effect sends nothing but still closes the popup.
        if (router.liveRoom.studyRoomVM.studyRoomMode != LPConstants.StudyRoomMode.Tutor) {
            itemClickListener?.onItemClick(LPConstants.StudyRoomMode.Tutor)
        }
        dismiss()
    }

    private fun handleDiscussModeClick(view: View) {
        // Sends Discuss only when it is not already the mode, then always closes the popup.
        if (router.liveRoom.studyRoomVM.studyRoomMode != LPConstants.StudyRoomMode.Discuss) {
            itemClickListener?.onItemClick(LPConstants.StudyRoomMode.Discuss)
        }
        dismiss()
    }

    private fun handleSelfStudyModeClick(view: View) {
        // Sends SelfStudy only when it is not already the mode, then always closes the popup.
        if (router.liveRoom.studyRoomVM.studyRoomMode != LPConstants.StudyRoomMode.SelfStudy) {
            itemClickListener?.onItemClick(LPConstants.StudyRoomMode.SelfStudy)
        }
        dismiss()
    }

    override fun show(view: View) {
        // No custom offset is set here, so placement depends only on the anchor and direction 1.
        showWithViewOfDirection(view, 1)
    }

    override fun initViewDataHashMap() {
    }

    /**
     * Receives the chosen mode, and only when it differs from studyRoomMode at the moment of the
     * tap.
     */
    interface OnItemClickListener {
        fun onItemClick(mode: LPConstants.StudyRoomMode)
    }
}
