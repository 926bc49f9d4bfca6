/*
 * Shows a study-room note in a centered 500×340 dp dialog that ignores touches outside it; the
 * confirm button closes it. The caller assigns studyRoomNote before the view is created, because
 * onViewCreated copies its title and content into the text views once. onStart gives the window a
 * rounded background in the theme's window color, and onViewCreated gives the confirm button a
 * rounded background in the product color.
 */
package com.baijiayun.groupclassui.dialog

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.base.BaseDialogFragment
import com.baijiayun.livecore.models.LPStudyRoomNote
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder

class StudyNoteDialog : BaseDialogFragment() {

    /**
     * Read only in onViewCreated, so assigning it after the view exists does not change the shown
     * text. When it is null, the layout's own title and content stay.
     */
    var studyRoomNote: LPStudyRoomNote? = null

    override fun getLayout(): Int {
        return R.layout.bjysc_dialog_study_note
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null)
            dialog!!.setCanceledOnTouchOutside(false)

        // The window background is rebuilt on every onStart, with the same corner radius as the
        // confirm button.
        getDialog()?.window?.let {
            val drawable = DrawableBuilder()
                    .rectangle()
                    .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(requireContext(), R.attr.base_theme_window_bg_color))
                    .cornerRadius(requireContext().resources.getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                    .build()
            it.setBackgroundDrawable(drawable)
        }
    }

    override fun initView(view: View) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvConfirm).background =
                DrawableBuilder()
                        .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                        .cornerRadius(view.context.resources.getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                        .build()
        // TextView.letterSpacing exists only from API 21, so older devices keep default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            requireView().findViewById<TextView>(R.id.tvContent).letterSpacing = 0.05f
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // dismissAllowingStateLoss does not throw if the click lands after the host has saved
            // its state, which a plain dismiss() would.
            dismissAllowingStateLoss()
        }
        studyRoomNote?.let {
            requireView().findViewById<TextView>(R.id.tvTitle).text = it.title
            requireView().findViewById<TextView>(R.id.tvContent).text = it.content
        }
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        super.setWindowParams(windowParams)
        // dip2px converts density-independent units to pixels, so the dialog keeps the same
        // physical size on any screen density.
        windowParams.width = DisplayUtils.dip2px(context, 500f)
        windowParams.height = DisplayUtils.dip2px(context, 340f)
        windowParams.gravity = Gravity.CENTER
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
