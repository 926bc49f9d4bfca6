/*
 * Shows a settings panel as a dialog pinned to the right edge at full height, with only its left
 * corners rounded, and hosts a setting fragment that each subclass supplies. The base dialog
 * applies setWindowParams, where the width is realWindowWidth() read as dp, so a subclass can
 * widen the panel by overriding that method. onViewCreated binds the views, hides the title bar,
 * puts the child fragment into the container and wires the close icon. The binding is valid only
 * between onViewCreated and onDestroyView.
 */
package com.baijiayun.live.ui.preview

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import com.baijiayun.live.ui.R
import com.baijiayun.live.ui.databinding.BjyFragmentSettingPreviewDialogBinding
import com.baijiayun.liveuibase.base.BaseDialogFragment
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.dp
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment

abstract class PreviewSettingDialogFragment : BaseDialogFragment() {

    /**
     * Holds the binding only while the view exists, so the dialog keeps no stale views after
     * onDestroyView.
     */
    private var _binding: BjyFragmentSettingPreviewDialogBinding? = null

    private val binding
        get() = _binding!!

    override fun getLayoutId(): Int {
        return R.layout.bjy_fragment_setting_preview_dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()

        // This runs in onStart because the dialog window is only there by then; the theme colour
        // is looked up from the current context each time the dialog starts.
        dialog?.window?.setBackgroundDrawable(
            DrawableBuilder()
                .rectangle()
                .solidColor(
                    ThemeDataUtil.getColorFromThemeConfigByAttrId(
                        context,
                        com.baijiayun.liveuibase.R.attr.base_theme_window_bg_color
                    )
                )
                .topLeftRadius(4.dp)
                .bottomLeftRadius(4.dp)
                .build()
        )
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        super.setWindowParams(windowParams)
        // The value is in dp, so the default 300 becomes 300.dp pixels, and subclasses add to that
        // number.
        windowParams.width = realWindowWidth().dp
        windowParams.height = MATCH_PARENT
        windowParams.gravity = Gravity.END
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds to the base class's contentView, which is inflated from getLayoutId.
        _binding = BjyFragmentSettingPreviewDialogBinding.bind(contentView)
        hideTitleBar()
        // replace, not add, so a re-created view holds a single setting fragment rather than a
        // stack of them.
        childFragmentManager.beginTransaction().replace(binding.settingContainer.id, getSettingFragment())
            .commitAllowingStateLoss()

        binding.closeIv.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    open fun realWindowWidth() = 300

    abstract fun getSettingFragment(): BaseSettingFragment

    /**
     * No arguments are read; everything is set up in onViewCreated.
     */
    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {

    }
}
