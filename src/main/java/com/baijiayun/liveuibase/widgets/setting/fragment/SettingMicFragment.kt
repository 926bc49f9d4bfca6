package com.baijiayun.liveuibase.widgets.setting.fragment

import android.os.Bundle

import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.utils.RxUtils
import com.baijiayun.liveuibase.widgets.SettingSwitch
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class SettingMicFragment : BaseSettingFragment() {

    private var subscriptionOfMic: Disposable? = null

    private fun attachLocalAudio() {
        routerViewModel.actionAttachLocalAudio.value = true
    }

    private fun changeMic() {
        routerViewModel.liveRoom.let {
            var recorder = it.recorder
            when (it.currentUser.type) {
                LPConstants.LPUserType.Teacher,
                LPConstants.LPUserType.Assistant -> {
                    recorder.publish()
                    if (recorder.isAudioAttached) {
                        recorder.detachAudio()
                    } else {
                        attachLocalAudio()
                    }
                }
                LPConstants.LPUserType.Student -> {
                    if(!isStudentSpeakApply() && it.roomInfo.roomType == LPConstants.LPRoomType.Multi)return@let
                    if (recorder.isAudioAttached) {
                        recorder.detachAudio()
                    } else {
                        attachLocalAudio()
                    }
                }
                LPConstants.LPUserType.Visitor -> {
                    showVisitorFail()
                }
                else -> {
                }
            }
        }
    }

    override fun dispose() {
        RxUtils.dispose(subscriptionOfMic)
    }

    override fun getLayoutId() = R.layout.bjy_base_layout_setting_mic

    override fun init(bundle: Bundle?) {
        initMicContainer()
    }

    private fun initMicContainer() {
        `$`.clearRefCache()
        if (isClassStart() && !routerViewModel.liveRoom.isBroadcasting) {
            setMicEnable(true)
            setAudioEnable(true)
        } else {
            setMicEnable(false)
            setAudioEnable(false)
        }
        showMic(isAudioAttached())
        showAudio(LiveSDK.isAudioBackOpen)

        // 有举手的显示举手的状态 默认没有
        if (!isTeacherOrAssistant()) {
            showStudentsHandsUp(isStudentSpeakApply() && !routerViewModel.liveRoom.isBroadcasting)
        }

        `$`.id(R.id.bjy_base_setting_mic_open_switch)
            .setOnCheckedChangeListener { _, _ -> changeMic() }
        `$`.id(R.id.bjy_base_setting_background_audio_switch)
            .setOnCheckedChangeListener { _, _ ->
                LiveSDK.isAudioBackOpen = !LiveSDK.isAudioBackOpen
                showAudio(LiveSDK.isAudioBackOpen)
            }
        subscriptionOfMic = routerViewModel.liveRoom.recorder.observableOfMicOn.observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                showMic(it)
            }
    }

    private fun setAudioEnable(enable: Boolean) {
        `$`.id(R.id.bjy_base_setting_background_audio_switch).enable(enable)
    }

    private fun setMicEnable(enable: Boolean) {
        `$`.id(R.id.bjy_base_setting_mic_open_switch).enable(enable)
    }

    private fun showAudio(isCheck: Boolean) {
        (`$`.id(R.id.bjy_base_setting_background_audio_switch).view<SettingSwitch>()).setCheckedStatus(isCheck)
    }

    private fun showMic(isCheck: Boolean) {
        (`$`.id(R.id.bjy_base_setting_mic_open_switch).view<SettingSwitch>()).setCheckedStatus(isCheck)
    }

    private fun showStudentsHandsUp(isHandsUp: Boolean) {
        setMicEnable(isHandsUp)
    }

    private fun showVisitorFail() {
        showToastMessage(getString(R.string.bjy_base_media_visitor_fail))
    }
}
