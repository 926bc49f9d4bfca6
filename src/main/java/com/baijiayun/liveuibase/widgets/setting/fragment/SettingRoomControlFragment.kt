package com.baijiayun.liveuibase.widgets.setting.fragment

import android.os.Bundle
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.databinding.BjyBaseLayoutSettingRoomControlBinding
import com.baijiayun.liveuibase.widgets.SettingSwitch
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * 显示控制: the room's forbid-all chat, mic and hand-up switches and its all-users mirror modes.
 * Each row shows the room's state and follows it as the room's signals change it; a teacher or
 * assistant sets it (see teacher, upload, download and auto PIP have no call here and don't show).
 */
class SettingRoomControlFragment : BaseSettingFragment() {

    private val disposables = CompositeDisposable()
    private var horizontalMirror = false
    private var verticalMirror = false

    override fun getLayoutId() = R.layout.bjy_base_layout_setting_room_control

    override fun init(savedInstanceState: Bundle?) {
        val liveRoom = routerViewModel?.liveRoom ?: return
        val binding = BjyBaseLayoutSettingRoomControlBinding.bind(requireView())
        val chatVM = liveRoom.chatVM
        bindSwitch(binding.bjyBaseSettingForbidAllSwitch, chatVM.forbidAllChatStatus,
            chatVM.observableOfForbidAllChatStatus.map { chatVM.forbidAllChatStatus }) { chatVM.requestForbidAllChat(it) }
        bindSwitch(binding.bjyBaseSettingForbidAllAudioSwitch, liveRoom.forbidAllAudioStatus,
            liveRoom.observableOfForbidAllAudioSubscribe) { liveRoom.requestForbidAllAudio(it) }
        bindSwitch(binding.bjyBaseSettingForbidRaiseHandsSwitch, liveRoom.forbidRaiseHandStatus,
            liveRoom.observableOfForbidRaiseHand) { liveRoom.requestForbidRaiseHand(it) }

        val speakQueueVM = liveRoom.speakQueueVM
        horizontalMirror = speakQueueVM.horizontalMirrorModeSet.isNotEmpty()
        verticalMirror = speakQueueVM.verticalMirrorModeSet.isNotEmpty()
        showMirror(binding)
        disposables.add(speakQueueVM.observableOfMirrorMode.filter { it.isToAll }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                horizontalMirror = it.horizonMirrorMode == 1
                verticalMirror = it.verticalMirrorMode == 1
                showMirror(binding)
            })
        binding.bjyBaseSettingAllHorizontalMirrorOpen.setOnClickListener { speakQueueVM.requestMirrorModeAllSwitch(true, verticalMirror) }
        binding.bjyBaseSettingAllHorizontalMirrorClose.setOnClickListener { speakQueueVM.requestMirrorModeAllSwitch(false, verticalMirror) }
        binding.bjyBaseSettingAllVerticalMirrorOpen.setOnClickListener { speakQueueVM.requestMirrorModeAllSwitch(horizontalMirror, true) }
        binding.bjyBaseSettingAllVerticalMirrorClose.setOnClickListener { speakQueueVM.requestMirrorModeAllSwitch(horizontalMirror, false) }
    }

    /**
     * The switch shows the room's state and each change of it; a pick asks the room for it.
     */
    private fun bindSwitch(switch: SettingSwitch, on: Boolean, changes: Observable<Boolean>, request: (Boolean) -> Unit) {
        switch.setCheckedStatus(on)
        switch.isEnabled = isTeacherOrAssistant
        switch.setOnCheckedChangeListener { _, index -> request(index == 0) }
        disposables.add(changes.observeOn(AndroidSchedulers.mainThread()).subscribe { switch.setCheckedStatus(it) })
    }

    /**
     * Of each mode's open and close, the one left to pick is enabled.
     */
    private fun showMirror(binding: BjyBaseLayoutSettingRoomControlBinding) {
        binding.bjyBaseSettingAllHorizontalMirrorOpen.isEnabled = isTeacherOrAssistant && !horizontalMirror
        binding.bjyBaseSettingAllHorizontalMirrorClose.isEnabled = isTeacherOrAssistant && horizontalMirror
        binding.bjyBaseSettingAllVerticalMirrorOpen.isEnabled = isTeacherOrAssistant && !verticalMirror
        binding.bjyBaseSettingAllVerticalMirrorClose.isEnabled = isTeacherOrAssistant && verticalMirror
    }

    override fun dispose() {
        disposables.clear()
    }
}
