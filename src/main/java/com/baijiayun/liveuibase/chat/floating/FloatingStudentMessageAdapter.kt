/*
 * Shows a floating chat list that holds only messages sent by students, using the shared
 * floating-chat base adapter. The base is given a count of 4, the largest Int as display time, no
 * name prefix, and a fixed item background. Text items from the current user get a different text
 * color from everyone else's. Every item tap is forwarded to the optional callback. The two nested
 * holders find their views by id in the floating item layouts.
 */
package com.baijiayun.liveuibase.chat.floating

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.imodels.IMessageModel
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.widgets.chat.FloatChatMessageCommonAdapter

class FloatingStudentMessageAdapter(context: Context, liveRoom: LiveRoom, private val callBack: (() -> Unit)? = null) :
    FloatChatMessageCommonAdapter(context, liveRoom) {
    
    /**
     * The base class receives this as its maximum number of chat messages.
     */
    override fun maxChatCount(): Int {
        return 4
    }

    override fun setDisplayTime(): Int {
        return Int.MAX_VALUE
    }

    override fun shouldNameAppendToTextContent(): Boolean {
        return false
    }

    /**
     * Returns true only when the sender's type is Student, so no other user type passes.
     */
    override fun filterWhenMsgAdd(message: IMessageModel): Boolean {
        return message.from.type == LPConstants.LPUserType.Student
    }

    override fun setItemBackground(): Drawable {
        // The !! turns a missing drawable into an immediate NullPointerException instead of a null
        // background.
        return ContextCompat.getDrawable(getContext(), R.drawable.base_bg_item_floating_message)!!
    }

    override fun setItemViewClickListener(itemView: View) {
        // A listener is set even when callBack is null, so the item stays clickable and a tap just
        // does nothing.
        itemView.setOnClickListener { callBack?.invoke() }
    }

    override fun createImageViewHolder(parent: ViewGroup): ImageViewHolder {
        return ImageViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.bjy_base_item_floating_iv_message, parent, false))
    }

    override fun createTextViewHolder(parent: ViewGroup): TextViewHolder {
        return TextViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.bjy_base_item_floating_tv_message, parent, false))
    }

    /**
     * Only text holders are recolored, and image holders keep their layout colors. Own messages
     * are found by matching the sender's userId against the room's current user.
     */
    override fun doOnBind(holder: BaseViewHolder, messageModel: IMessageModel) {
        if (holder is TextViewHolder) {
            holder.contentTv.setTextColor(
                ContextCompat.getColor(
                    getContext(),
                    if (messageModel.from.userId == liveRoom.currentUser.userId) R.color.bjy_base_floating_message_tv_color_mine else R.color.bjy_base_floating_message_tv_color_other
                )
            )
        }
    }

    class ImageViewHolder : FloatChatMessageCommonAdapter.ImageViewHolder {

        constructor(itemView: View) : super(itemView) {
            // Each !! requires the inflated layout to contain this id, or the holder constructor
            // throws.
            setItemView(itemView.findViewById<View>(R.id.floating_real_item)!!)
            setAvatarImageView(itemView.findViewById<ImageView>(R.id.floating_avatar_iv)!!)
            setContentImageView(itemView.findViewById<ImageView>(R.id.floating_content_iv)!!)
        }
    }

    class TextViewHolder : FloatChatMessageCommonAdapter.TextViewHolder {

        constructor(itemView: View) : super(itemView) {
            setItemView(itemView.findViewById<View>(R.id.floating_real_item)!!)
            setAvatarImageView(itemView.findViewById<ImageView>(R.id.floating_avatar_iv)!!)
            setContentTextView(itemView.findViewById<TextView>(R.id.floating_content_tv)!!)
        }
    }
}
