package com.baijiayun.liveuibase.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baijiayun.livecore.context.LiveRoom

/**
 * Shared by the room activity and its fragments and dialogs: the room, and the actions they ask
 * of each other.
 */
class RouterViewModel : ViewModel() {

    lateinit var liveRoom: LiveRoom

    var isLiveEE = false

    /**
     * Whether the local camera should be on; before class it drives the preview.
     */
    val shouldAttachVideo = MutableLiveData<Boolean>()

    val shouldAttachVideoValue: Boolean
        get() = shouldAttachVideo.value ?: false

    val actionAttachLocalVideo = MutableLiveData<Boolean>()

    val actionAttachLocalAudio = MutableLiveData<Boolean>()

    val isShowEyeCare = MutableLiveData<Boolean>()

    val action2Chat = MutableLiveData<Boolean>()
}
