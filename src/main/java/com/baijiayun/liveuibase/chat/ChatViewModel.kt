package com.baijiayun.liveuibase.chat

import androidx.lifecycle.MutableLiveData
import com.baijiayun.livecore.models.LPMessageModel
import com.baijiayun.livecore.models.imodels.IMessageModel
import com.baijiayun.liveuibase.base.BaseViewModel
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The room's chat as the chat panel shows it: the messages, sending, and the count of messages
 * come in while the panel is closed (the red point on the chat title).
 */
class ChatViewModel(val routerViewModel: RouterViewModel) : BaseViewModel() {

    /**
     * Private messages neither show nor count.
     */
    var forbidPrivateChat = false

    val redPointNumber = MutableLiveData(0)

    /**
     * Set whenever the message list changes.
     */
    val notifyDataSetChange = MutableLiveData<Unit>()

    private var messages: List<IMessageModel> = emptyList()

    init {
        subscribe()
    }

    override fun subscribe() {
        val chatVM = routerViewModel.liveRoom.chatVM
        chatVM.observableOfNotifyDataChange
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { list ->
                messages = list.filter { isShown(it) }
                notifyDataSetChange.value = Unit
            }
        chatVM.observableOfReceiveMessage
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { message ->
                val fromSelf = message.from?.userId == routerViewModel.liveRoom.currentUser.userId
                if (isShown(message) && !fromSelf && routerViewModel.action2Chat.value != true) {
                    redPointNumber.value = (redPointNumber.value ?: 0) + 1
                }
            }
    }

    private fun isShown(message: IMessageModel) =
        !(forbidPrivateChat && (message as? LPMessageModel)?.isPrivateChat == true)

    val count: Int
        get() = messages.size

    fun getMessage(position: Int) = messages[position]

    fun sendMessage(content: String) {
        routerViewModel.liveRoom.chatVM.sendMessage(content)
    }
}
