/*
 * The chat panel: it lists the messages ChatViewModel holds, sends the trimmed input, and closes
 * itself by setting the router's action2Chat to false. ChatViewModel raises notifyDataSetChange
 * whenever its filtered list changes; the observer then refreshes the whole adapter and scrolls to
 * the newest message. The adapter reads count and messages straight from ChatViewModel, so it
 * keeps no list of its own.
 */
package com.baijiayun.liveuibase.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.base.getActivityViewModel

/**
 * The chat panel: the room's messages, an input and send, and a button that closes the panel.
 */
class ChatPadFragment : BasePadFragment() {

    private val chatViewModel by lazy {
        // Created on first use, with the activity's RouterViewModel.
        getActivityViewModel { ChatViewModel(routerViewModel) }
    }
    private lateinit var recyclerView: RecyclerView
    private val adapter = MessageAdapter()

    override fun getLayoutId() = R.layout.uibase_fragment_chat_pad

    override fun init(view: View) {
        recyclerView = view.findViewById(R.id.chat_pad_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(contextReference)
        recyclerView.adapter = adapter
        val input = view.findViewById<EditText>(R.id.chat_pad_input)
        view.findViewById<View>(R.id.chat_pad_send).setOnClickListener {
            val content = input.text.toString().trim()
            // Blank or whitespace-only input sends nothing and leaves the field as typed.
            if (content.isNotEmpty()) {
                chatViewModel.sendMessage(content)
                input.setText("")
            }
        }
        view.findViewById<View>(R.id.chat_pad_close).setOnClickListener {
            // While action2Chat is not true, ChatViewModel counts received messages toward the red
            // point.
            routerViewModel.action2Chat.value = false
        }
    }

    override fun observeActions() {
        chatViewModel.notifyDataSetChange.observe(viewLifecycleOwner) {
            adapter.notifyDataSetChanged()
            // The check avoids scrolling to -1 on an empty list; with 5 messages it scrolls to
            // position 4.
            if (chatViewModel.count > 0) {
                recyclerView.scrollToPosition(chatViewModel.count - 1)
            }
        }
    }

    private inner class MessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.uibase_item_chat_pad_message, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = chatViewModel.getMessage(position)
            (holder.itemView as TextView).text = "${message.from?.name}: ${message.content}"
        }

        override fun getItemCount() = chatViewModel.count
    }

    companion object {
        fun newInstance() = ChatPadFragment()
    }
}
