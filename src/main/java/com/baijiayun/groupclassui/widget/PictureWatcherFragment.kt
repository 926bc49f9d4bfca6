/*
 * Shows a list of image URLs as a full-screen, swipeable dialog that opens at a chosen index. The
 * secondary constructor stores the inputs in the arguments bundle, and getters read them back on
 * every access. initView fills the root background from the cached drawable or from a whiteboard
 * image fetched with Glide. It then attaches the pager adapter and, if enabled, the page counter
 * and close button. The adapter inflates one page per URL, loads a screen-sized image into it, and
 * uses a ViewHolder as the page key.
 */
package com.baijiayun.groupclassui.widget

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.baijiahulian.common.utils.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.base.BaseDialogFragment
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil
import com.baijiayun.liveuibase.widgets.common.FullWidthImageView

import java.lang.ref.WeakReference

class PictureWatcherFragment() : BaseDialogFragment() {

    // The values go in the arguments, so the viewer the system restores shows the same pictures.
    constructor(pictureUrls: List<String>, position: Int, isShowPage: Boolean, whiteboardUrl: String? = null) : this() {
        arguments = Bundle().apply {
            putStringArrayList("pictureUrls", ArrayList(pictureUrls))
            putInt("position", position)
            putBoolean("isShowPage", isShowPage)
            putString("whiteboardUrl", whiteboardUrl)
        }
    }

    /**
     * When the fragment is built only with the no-argument constructor, requireArguments throws;
     * if the list is missing, the !! check fails.
     */
    private val pictureUrls: List<String> get() = requireArguments().getStringArrayList("pictureUrls")!!
    private val position get() = requireArguments().getInt("position")
    private val isShowPage get() = requireArguments().getBoolean("isShowPage")
    private val whiteboardUrl get() = requireArguments().getString("whiteboardUrl")

    /**
     * Holds the decoded whiteboard image once it loads. A caller may set it before showing the
     * dialog, and initView then uses it without a network load.
     */
    var defaultBackground: Drawable? = null
    private var viewPager: ViewPager? = null

    /**
     * The root view is held weakly, so a load that finishes later does not keep the view alive.
     * The bitmap is also kept in defaultBackground for later initView calls.
     */
    private fun updateWhiteboardBg(weakReference: WeakReference<View>) {
        Glide.with(this)
                .asBitmap().load(whiteboardUrl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // The URL is shown as a toast only when Glide passes no error drawable.
                        if (errorDrawable == null) {
                            showToast(whiteboardUrl)
                        }
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        defaultBackground = BitmapDrawable(requireContext().resources, resource)
                        weakReference.get()?.let {
                            it.background = defaultBackground
                        }
                    }
                })
    }

    override fun getLayout() = R.layout.bjy_group_layout_picture_watcher

    override fun initView(view: View?) {
        view?.let { rootView ->

            if (defaultBackground == null) {
                if (!whiteboardUrl.isNullOrEmpty()) {
                    updateWhiteboardBg(WeakReference(rootView))
                }
            } else {
                rootView.background = defaultBackground
            }

            // 设置当前页码
            val tvPage = rootView.findViewById<TextView>(R.id.tv_page)
            val iv_close = rootView.findViewById<ImageView>(R.id.iv_close)
            viewPager = rootView.findViewById(R.id.picture_view_page)
            viewPager?.adapter = PicturePagerAdapter(pictureUrls)
            // The counter is 1-based: opening at position 2 of 5 pictures shows 3/5, and every
            // page change rewrites it.
            if (isShowPage) {
                iv_close.visibility = View.VISIBLE
                iv_close.setOnClickListener {
                    dismissAllowingStateLoss()
                }
                tvPage.visibility = View.VISIBLE
                tvPage.text = "${position + 1}/${pictureUrls.size}"
                viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        tvPage.text = "${position + 1}/${pictureUrls.size}"
                    }
                })
            } else {
                tvPage.visibility = View.GONE
                iv_close.visibility = View.GONE
            }
            // This is set after the adapter is attached, so the pager starts on the requested
            // picture.
            viewPager?.currentItem = position
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.BJYGroupDialogStyle)
        // Back presses and outside taps do not close the dialog. Only the close button or a tap on
        // a picture dismisses it.
        isCancelable = false
    }

    override fun onDestroy() {
        // Removes the page listener that captured tvPage.
        viewPager?.clearOnPageChangeListeners()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Clearing the window background leaves only the root view's background and the dim behind
        // the window.
        dialog?.window?.setBackgroundDrawable(null)
    }

    override fun setWindowParams(params: WindowManager.LayoutParams?) {
        params?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            dimAmount = 0.85f
            windowAnimations = R.style.BJYViewBigPicAnim
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Serves as the page key object; isViewFromObject matches a page by comparing this rootView.
     */
    class ViewHolder(val rootView: View) {
        val photoView = rootView.findViewById<FullWidthImageView>(R.id.item_photo_view)
    }

    inner class PicturePagerAdapter(private val urls: List<String>) : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == (`object` as ViewHolder).rootView
        }

        override fun getCount(): Int {
            return urls.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val viewHolder = `object` as ViewHolder
            // Cancels any pending load before the page is removed, so an image never lands in a
            // detached view.
            Glide.with(requireContext()).clear(viewHolder.photoView)
            container.removeView(viewHolder.rootView)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val context = requireContext()
            val view = LayoutInflater.from(context).inflate(R.layout.bjy_group_item_picture_watcher, container, false)
            val viewHolder = ViewHolder(view)
            // Loads the URL as rewritten by AliCloudImageUtil.getScaledUrl with mode m_mfit and
            // the screen's pixel width and height.
            Glide.with(context)
                    .load(AliCloudImageUtil.getScaledUrl(urls[position], "m_mfit", DisplayUtils.getScreenWidthPixels(context), DisplayUtils.getScreenHeightPixels(context)))
                    .into(viewHolder.photoView)
            viewHolder.photoView.setOnClickListener {
                // Dismisses only while the fragment still has a fragment manager.
                if (null != fragmentManager) {
                    dismissAllowingStateLoss()
                }
            }
            // The page must be added to the container before the holder is returned, or the pager
            // has nothing to show for this key.
            container.addView(viewHolder.rootView)
            return viewHolder
        }
    }

}
