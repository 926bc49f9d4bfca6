/*
 * Shows a centered confirmation box with a main message, an optional checkbox line and two
 * buttons, all driven by public fields the caller fills in before the dialog is shown.
 * onViewCreated wires both buttons and then copies the fields onto the views, treating an empty
 * string, a zero color or a null drawable as keep the layout's default. Each button calls its
 * listener and then dismisses the dialog, the positive one also passing the checkbox state.
 */
package com.baijiayun.groupclassui.dialog

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.base.BaseDialogFragment
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import com.baijiayun.liveuibase.widgets.StateTextView

open class NoteDialog : BaseDialogFragment() {
    /**
     * These fields are read only in onViewCreated, so they must be set before the view is created;
     * later changes are not shown, except through setText for the positive label.
     */
    var mainText: String = ""

    var assistantText: String = ""

    var negativeText: String = ""

    var positiveText: String = ""

    var onNegativeClickListener: OnClickListener? = null

    var onPositiveClickListener: OnClickListener? = null

    var hideCheckBox: Boolean = false

    var hideAssistantText: Boolean = false

    var hideNegativeButton: Boolean = false

    /**
     * Zero is treated as unset and leaves the layout's color.
     */
    @ColorInt
    var mainTextColor: Int = 0

    @ColorInt
    var assistantTextColor: Int = 0

    @ColorInt
    var positiveTextColor: Int = 0

    @ColorInt
    var negativeTextColor: Int = 0

    var positiveBackgroundDrawable: Drawable? = null

    var negativeBackgroundDrawable: Drawable? = null

    /**
     * Zero leaves whatever dim amount the base window parameters set.
     */
    var dimAmount = 0f

    override fun getLayout() = R.layout.bjysc_dialog_note

    override fun initView(view: View) {

    }

    override fun onStart() {
        super.onStart()

        // Taps outside the window do not close the dialog.
        dialog?.setCanceledOnTouchOutside(false)

        // Replaces the window background with a rounded, theme-colored shape with a 1dp stroke, so
        // the dialog follows the theme's window color.
        val drawable = DrawableBuilder()
            .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
            .cornerRadius(context!!.resources.getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
            .strokeWidth(DisplayUtils.dip2px(context!!, 1f))
            .strokeColor(ContextCompat.getColor(context!!, R.color.bjysc_bg_stroke_10))
            .build()
        dialog?.window?.setBackgroundDrawable(drawable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<StateTextView>(R.id.tvNegative).setOnClickListener {
            onNegativeClickListener?.onClick(this)
            // Dismisses after the listener returns, so the listener still runs while the dialog is
            // attached.
            dismissAllowingStateLoss()
        }

        requireView().findViewById<StateTextView>(R.id.tvPositive).setOnClickListener {
            // Passes the checkbox state, so the listener sees true or false here, while the
            // negative button's call leaves isCheck null.
            onPositiveClickListener?.onClick(
                this,
                requireView().findViewById<CheckBox>(R.id.checkbox).isChecked
            )
            dismissAllowingStateLoss()
        }

        if (!TextUtils.isEmpty(negativeText)) {
            requireView().findViewById<StateTextView>(R.id.tvNegative).text = negativeText
        }

        if (!TextUtils.isEmpty(positiveText)) {
            requireView().findViewById<StateTextView>(R.id.tvPositive).text = positiveText
        }

        if (negativeTextColor != 0) {
            requireView().findViewById<StateTextView>(R.id.tvNegative).setTextColor(negativeTextColor)
        }

        if (positiveTextColor != 0) {
            requireView().findViewById<StateTextView>(R.id.tvPositive).setTextColor(positiveTextColor)
        }

        if (hideCheckBox) {
            // Removes only the check mark; the checkbox text stays visible.
            requireView().findViewById<CheckBox>(R.id.checkbox).buttonDrawable = null
        }

        if (hideAssistantText) {
            // Hides the whole checkbox, text and box together.
            requireView().findViewById<CheckBox>(R.id.checkbox).visibility = View.GONE
        }

        if (hideNegativeButton) {
            requireView().findViewById<StateTextView>(R.id.tvNegative).visibility = View.GONE
        }

        if (!TextUtils.isEmpty(mainText)) {
            requireView().findViewById<TextView>(R.id.tvMainText).text = mainText
        }

        if (!TextUtils.isEmpty(assistantText)) {
            requireView().findViewById<CheckBox>(R.id.checkbox).text = assistantText
        }


        if (mainTextColor != 0) {
            requireView().findViewById<TextView>(R.id.tvMainText).setTextColor(mainTextColor)
        }

        if (assistantTextColor != 0) {
            requireView().findViewById<CheckBox>(R.id.checkbox).setTextColor(assistantTextColor)
        }

        positiveBackgroundDrawable?.let {
            requireView().findViewById<StateTextView>(R.id.tvPositive).background = it
        }

        negativeBackgroundDrawable?.let {
            requireView().findViewById<StateTextView>(R.id.tvNegative).background = it
        }
    }

    /**
     * Updates the positive label on an already created view; requireView throws if called before
     * onViewCreated or after the view is destroyed. An empty text is stored but leaves the current
     * label.
     */
    fun setText(text: String) {
        positiveText = text
        if (!TextUtils.isEmpty(text)) {
            requireView().findViewById<StateTextView>(R.id.tvPositive).text = text
        }
    }

    override fun setWindowParams(attrs: WindowManager.LayoutParams) {
        super.setWindowParams(attrs)
        attrs.width =
            context!!.resources.getDimensionPixelSize(R.dimen.bjy_base_common_dialog_container_width)
        attrs.height =
            context!!.resources.getDimensionPixelSize(R.dimen.bjy_base_common_dialog_container_height)
        attrs.gravity = Gravity.CENTER
        if (dimAmount != 0F) {
            attrs.dimAmount = dimAmount
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnClickListener {
        fun onClick(dialog: NoteDialog, isCheck : Boolean? = null)
    }


}
