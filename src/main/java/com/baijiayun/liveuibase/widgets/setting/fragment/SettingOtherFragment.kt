package com.baijiayun.liveuibase.widgets.setting.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import com.baijiahulian.common.permission.AppPermissions
import com.baijiayun.livecore.models.LPBleDevice
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.widgets.SettingSwitch
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment

class SettingOtherFragment : BaseSettingFragment() {
    private var musicModeChangeListener: MusicModeChangeListener? = null

    val requestBluetoothCode = 1001

    private val connectedDevice
        get() = routerViewModel.liveRoom.zxybvm.connectedDevice

    private val recentBleDevices: List<LPBleDevice>
        get() = routerViewModel.liveRoom.zxybvm.recentBleDevices

    override fun dispose() {
        musicModeChangeListener = null
    }

    override fun getLayoutId(): Int {
        return R.layout.bjy_base_layout_setting_other
    }

    override fun init(bundle: Bundle?) {
        super.init(bundle)
        initOtherContainer()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestBluetoothCode) showBleDialog()
        }
    }

    @SuppressLint("MissingPermission")
    private fun initOtherContainer() {
        `$`.clearRefCache()
        // 设置中的蓝牙选项：使用手写板且非 LiveEE 时展示
        if (!partnerConfig.liveEnableUseHandWritingBoard || routerViewModel.isLiveEE) {
            setWritingBoardVisible(View.GONE)
        } else {
            setWritingBoardVisible(View.VISIBLE)
            // 展示连接状态,若有BLE列表,默认选项为最近连接的设备
            val bluetoothList = recentBleDevices
            if (bluetoothList.isNotEmpty()) {
                `$`.id(R.id.bjy_base_setting_connected_device_tv)
                    .text(bluetoothList[0].name)

                if (connectedDevice == null) {
                    `$`.id(R.id.bjy_base_setting_connected_device_tv)
                        .textColor(R.color.base_live_bluetooth_gray)
                    `$`.id(R.id.bjy_base_setting_connected_checkbox)
                        .visibility(View.GONE)
                } else {
                    `$`.id(R.id.bjy_base_setting_connected_device_tv).setTextColor(
                        ThemeDataUtil.getColorFromThemeConfigByAttrId(
                            context,
                            R.attr.base_theme_window_main_text_color
                        )
                    )
                    `$`.id(R.id.bjy_base_setting_connected_checkbox)
                        .visibility(View.VISIBLE)
                }
            } else {
                `$`.id(R.id.bjy_base_setting_connected_device_tv)
                    .visibility(View.GONE)
                `$`.id(R.id.bjy_base_setting_connected_checkbox)
                    .visibility(View.GONE)
            }
            // 连接按钮，点击后打开蓝牙设备弹窗
            `$`.id(R.id.bjy_base_setting_connect_tv).view<View>().isSelected = true
            `$`.id(R.id.bjy_base_setting_connect_tv).enable(true)
            `$`.id(R.id.bjy_base_setting_connect_tv).clicked {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
                    if (defaultAdapter != null) {
                        if (!defaultAdapter.isEnabled) {
                            AppPermissions.newPermissions(activity)
                                .request(Manifest.permission.BLUETOOTH_CONNECT)
                                .subscribe {
                                    if (it) {
                                        val enableBtIntent = Intent(
                                            BluetoothAdapter.ACTION_REQUEST_ENABLE
                                        )
                                        startActivityForResult(
                                            enableBtIntent,
                                            requestBluetoothCode
                                        )
                                    }
                                }
                        } else {
                            showBleDialog()
                        }
                    }
                } else {
                    showBleDialog()
                }
            }
        }
        if (enableMusicMode()) {
            // 设置的音乐模式开关
            setMusicModeVisible(View.VISIBLE)
            `$`.id(R.id.bjy_base_setting_music_mode_debug_tv).visibility(View.GONE)
            (`$`.id(R.id.bjy_base_setting_music_mode_switch).view<SettingSwitch>()).setCheckedStatus(
                isMusicModeOn()
            )
            `$`.id(R.id.bjy_base_setting_music_mode_switch)
                .setOnCheckedChangeListener { _, isOpen: Int ->
                    if (isMusicModeOn() && isOpen == 0) {
                        return@setOnCheckedChangeListener
                    }
                    if (!isMusicModeOn() && isOpen == 1) {
                        return@setOnCheckedChangeListener
                    }
                    if (checkClickable(requireContext().getString(R.string.bjy_base_frequent_music_mode))) {
                        changeMusicMode(isOpen == 0)
                        musicModeChangeListener?.onMusicModeChange(isMusicModeOn())
                    } else {
                        (`$`.id(R.id.bjy_base_setting_music_mode_switch).view<SettingSwitch>()).setCheckedStatus(
                            isMusicModeOn(),
                            false
                        )
                    }
                }
        } else {
            setMusicModeVisible(View.GONE)
        }
    }

    private fun setMusicModeVisible(visible: Int) {
        `$`.id(R.id.bjy_base_setting_music_mode_text).visibility(visible)
        `$`.id(R.id.bjy_base_setting_music_mode_debug_tv).visibility(visible)
        `$`.id(R.id.bjy_base_setting_music_mode_switch).visibility(visible)
    }

    private fun setWritingBoardVisible(visible: Int) {
        `$`.id(R.id.bjy_base_setting_connected_device_tv)
            .visibility(visible)
        `$`.id(R.id.bjy_base_setting_connected_checkbox)
            .visibility(visible)
        `$`.id(R.id.bjy_base_setting_bluetooth_text).visibility(if (isPortrait) View.GONE else visible)
        `$`.id(R.id.bjy_base_setting_connect_tv).visibility(if (isPortrait) View.GONE else visible)
    }

    interface MusicModeChangeListener {
        fun onMusicModeChange(isOpen: Boolean)
    }

    fun setMusicModeChangeListener(listener: MusicModeChangeListener) {
        this.musicModeChangeListener = listener
    }

}
