/*
 * Opens the beauty settings in the side dialog at the default width. The hosted
 * SettingBeautyFragment gets the same router view model as this dialog, so both work on the same
 * live room state.
 */
package com.baijiayun.live.ui.preview

import android.os.Bundle
import com.baijiayun.liveuibase.base.getRouterViewModel
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingBeautyFragment

/**
 * @Description    美颜设置Dialog
 */
class SettingBeautyDialogFragment : PreviewSettingDialogFragment() {

    override fun getSettingFragment(): BaseSettingFragment {
        // The true flag is passed through to the fragment unchanged.
        return SettingBeautyFragment.newInstance(true).apply {
            routerViewModel = this@SettingBeautyDialogFragment.getRouterViewModel()
        }
    }

    companion object {
        fun newInstance(): SettingBeautyDialogFragment {
            return SettingBeautyDialogFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
