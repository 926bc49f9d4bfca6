/*
 * Shows recent live-room chat messages in a RecyclerView, as text (with expression images and
 * reward spans) or as images, held in a LimitedQueue created with maxChatCount(). Nothing arrives
 * until subscribe() is called. It then stamps each incoming message with the local time, keeps it
 * if the subclass filter accepts it, and removes messages whose ids are revoked. When
 * setDisplayTime() is below Int.MAX_VALUE, a one-second timer also drops messages that have been
 * shown too long. unSubscribe() stops all streams and empties the queue. Subclasses supply the
 * view holders, background, limits and filter, and onBindViewHolder fills whichever holder views
 * they registered.
 */
package com.baijiayun.liveuibase.widgets.chat

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.imodels.IMessageModel
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.livecore.utils.LimitedQueue
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.widgets.courseware.models.UploadingImageModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * The context is used for string resources, theme colours and Glide loads; liveRoom supplies the
 * expression list and the chat observables.
 */
abstract class FloatChatMessageCommonAdapter(private val context: Context, protected val liveRoom: LiveRoom) : RecyclerView.Adapter<FloatChatMessageCommonAdapter.BaseViewHolder>() {

    /**
     * Lazy, so the abstract maxChatCount() is not called while the base constructor runs, before
     * subclass properties are set.
     */
    private val messageModels: LimitedQueue<IMessageModel> by lazy { LimitedQueue<IMessageModel>(maxChatCount()) }
    private var disposableOfReceiveMessage: Disposable? = null
    private var disposableOfMsgRevoke: Disposable? = null
    private var disposableOfMessageList: Disposable? = null
    private var disposableOfInterval: Disposable? = null
    /**
     * View-type codes: getItemViewType returns 0 or 1 and onCreateViewHolder maps them back to
     * holder kinds.
     */
    private var MESSAGE_TYPE_TEXT = 0
    private val MESSAGE_TYPE_IMAGE: Int = 1
    /**
     * Maps bracketed tags to expression image URLs, for example name "smile" and key "s1" both
     * give entries, "[smile]" and "[s1]". It is filled once at construction, so expressions read
     * later from liveRoom are not included.
     */
    private val expressions = HashMap<String, String>()

    init {
        liveRoom.expressions.forEach {
            expressions["[" + it.name + "]"] = it.url
            expressions["[" + it.key + "]"] = it.url
            expressions["[" + it.name + "]"] = it.url
        }
    }

    /**
     * Cash case, when giftName is empty: with a 3-char prefix and price "10" the text is prefix,
     * space, "￥10", space, suffix, and the bold span runs from 4 to 7, covering exactly "￥10".
     */
    private fun getRewardText(model: IMessageModel, view: TextView): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        val giftPrefix = context.resources.getString(R.string.bjy_base_floating_chat_reward_gift_prefix)
        val cashPrefix = context.resources.getString(R.string.bjy_base_floating_chat_reward_cash_prefix)
        val cashSuffix = context.resources.getString(R.string.bjy_base_floating_chat_reward_cash_suffix)
        if (TextUtils.isEmpty(model.data.giftName)) {
            builder.append(cashPrefix)
            builder.append(" ")
            builder.append("￥")
            builder.append(model.data.price)
            builder.append(" ")
            builder.append(cashSuffix)
            builder.setSpan(StyleSpan(Typeface.BOLD), cashPrefix.length + 1, cashPrefix.length + model.data.price.length + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        } else {
            // Gift case: the gift name is bolded, and the image span covers exactly the cashSuffix
            // characters after the space, so the gift image from giftImg is drawn in their place.
            builder.append(giftPrefix)
            builder.append(model.data.giftName)
            builder.setSpan(StyleSpan(Typeface.BOLD), giftPrefix.length, giftPrefix.length + model.data.giftName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            builder.append(" ")
            builder.append(cashSuffix)
            val imageGetter = URLImageParser(view, view.textSize)
            val image = imageGetter.getDrawable(model.data.giftImg)
            builder.setSpan(CenterImageSpan(image, ImageSpan.ALIGN_BASELINE), giftPrefix.length + model.data.giftName.length + 1, giftPrefix.length + model.data.giftName.length + cashSuffix.length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            builder.removeSpan(cashSuffix)
        }

        return builder
    }

    /**
     * Only tags whose text, brackets included, is a key in expressions get an image span; unknown
     * tags stay as plain text. Span positions equal the match positions because the text itself is
     * unchanged, so "hi[smile]" gets a span over 2 to 9.
     */
    private fun replaceWithEmoji(s: String, view: TextView): SpannableStringBuilder {
        // Matches a bracketed run of ASCII letters, digits or CJK unified ideographs.
        val matcher = Pattern.compile("\\[[a-zA-Z0-9\u4e00-\u9fa5]+]").matcher(s)
        val builder = SpannableStringBuilder(s)
        while (matcher.find()) {
            val tag = matcher.group()
            if (expressions.containsKey(tag)) {
                val imageGetter = URLImageParser(view, view.textSize)
                val image = imageGetter.getDrawable(expressions[tag])
                builder.setSpan(CenterImageSpan(image, ImageSpan.ALIGN_BASELINE), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                builder.removeSpan(tag)
            }
        }
        return builder
    }

    /**
     * Return true to keep an incoming message; rejected messages are never queued.
     */
    abstract fun filterWhenMsgAdd(message: IMessageModel): Boolean
    abstract fun setItemBackground(): Drawable
    abstract fun maxChatCount(): Int
    /**
     * Compared against elapsed milliseconds; returning Int.MAX_VALUE turns off expiry completely.
     */
    abstract fun setDisplayTime(): Int
    /**
     * When true, text items start with the sender name and a colon in the theme product colour.
     */
    abstract fun shouldNameAppendToTextContent(): Boolean
    open fun setItemViewClickListener(itemView: View) {}

    /**
     * Only Image messages use the image layout; every other type, Reward included, is bound as
     * text.
     */
    override fun getItemViewType(position: Int): Int {
        val messageModel = messageModels[position]
        return if (messageModel.messageType == LPConstants.MessageType.Image)
            MESSAGE_TYPE_IMAGE
        else
            MESSAGE_TYPE_TEXT
    }

    override fun getItemCount(): Int {
        return messageModels.size
    }

    /**
     * Disposing and clearing first means a second call does not double the streams, but it does
     * drop every message currently shown.
     */
    fun subscribe() {
        unSubscribe()

        disposableOfReceiveMessage = liveRoom.chatVM.observableOfReceiveMessage.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Overwrites the message's time with the local receipt time, which the expiry
                    // timer measures from; this mutates the shared model object.
                    it.time.time = System.currentTimeMillis()
                    if (filterWhenMsgAdd(it)) {
                        messageModels.add(it)
                        notifyDataSetChanged()
                    }
                }

        disposableOfMsgRevoke = liveRoom.chatVM.observableOfMsgRevoke.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The flag ends false only when a message with the revoked id was found and
                    // removed, so the list refreshes only then; only the first match is removed.
                    var hadBeenDeleted = true
                    val iterator = messageModels.iterator()
                    while (iterator.hasNext()) {
                        val model = iterator.next()
                        if (it.messageId == model.id) {
                            iterator.remove()
                            hadBeenDeleted = false
                            break
                        }
                    }
                    if (!hadBeenDeleted) {
                        notifyDataSetChanged()
                    }
                }
        // Expire messages older than the display time once per second
        if (setDisplayTime() < Int.MAX_VALUE) {
            // Ticks arrive off the main thread and are moved onto it, so the queue is changed on
            // the same thread as the other subscribers and the binds. Ticks are skipped while the
            // queue is empty.
            disposableOfInterval = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter { messageModels.size > 0 }
                    .subscribe {
                        var needUpdate = false
                        val iterator = messageModels.iterator()
                        while (iterator.hasNext()) {
                            val model = iterator.next()
                            // With a display time of 5000, a message stamped at t is removed on
                            // the first tick at or after t+5000, so it stays visible for about 5
                            // to 6 seconds.
                            if (System.currentTimeMillis() - model.time.time >= setDisplayTime()) {
                                iterator.remove()
                                needUpdate = true
                            }
                        }
                        if (needUpdate) {
                            notifyDataSetChanged()
                        }
                    }
        }
    }

    /**
     * Disposes all four streams and empties the queue; it can be called before subscribe() has
     * ever run.
     */
    fun unSubscribe() {
        LPRxUtils.dispose(disposableOfReceiveMessage)
        LPRxUtils.dispose(disposableOfMessageList)
        LPRxUtils.dispose(disposableOfInterval)
        LPRxUtils.dispose(disposableOfMsgRevoke)
        messageModels.clear()
        disposableOfMessageList = null
    }

    abstract fun createTextViewHolder(parent: ViewGroup): TextViewHolder
    abstract fun createImageViewHolder(parent: ViewGroup): ImageViewHolder
    open fun doOnBind(holder: BaseViewHolder, messageModel: IMessageModel) {}

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val model = messageModels[position]
        // The background is requested again on every bind, so each item gets the drawable
        // setItemBackground() returns.
        holder.realItemView.background = setItemBackground()
        // The avatar loads only when the holder registered an avatar view and the sender has an
        // avatar.
        if (holder.avatarIv != null && model.from.avatar != null) {
            Glide.with(context).load(model.from.avatar).into(holder.avatarIv!!)
        }
        holder.userNameTv?.text = model.from.name + ":"

        setItemViewClickListener(holder.realItemView)

        if (holder is TextViewHolder) {
            val builder = SpannableStringBuilder()
            if (shouldNameAppendToTextContent()) {
                builder.append(model.from.name)
                        .append(":")
                // The colour span covers the name plus the colon, so "Ann" gives 0 to 4.
                builder.setSpan(ForegroundColorSpan(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)),
                        0, model.from.name.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (model.messageType == LPConstants.MessageType.Reward) {
                val rewardBuilder = getRewardText(model, holder.contentTv)
                builder.append(rewardBuilder)
            } else {
                val text = replaceWithEmoji(model.content, holder.contentTv)
                builder.append(text)
            }
            holder.contentTv.text = builder
        } else {
            holder as ImageViewHolder
            // Local upload: bounds-only decoding reads the file's width and height without loading
            // its pixels.
            if (model is UploadingImageModel) {
                val option = BitmapFactory.Options()
                option.inJustDecodeBounds = true

                BitmapFactory.decodeFile(model.url, option)
                val imageSize = intArrayOf(option.outWidth, option.outHeight)

                // The override below reads imageSize after this call, which is given 100dp and
                // 50dp as bounds.
                ChatImageUtil.calculateImageSize(imageSize, DisplayUtils.dip2px(context, 100f), DisplayUtils.dip2px(context, 50f))
                Glide.with(context)
                        .load(model.url)
                        .apply(RequestOptions()
                                .override(imageSize[0], imageSize[1])
                                .transform(RoundedCorners(DisplayUtils.dip2px(context, 10f))))
                        .into(holder.contentIv)
            } else {
                // Any URL containing ".gif" loads as an animated GIF with resource disk caching
                // and no rounded corners. Other URLs load as a bitmap through a 300x300 "m_mfit"
                // scaled URL with 10dp corners.
                if (model.url.contains(".gif")) {
                    Glide.with(context)
                            .asGif()
                            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                            .load(model.url)
                            .into(holder.contentIv)
                } else {
                    Glide.with(context)
                            .asBitmap()
                            .apply(RequestOptions().transform(RoundedCorners(DisplayUtils.dip2px(context, 10f))))
                            .load(AliCloudImageUtil.getScaledUrl(model.url, "m_mfit", 300, 300))
                            .into(holder.contentIv)
                }
            }
        }

        // Runs last, so a subclass can override anything set above.
        doOnBind(holder, model)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Type 0 builds a text holder; any other value builds an image holder.
        return if (viewType == MESSAGE_TYPE_TEXT) {
            createTextViewHolder(parent)
        } else {
            createImageViewHolder(parent)
        }
    }

    fun getContext(): Context {
        return context
    }

    /**
     * Subclasses must call setContentTextView before the first bind; otherwise reading the
     * lateinit contentTv throws.
     */
    abstract class TextViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var contentTv: TextView
        fun setContentTextView(textView: TextView) {
            this.contentTv = textView
        }
    }

    /**
     * Subclasses must call setContentImageView before the first bind, or reading contentIv throws.
     */
    abstract class ImageViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var contentIv: ImageView
        fun setContentImageView(imageView: ImageView) {
            this.contentIv = imageView
        }
    }

    /**
     * The avatar and name views are optional, and binding skips them when null. realItemView
     * receives the background and the click listener; it defaults to itemView, and setItemView can
     * point it at an inner view.
     */
    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var avatarIv: ImageView? = null
        var userNameTv: TextView? = null
        var realItemView: View
        fun setAvatarImageView(imageView: ImageView) {
            this.avatarIv = imageView
        }

        fun setUserNameTextView(textView: TextView) {
            this.userNameTv = textView
        }

        init {
            realItemView = itemView
        }

        fun setItemView(view: View) {
            this.realItemView = view
        }
    }
}
