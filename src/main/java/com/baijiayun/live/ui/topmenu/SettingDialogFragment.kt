/*
 * Shows the room's settings as a dialog: a navigation list on one side and, in
 * live_setting_page_container, the page it picks. The navigation fragment gets this dialog as its
 * listener, so each navigation choice calls one of the to methods here. Each of those methods puts
 * a fresh page fragment into the container in place of the last one. The courseware entry does
 * nothing.
 */
package com.baijiayun.live.ui.topmenu

import com.baijiayun.live.ui.R
import com.baijiayun.live.ui.preview.PreviewSettingDialogFragment
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingBeautyFragment
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingCameraFragment
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingMicFragment
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingNavigationFragment
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingOtherFragment
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingRoomControlFragment
import live.setting.navigation.listener.Navigation2OtherFragmentListener

/**
 * The room's settings: the navigation list, and beside it the page it picks.
 */
class SettingDialogFragment : PreviewSettingDialogFragment(), Navigation2OtherFragmentListener {

    override fun getLayoutId() = R.layout.live_dialog_setting

    /**
     * The fixed width value the base dialog uses for its window.
     */
    override fun realWindowWidth() = 420

    /**
     * Passing this routes the list's clicks to the to methods below.
     */
    override fun getSettingFragment(): BaseSettingFragment = SettingNavigationFragment(this)

    private fun showPage(page: BaseSettingFragment) {
        // replace keeps one page at a time, and each call builds a new page, so a page's state is
        // not kept when switching away and back; commitAllowingStateLoss still commits after the
        // state has been saved.
        childFragmentManager.beginTransaction().replace(R.id.live_setting_page_container, page).commitAllowingStateLoss()
    }

    override fun toCamera() = showPage(SettingCameraFragment())

    override fun toMic() = showPage(SettingMicFragment())

    override fun toRoomBeauty() = showPage(SettingBeautyFragment())

    override fun toOther() = showPage(SettingOtherFragment())

    override fun toRoomControl() = showPage(SettingRoomControlFragment())

    // this screen has no courseware page
    override fun toCoursewareRelated() {
    }
}
