package com.baijiayun.liveuibase.widgets.setting.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment

import live.setting.navigation.listener.Navigation2OtherFragmentListener

class SettingNavigationFragment(private val navigation2OtherFragmentListener: Navigation2OtherFragmentListener) :
    BaseSettingFragment() {

    private var lastSelectedView: TextView? = null
    //横屏模式下，移除上一次选中的view；改变新的状态
    private fun changeSelectStatusWhenLand(view: TextView) {
        if (!isPortrait) {
            if (lastSelectedView != null && lastSelectedView !== view) {
                lastSelectedView?.setTextColor(
                    ThemeDataUtil.getColorFromThemeConfigByAttrId(
                        context,
                        R.attr.base_theme_window_main_text_color
                    )
                )
                lastSelectedView?.isSelected = false
            }
            view.setTextColor(Color.WHITE)
            view.isSelected = true
            lastSelectedView = view
        }
    }

    private fun updateBeautyVisible() {
        if (getWebrtcType() >= 3) {
            `$`.id(R.id.bjy_base_setting_type_beauty).visible()
        } else {
            `$`.id(R.id.bjy_base_setting_type_beauty).gone()
        }
    }

    override fun dispose() {
    }

    override fun getLayoutId() = R.layout.fragment_setting_navigation

    override fun init(bundle: Bundle?) {
        super.init(bundle)
        `$`.id(R.id.bjy_base_setting_type_camera).clicked { view ->
            navigation2OtherFragmentListener.toCamera()
            changeSelectStatusWhenLand(view as TextView)
        }
        `$`.id(R.id.bjy_base_setting_type_mic).clicked { view ->
            navigation2OtherFragmentListener.toMic()
            changeSelectStatusWhenLand(view as TextView)
        }

        `$`.id(R.id.bjy_base_setting_type_room_control).clicked { view ->
            navigation2OtherFragmentListener.toRoomControl()
            changeSelectStatusWhenLand(view as TextView)
        }

        `$`.id(R.id.bjy_base_setting_type_ppt).clicked { view ->
            navigation2OtherFragmentListener.toCoursewareRelated()
            changeSelectStatusWhenLand(view as TextView)
        }

        `$`.id(R.id.bjy_base_setting_type_beauty).clicked { view ->
            navigation2OtherFragmentListener.toRoomBeauty()
            changeSelectStatusWhenLand(view as TextView)
        }

        `$`.id(R.id.bjy_base_setting_type_other).clicked { view ->
            navigation2OtherFragmentListener.toOther()
            changeSelectStatusWhenLand(view as TextView)
        }

        updateBeautyVisible()

        // 不展示使用手写板不显示设置中的其他选项
        if (!routerViewModel.liveRoom.partnerConfig.liveEnableUseHandWritingBoard && !enableMusicMode()) {
            `$`.id(R.id.bjy_base_setting_type_other).visibility(View.GONE)
        }
        // 小组模式下隐藏麦克风 & 非老师或管理下隐藏 显示控制
        if (routerViewModel.liveRoom.roomInfo.roomType == LPConstants.LPRoomType.NewSmallGroup) {
            `$`.id(R.id.bjy_base_setting_type_mic).visibility(View.GONE)
            /** 根据PartnerConfig来控制是否出现Control权限 不仅仅是老师或助教*/
            if (!routerViewModel.liveRoom.isTeacherOrAssistant && !routerViewModel.liveRoom.partnerConfig.enableHideOtherStudentVideo) {
                `$`.id(R.id.bjy_base_setting_type_room_control).visibility(View.GONE)
            }
        }

        //适配横屏模式下，初始化显示内容；强制跳转到camera
        if (!isPortrait) {
            navigation2OtherFragmentListener.toCamera()
            val view = `$`.id(R.id.bjy_base_setting_type_camera).view<View>()
            changeSelectStatusWhenLand(view as TextView)
        }
    }

}
