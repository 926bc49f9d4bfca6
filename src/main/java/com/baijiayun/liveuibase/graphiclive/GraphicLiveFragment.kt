/*
 * Shows a paged feed of host-published text-and-image posts, either as a linear list of posts or
 * as a three-column grid of all their images, sorted oldest first or newest first by createTime.
 * Data enters through requestData (page 0 first, then older pages on pull-up) and through the
 * new-message and delete-message streams. Each path changes the shared lpDataModel and then calls
 * updateDataModel, which strips HTML once per item and re-renders through updateOrderView or
 * updateReverseOrderView. Those renderers either refresh the existing adapter in place or build a
 * new one for the current isLinear mode. init must run before any render because it sets binding
 * and the lateinit defaultDrawable, and onDestroyView disposes the subscriptions and resets the
 * toggles.
 */
package com.baijiayun.liveuibase.graphiclive

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveContentModel
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveDataModel
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.databinding.BjyBaseFragmentGraphicLiveBinding
import com.baijiayun.liveuibase.databinding.BjyBaseItemGridGraphicContentBinding
import com.baijiayun.liveuibase.databinding.BjyBaseItemLinearGraphicContentBinding
import com.baijiayun.liveuibase.widgets.PictureWatcherFragment
import com.google.android.flexbox.FlexboxLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.IdentityHashMap
import java.util.Locale

class GraphicLiveFragment : BasePadFragment() {

    override fun getLayoutId() = R.layout.bjy_base_fragment_graphic_live
    var binding: BjyBaseFragmentGraphicLiveBinding? = null
    /**
     * Holds only the latest page request, because requestData disposes it before starting another,
     * so a still-pending older response is never delivered.
     */
    private var disposeOfRequestContentList: Disposable? = null
    var disposableOfConfigChange: Disposable? = null
    var disposableOfNewMessage: Disposable? = null
    var disposableOfDeleteMessage: Disposable? = null
    /**
     * The shared post list that every data path changes before calling updateDataModel. It is not
     * cleared in onDestroyView, so a re-created view renders the cached posts in init before the
     * fresh page-0 request returns.
     */
    private var lpDataModel: LPGraphicLiveDataModel? = null
    /**
     * Both toggles describe what is currently displayed, and the click handlers flip them only
     * after rendering the other mode.
     */
    private var isReverseOrder = true
    private var isLinear = true
    private var maxPage:Int = 0
    /**
     * Membership is by object identity, not equals, so a freshly fetched copy of a post is
     * stripped even if an earlier copy was.
     */
    private val strippedContents: MutableSet<LPGraphicLiveContentModel> = Collections.newSetFromMap(IdentityHashMap())
    /**
     * Parses createTime for every sort, and parse throws on a createTime that does not match this
     * pattern, which aborts the sort.
     */
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    /**
     * Host avatar shown on every linear row. init sets it to a bundled default, and it is replaced
     * when the host avatar bitmap loads.
     */
    lateinit var defaultDrawable:Drawable

    /**
     * Flattens the image URLs of all posts in list order. For example, posts with two images and
     * one image give three URLs, which the grid shows as one row of three cells.
     */
    private fun getImageUrls(list:List<LPGraphicLiveContentModel>):List<String>{
        val imageUrlsList = mutableListOf<String>()
        list.forEach {
            imageUrlsList.addAll(it.imageUrls)
        }

        return imageUrlsList
    }

    /**
     * Page 0 replaces the whole model. Any other page is appended to the current model and its
     * page number is stored, so the next pull requests one page lower.
     */
    private fun requestData(page:Int = 0){
        disposeOfRequestContentList?.dispose()
        disposeOfRequestContentList = routerViewModel.liveRoom.liveEEVM.requestGraphicLiveData(page).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    binding?.smartRefreshLayout?.finishLoadMore(true)
                    if (page == 0) {
                        maxPage = it.page
                        updateDataModel(it)
                    } else {
                        lpDataModel?.apply {
                            this.page = it.page
                            // The list may be null, so it is created before appending.
                            if (list == null){
                                list = ArrayList()
                            }
                            // Older posts are simply appended, because updateDataModel leads to a
                            // renderer that sorts by createTime.
                            list.addAll(it.list)
                            updateDataModel(this)
                        }
                    }
                },
                {
                    it.printStackTrace()
                    showToastMessage("加载失败")
                    binding?.smartRefreshLayout?.finishLoadMore(false)
                    // The load-more listener disabled pulling before this request, so a failed
                    // older page turns it back on. A failed page 0 leaves the flag as it was.
                    if (page != 0) binding?.smartRefreshLayout?.setEnableLoadMore(true)
                }
            )
    }

    /**
     * Loads the configured host avatar as a bitmap and, on success, replaces defaultDrawable
     * before re-rendering, so every linear row gets the new image.
     */
    private fun updateAvatarDrawable(){
        Glide.with(contextReference)
            .asBitmap()
            .load(routerViewModel.liveRoom.liveEEVM.graphicConfig.hostAvatarUrl)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // The refresh runs only when Glide passes a null error drawable. With a
                    // non-null one, the previous avatar stays and no re-render happens.
                    errorDrawable?:updateDataWhetherLoadSuccessful()
                }
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    defaultDrawable = BitmapDrawable(contextReference.resources,resource)
                    updateDataWhetherLoadSuccessful()
                }

                fun updateDataWhetherLoadSuccessful() {
                    // Re-renders only when the config status equals 1. With a null or empty list
                    // it fetches page 0 instead, and with no model yet it does nothing.
                    if (routerViewModel.liveRoom.liveEEVM.graphicConfig.status == 1) {

                        lpDataModel?.apply {
                            if (list.isNullOrEmpty()) requestData() else updateDataModel(this)
                        }

                    }
                }
            })
    }

    private fun updateDataModel(lpDataModel: LPGraphicLiveDataModel){
        this.lpDataModel = lpDataModel
        // Content is overwritten in place with its HTML stripped, once per content item.
        this.lpDataModel?.list?.forEach {
            // add returns false for an object already stripped, so re-renders after sorts, inserts
            // or deletes never run fromHtml on plain text again. For example, "<p>x &amp;lt;
            // y</p>" becomes "x &lt; y" on the first pass, and a second pass would turn it into "x
            // < y".
            if (strippedContents.add(it)) {
                val text = Html.fromHtml(it.content).toString()
                it.content = text
            }
        }
        // The current order decides which renderer runs, and each renderer sorts its own copy of
        // the list.
        if (isReverseOrder) {
            updateReverseOrderView(this.lpDataModel?.list)
        } else {
            updateOrderView(this.lpDataModel?.list)
        }
    }

    /**
     * Always builds a new three-column grid adapter. Callers use it when switching from the linear
     * mode or when no grid adapter exists yet.
     */
    private fun updateGridImageView(list: List<LPGraphicLiveContentModel>?) {
        binding?.run {
            placeIv.setImageDrawable(ContextCompat.getDrawable(contextReference, R.drawable.bjy_base_ic_nine_grid))
            placeTv.text = getString(R.string.bjy_base_graphic_live_grid_layout)

            // The lambda runs only for a non-null, non-empty list, which is why list!! inside it
            // does not throw.
            val hasNoData = list.isNullOrEmpty()
            updateViewHasDataOrNot(hasNoData){
                val urls = getImageUrls(list!!)
                graphicContentRecycler.adapter = GraphicLiveGridAdapter(contextReference,urls)
                graphicContentRecycler.layoutManager = GridLayoutManager(contextReference, 3)
            }
        }
    }

    /**
     * Builds a fresh linear adapter. The host name falls back to the publisher label resource when
     * the configured nickname is empty.
     */
    private fun updateLinearGraphicView(list: List<LPGraphicLiveContentModel>?) {
        binding?.run {
            placeIv.setImageDrawable(ContextCompat.getDrawable(contextReference, R.drawable.bjy_base_ic_linear_layout))
            placeTv.text = getString(R.string.bjy_base_graphic_live_linear_layout)

            val hasNoData = list.isNullOrEmpty()
            updateViewHasDataOrNot(hasNoData){
                graphicContentRecycler.adapter = GraphicLiveLinearAdapter(contextReference,if (TextUtils.isEmpty(routerViewModel.liveRoom.liveEEVM.graphicConfig.hostNickname)) getString(R.string.bjy_base_graphic_live_item_publisher) else routerViewModel.liveRoom.liveEEVM.graphicConfig.hostNickname ,defaultDrawable, list!!)
                graphicContentRecycler.layoutManager = LinearLayoutManager(contextReference)
            }
        }
    }

    /**
     * Sorts oldest first. It then refreshes the existing adapter in place if it already matches
     * isLinear, and otherwise builds one for that mode.
     */
    private fun updateOrderView(list: List<LPGraphicLiveContentModel>?) {
        binding?.run {
            sequenceIv.setImageDrawable(ContextCompat.getDrawable(contextReference, R.drawable.bjy_base_ic_order))
            sequenceTv.text = getString(R.string.bjy_base_graphic_live_order)

            val hasNoData = list.isNullOrEmpty()
            updateViewHasDataOrNot(hasNoData){
                // Sorts ascending by parsed time, so a post created one minute after another comes
                // after it. sortedWith returns a new list and leaves lpDataModel.list in insertion
                // order.
                val newList = list!!.sortedWith { content1, content2 -> simpleDateFormat.parse(content1.createTime)!!.time.compareTo(simpleDateFormat.parse(content2.createTime)!!.time) }
                if (isLinear) {
                    // A null adapter or the other adapter type falls through to building a new
                    // one, so this cast is reached only when the adapter is not a grid adapter.
                    if (graphicContentRecycler.adapter != null && graphicContentRecycler.adapter !is GraphicLiveGridAdapter) {
                        (graphicContentRecycler.adapter as GraphicLiveLinearAdapter).setContentModels(newList,if (TextUtils.isEmpty(routerViewModel.liveRoom.liveEEVM.graphicConfig.hostNickname)) getString(R.string.bjy_base_graphic_live_item_publisher) else routerViewModel.liveRoom.liveEEVM.graphicConfig.hostNickname,defaultDrawable)
                    } else {
                        updateLinearGraphicView(newList)
                    }
                } else {
                    if (graphicContentRecycler.adapter != null && graphicContentRecycler.adapter !is GraphicLiveLinearAdapter) {
                        val urls = getImageUrls(newList)
                        (graphicContentRecycler.adapter as GraphicLiveGridAdapter).setUrls(urls)
                    } else {
                        updateGridImageView(newList)
                    }
                }
            }
        }
    }

    /**
     * Same flow as updateOrderView with the comparator arguments swapped, so the newest posts come
     * first.
     */
    private fun updateReverseOrderView(list: List<LPGraphicLiveContentModel>?) {
        binding?.run {
            sequenceIv.setImageDrawable(ContextCompat.getDrawable(contextReference, R.drawable.bjy_base_ic_reverse_order))
            sequenceTv.text = getString(R.string.bjy_base_graphic_live_reverse_order)
            val hasNoData = list.isNullOrEmpty()
            updateViewHasDataOrNot(hasNoData){
                // Comparing content2 to content1 reverses the order. Posts with equal timestamps
                // keep their list order because the sort is stable.
                val newList =list!!.sortedWith { content1, content2 -> simpleDateFormat.parse(content2.createTime)!!.time.compareTo(simpleDateFormat.parse(content1.createTime)!!.time) }
                if (isLinear) {
                    if (graphicContentRecycler.adapter != null && graphicContentRecycler.adapter !is GraphicLiveGridAdapter) {
                        (graphicContentRecycler.adapter as GraphicLiveLinearAdapter).setContentModels(newList,if (TextUtils.isEmpty(routerViewModel.liveRoom.liveEEVM.graphicConfig.hostNickname)) getString(R.string.bjy_base_graphic_live_item_publisher) else routerViewModel.liveRoom.liveEEVM.graphicConfig.hostNickname,defaultDrawable)
                    } else {
                        updateLinearGraphicView(newList)
                    }
                } else {
                    if (graphicContentRecycler.adapter != null && graphicContentRecycler.adapter !is GraphicLiveLinearAdapter) {
                        val urls = getImageUrls(newList)
                        (graphicContentRecycler.adapter as GraphicLiveGridAdapter).setUrls(urls)
                    } else {
                        updateGridImageView(newList)
                    }
                }
            }
        }
    }

    /**
     * A true first argument means there is nothing to show: the list is hidden, the empty-state
     * views appear and pull-up is disabled. Otherwise action builds or refreshes the adapter
     * before pull-up is re-enabled, which also undoes the disable set by the load-more listener.
     */
    private fun updateViewHasDataOrNot(hasData: Boolean, action: () -> Unit = { }) {
        binding?.run {
            if (hasData) {
                graphicContentRecycler.visibility = View.GONE
                graphicNoContentIv.visibility = View.VISIBLE
                graphicNoContentTv.visibility = View.VISIBLE
                smartRefreshLayout.setEnableLoadMore(false)
            } else {
                graphicContentRecycler.visibility = View.VISIBLE
                graphicNoContentIv.visibility = View.GONE
                graphicNoContentTv.visibility = View.GONE
                action()
                smartRefreshLayout.setEnableLoadMore(true)
            }
        }

    }

    override fun init(view: View) {
        binding = BjyBaseFragmentGraphicLiveBinding.bind(view)
        // Must be set before any render below, because the linear adapter reads this lateinit
        // field.
        defaultDrawable = ContextCompat.getDrawable(contextReference,R.drawable.bjy_base_ic_live_default_avatar)!!
        updateAvatarDrawable()
        binding?.run {



            // Renders the opposite order first and flips the flag afterwards. The renderers read
            // only isLinear, so the flag matters for later calls, such as updateDataModel and the
            // layout toggle.
            sequenceIv.setOnClickListener {
                if (isReverseOrder) {
                    updateOrderView(lpDataModel?.list)
                } else {
                    updateReverseOrderView(lpDataModel?.list)
                }
                isReverseOrder = !isReverseOrder
            }

            // Sorts by the current order here because the layout builders do not sort. It then
            // builds the other layout and flips isLinear.
            placeIv.setOnClickListener {
                var list:List<LPGraphicLiveContentModel>? = null
                if (isReverseOrder) {
                    list = lpDataModel?.list?.sortedWith { content1, content2 -> simpleDateFormat.parse(content2.createTime)!!.time.compareTo(simpleDateFormat.parse(content1.createTime)!!.time) }
                } else {
                    list = lpDataModel?.list?.sortedWith { content1, content2 -> simpleDateFormat.parse(content1.createTime)!!.time.compareTo(simpleDateFormat.parse(content2.createTime)!!.time) }
                }
                if (isLinear) {
                    updateGridImageView(list)
                } else {
                    updateLinearGraphicView(list)
                }
                isLinear = !isLinear
            }
            // Initial render from whatever model is cached. With no model, the empty state is
            // shown.
            if (isReverseOrder) {
                updateReverseOrderView(lpDataModel?.list)
            } else {
                updateOrderView(lpDataModel?.list)
            }

            // Defers the first page-0 fetch to a later main-thread turn through the view's message
            // queue.
            graphicContentRecycler.post {
                requestData()
            }

            smartRefreshLayout.setEnableRefresh(false)
            // Pulling loads the page before the current one
            smartRefreshLayout.setOnLoadMoreListener {
                // Pulling does nothing when no model exists yet.
                lpDataModel?.apply {
                    // Page 1 is treated as the oldest page. For example, from page 3 the pulls
                    // request 2 and then 1, and after that a toast is shown instead.
                    if (page==1) {
                        showToastMessage("无法加载更多")
                        smartRefreshLayout.finishLoadMore(false)
                    }else{
                        requestData(page - 1)
                    }
                    // Disables pulling until a response arrives, after which
                    // updateViewHasDataOrNot or the error handler turns it back on. After the page
                    // 1 toast it stays off until the next re-render with data.
                    smartRefreshLayout.setEnableLoadMore(false)
                }

            }
        }
    }

    override fun observeActions() {
        super.observeActions()
        disposableOfConfigChange = routerViewModel.liveRoom.liveEEVM.observableOfGraphicLiveConfigChange
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Stores the pushed config on the room info, then reloads the avatar, which
                    // can also re-render the posts.
                    routerViewModel.liveRoom.roomInfo.graphicLiveConfig = it
                    updateAvatarDrawable()
                },
                { e ->
                    e.printStackTrace()
                })

        disposableOfNewMessage = routerViewModel.liveRoom.liveEEVM.observableOfGraphicLiveNewMessage.observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // A push that arrives before any page has loaded starts a model at page 1, so
                    // pulling on it shows the toast instead of requesting.
                    if (lpDataModel == null) {
                        lpDataModel = LPGraphicLiveDataModel()
                        lpDataModel?.page = 1
                    }

                    lpDataModel?.apply {
                        if (list == null) {
                            list = ArrayList()
                        }
                        // Inserted at the front, although the renderers re-sort it by createTime.
                        list.add(0, it)
                        updateDataModel(this)
                    }

                },
                { e ->
                    e.printStackTrace()
                })

        disposableOfDeleteMessage = routerViewModel.liveRoom.liveEEVM.observableOfGraphicLiveDeleteMessage.observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { deleteMessage ->
                    lpDataModel?.apply {
                        list?.let {
                            // An empty list skips the re-render entirely.
                            if (it.isEmpty()) return@apply

                            // Removes the first post with a matching graphicId. Breaking right
                            // after remove stops the loop before the iterator advances over the
                            // changed list. No match leaves the list unchanged but still
                            // re-renders.
                            for (content in it) {
                                if (content.graphicId == deleteMessage.graphicId) {
                                    it.remove(content)
                                    break
                                }
                            }
                        }
                        updateDataModel(this)
                   }

                },
                {
                    it.printStackTrace()
                })
    }

    /**
     * Disposes every subscription and resets the toggles, so a re-created view starts linear and
     * newest first. lpDataModel and the stripped set are kept. Clearing binding turns later render
     * calls into no-ops.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        LPRxUtils.dispose(disposeOfRequestContentList)
        LPRxUtils.dispose(disposableOfConfigChange)
        LPRxUtils.dispose(disposableOfNewMessage)
        LPRxUtils.dispose(disposableOfDeleteMessage)
        isLinear = true
        isReverseOrder = true
        maxPage = 0
        binding = null
    }

    /**
     * Grid of single image cells built from the flattened URL list, with one cell per URL.
     */
    inner class GraphicLiveGridAdapter(private val context: Context, private var list:List<String>): RecyclerView.Adapter<GraphicLiveGridAdapter.GridViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): GridViewHolder {

            val view = LayoutInflater.from(context).inflate(R.layout.bjy_base_item_grid_graphic_content, parent, false)
            val binding = BjyBaseItemGridGraphicContentBinding.bind(view)
            return GridViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Replaces the URL list and redraws all cells.
         */
        fun setUrls( urls:List<String>){
            list = urls
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
            // Opens the viewer on the full URL list at the tapped index, so paging in the viewer
            // crosses post boundaries.
            holder.itemView.setOnClickListener {
                showDialogFragment(PictureWatcherFragment(list, position,false))
            }
            Glide.with(context).load(list[position]).into(holder.binding.itemGraphicIv)
        }

        inner class GridViewHolder(val binding: BjyBaseItemGridGraphicContentBinding):
            RecyclerView.ViewHolder(binding.root)
    }

    /**
     * One row per post, showing the shared host name and avatar, the post time and its stripped
     * text, plus its thumbnails in a flexbox.
     */
    inner class GraphicLiveLinearAdapter(private val context: Context, private var hostNickname:String, private var hostAvatar:Drawable,  private var list:List<LPGraphicLiveContentModel>): RecyclerView.Adapter<GraphicLiveLinearAdapter.GraphicViewHolder>() {
        private val placeHolderDrawable = ContextCompat.getDrawable(context, R.drawable.common_crop_image_placeholder)
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): GraphicViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.bjy_base_item_linear_graphic_content,parent,false)
            val binding = BjyBaseItemLinearGraphicContentBinding.bind(view)
           return GraphicViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Updates posts, name and avatar together, then redraws every row.
         */
        fun setContentModels(models: List<LPGraphicLiveContentModel>, name:String, avatar:Drawable){
            this.list = models
            this.hostNickname = name
            this.hostAvatar = avatar
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: GraphicViewHolder, position: Int) {
            val graphicLiveContentModel = list[position]
            holder.binding.itemPublisherAvatar.setImageDrawable(hostAvatar)
            holder.binding.itemPublisherName.text = hostNickname
            holder.binding.itemPublishTime.text = graphicLiveContentModel.createTime
            holder.binding.itemPublishContent.text = graphicLiveContentModel.content

            // Rows are recycled, so old thumbnails are cleared before this post's images are
            // added.
            holder.binding.flexboxLayout.removeAllViews()
            graphicLiveContentModel.imageUrls?.let {
                // Because let is inline, this return leaves onBindViewHolder itself, so a post
                // with no images keeps an empty flexbox.
                if (it.isEmpty()) return

                val length = graphicLiveContentModel.imageUrls.size
                for (i in 0 until length) {
                    val imageView =
                        LayoutInflater.from(context).inflate(
                            R.layout.bjy_base_item_grid_graphic_content,
                            null
                        ) as ImageFilterView
                    // The same placeholder drawable covers both the loading and the failed state.
                    val requestOption = RequestOptions().placeholder(placeHolderDrawable).error(placeHolderDrawable)
                    Glide.with(context).load(graphicLiveContentModel.imageUrls[i]).apply(requestOption).into(imageView)
                    imageView.setOnClickListener {
                        // The viewer receives only this post's images, starting at index i.
                        showDialogFragment(PictureWatcherFragment(graphicLiveContentModel.imageUrls,i,false))

                    }
                    val side = context.resources.getDimension(R.dimen.bjy_base_graphic_pic_side).toInt()
                    val item = FlexboxLayout.LayoutParams(side,side)
                    // Groups thumbnails three per order value: indices 0 to 2 get 1, 3 to 5 get 2,
                    // and 6 to 8 get 3. Items with equal order keep their insertion order.
                    item.order = i /3 + 1
                    holder.binding.flexboxLayout.addView(imageView, item)
                }
            }
        }

        inner class GraphicViewHolder(val binding: BjyBaseItemLinearGraphicContentBinding): RecyclerView.ViewHolder(binding.root)
    }
}
