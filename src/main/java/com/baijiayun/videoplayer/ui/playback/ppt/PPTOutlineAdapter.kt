/*
 * Lists the outline rows of a TripartiteScreen's txt content in a RecyclerView, one row per
 * content item, and can add a rounded page thumbnail to each row. Exactly one row is meant to be
 * checked, and this is tracked twice: by each item's isChecked flag and by the index field.
 * setData resets both to the first row. setChecked, driven by playing time, and row taps move both
 * together and refresh only the old and new rows. Only a tap calls the listener, with the row's
 * time, so playback updates never trigger a seek.
 */
package com.baijiayun.videoplayer.ui.playback.ppt

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.baijiayun.playback.util.DisplayUtils
import com.baijiayun.videoplayer.bean.TripartiteScreen
import com.baijiayun.videoplayer.ui.R

/**
 * hasImg only decides whether onBindViewHolder shows and loads the thumbnail view; when it is
 * false, the view keeps the visibility set in the layout.
 */
class PPTOutlineAdapter @JvmOverloads constructor(private val hasImg: Boolean = false) : RecyclerView.Adapter<PPTOutlineAdapter.PPTOutlineViewHolder>() {

    private var tripartiteScreen: TripartiteScreen? = null

    /**
     * Position of the checked row. It must match the items' flags, because both update paths clear
     * the flag at this position before setting the new one.
     */
    private var index = 0

    /**
     * Receives the item's time only when the user taps a row that is not already checked.
     */
    private var listener : ((time: Int) -> Unit)? = null

    fun setListener(listener: ((time: Int) -> Unit)?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        // Zero rows until setData runs, or while txt or content is null.
        return tripartiteScreen?.txt?.content?.size ?: 0
    }


    // Checks the outline item whose time range contains the given playing time.
    fun setChecked(time: Int) {
        tripartiteScreen?.txt?.content.also {
            if (it.isNullOrEmpty()) return
            // A row matches if its time <= the playing time and the next row's time is greater.
            // The last row matches from its own time onward, and the first row up to the second
            // row's time. Example: for times 0, 30 and 90, a playing time of 45 gives 1.
            val index2 = it.indices.indexOfFirst { position ->
                val item = it[position]
                when {
                    // Skipping the current row means only a different row can match. While the
                    // time stays inside the current row's range, nothing matches and the method
                    // returns at the -1 check.
                    this.index == position -> false
                    position == 0 -> it[1].time > time
                    position == it.size - 1 -> {
                        item.time <= time
                    }
                    else -> {
                        item.time <= time && it[position + 1].time > time
                    }
                }
            }
            // Example with times 0, 30 and 90, index 1 and time 40: position 0 needs 30 > 40,
            // position 1 is skipped, and position 2 needs 90 <= 40, so the result is -1 and
            // nothing changes.
            if (index2 == -1 || index2 == this.index) return
            it[this.index].isChecked = false
            it[index2].isChecked = true
            notifyItemChanged(this.index)
            notifyItemChanged(index2)
            this.index = index2
        }
    }

    fun setData(tripartiteScreen: TripartiteScreen) {
        this.tripartiteScreen = tripartiteScreen
        // Only the first row starts checked, which matches the index of 0; a part shown before
        // comes back with its rows' old checks.
        index = 0
        // Every item's flag is written, so no earlier check survives alongside position 0.
        tripartiteScreen.txt.content.forEachIndexed { position, item -> item.isChecked = position == 0 }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PPTOutlineViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val screen = tripartiteScreen ?: return
        val item = screen.txt.content[position]
        // A null or empty outline falls back to a page-title string formatted with the item's page
        // number.
        holder.contentTv.text = if(TextUtils.isEmpty(item.outline)) {
            holder.itemView.context.getString(R.string.bjy_player_video_ppt_page_title,item.page)
        } else {
            item.outline
        }
        if (hasImg) {
            holder.playContentIv.visibility = View.VISIBLE
            // The URL is the ppt base URL, a slash, then fid, sn and page joined by underscores,
            // with a .png suffix.
            val url = "${screen.ppt.url.baseUrl}/${screen.ppt.fid}_${screen.ppt.sn}_${item.page}.png"
            Glide.with(holder.itemView.context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(DisplayUtils.dip2px(holder.itemView.context, 4F))))
                .into(holder.playContentIv)
        }
        // These flags are set on every bind because rows are recycled, so a reused row never keeps
        // another item's checked look.
        holder.itemView.isSelected = item.isChecked
        holder.contentTv.isSelected = item.isChecked
        holder.playStatusIv.isSelected = item.isChecked
        holder.itemView.setOnClickListener {
            // Tapping the row that is already checked does nothing, not even a seek.
            if (index != position) {
                screen.txt.content[this.index].isChecked = false
                item.isChecked = true
                notifyItemChanged(this.index)
                notifyItemChanged(position)
                this.index = position
                listener?.invoke(item.time)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PPTOutlineViewHolder {
        return PPTOutlineViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bjy_pb_item_outline_triple, parent, false))
    }

    inner class PPTOutlineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per inflated row and reused on every bind.
         */
        val contentTv: TextView = itemView.findViewById(R.id.content_tv)

        val playStatusIv: ImageView = itemView.findViewById(R.id.play_status_iv)

        val playContentIv: ImageView = itemView.findViewById(R.id.play_content_iv)

    }
}
