/*
 * Opens the camera settings in the side dialog. It widens the panel for each resolution the room
 * can offer beyond the first two. The options are capped by the recorder's maximum definition and
 * then trimmed by the partner's 720p and 1080p support flags.
 */
package com.baijiayun.live.ui.preview

import android.os.Bundle
import com.baijiayun.livecore.context.LPConstants.LPResolutionType.*
import com.baijiayun.liveuibase.base.getRouterViewModel
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingCameraFragment

/**
 * @Description    相机设置Dialog
 */
class SettingCameraDialogFragment : PreviewSettingDialogFragment() {

    /**
     * Counts the resolutions the camera panel can show. It returns 0 when there is no router view
     * model, which leaves the width at the default.
     */
    private fun getResolutionListSize(): Int {
        return getRouterViewModel()
            ?.run {
                // Builds every level up to and including the maximum, so _720 gives four entries;
                // LOW, _360 and any other value give only LOW.
                when (liveRoom.recorder.maxVideoDefinition) {
                    _360 -> listOf(LOW)
                    HIGH -> listOf(LOW, HIGH)
                    _540 -> listOf(LOW, HIGH, _540)
                    _720 -> listOf(LOW, HIGH, _540, _720)
                    _1080 -> listOf(LOW, HIGH, _540, _720, _1080)
                    LOW -> listOf(LOW)
                    else -> listOf(LOW)
                }
                    .run {
                        // Without 720p support, 1080p is dropped as well, so _1080 with
                        // support720p false leaves three entries: LOW, HIGH and _540.
                        if (!liveRoom.partnerConfig.support720p) {
                            filter { it != _720 && it != _1080 }
                        } else {
                            this
                        }
                    }.run {
                        // This filter only changes the list when 720p is supported and 1080p is
                        // not.
                        if (!liveRoom.partnerConfig.support1080p) {
                            filter { it != _1080 }
                        } else {
                            this
                        }
                    }.size
            } ?: 0
    }

    /**
     * A new fragment is built for each view creation and shares this dialog's router view model.
     */
    override fun getSettingFragment(): BaseSettingFragment {
        return SettingCameraFragment().apply {
            routerViewModel = this@SettingCameraDialogFragment.getRouterViewModel()
        }
    }

    /**
     * Adds 15 dp for each entry past two. With _1080 and both flags on, there are 5 entries, so
     * the width is 300 + 3*15 = 345; with 2 or fewer entries, it stays 300.
     */
    override fun realWindowWidth(): Int {
        val listSize = getResolutionListSize()
        return if (listSize > 2) {
            super.realWindowWidth() + (listSize - 2) * 15
        } else {
            super.realWindowWidth()
        }
    }

    companion object {
        fun newInstance(): SettingCameraDialogFragment {
            return SettingCameraDialogFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
