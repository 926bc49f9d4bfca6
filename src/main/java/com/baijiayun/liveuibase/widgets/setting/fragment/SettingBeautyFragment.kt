package com.baijiayun.liveuibase.widgets.setting.fragment

import android.os.Bundle
import android.widget.SeekBar
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment

/**
 * The camera's beauty and whiteness levels (0..1 on the recorder, 0..100 on the bars). Before
 * class (isPreview) they are set for the preview; in class only while the camera is on.
 */
class SettingBeautyFragment : BaseSettingFragment() {

    override fun getLayoutId() = R.layout.bjy_base_layout_setting_beauty

    override fun init(savedInstanceState: Bundle?) {
        val recorder = routerViewModel?.liveRoom?.recorder ?: return
        val enable = arguments?.getBoolean(ARG_IS_PREVIEW) == true || isVideoAttached
        bindLevel(R.id.bjy_base_setting_beauty_level, recorder.beautyLevel, enable) { recorder.beautyLevel = it }
        bindLevel(R.id.bjy_base_setting_whiteness_level, recorder.whitenessLevel, enable) { recorder.whitenessLevel = it }
    }

    private fun bindLevel(id: Int, level: Float, enable: Boolean, setLevel: (Float) -> Unit) {
        val seekBar = `$`.id(id).enable(enable).view<SeekBar>()
        seekBar.progress = (level * seekBar.max).toInt()
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    setLevel(progress.toFloat() / bar.max)
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
            }
        })
    }

    override fun dispose() {
    }

    companion object {
        private const val ARG_IS_PREVIEW = "is_preview"

        fun newInstance(isPreview: Boolean) = SettingBeautyFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_IS_PREVIEW, isPreview) }
        }
    }
}
