/*
 * Shows a list of picture URLs full screen in a pager, loading each page's picture with Glide as
 * the pager creates that page. The pictures, the starting position and the page-count switch are
 * stored in the fragment arguments and read back in init, which builds the adapter, the page
 * counter and the starting page.
 */
package com.baijiayun.liveuibase.widgets

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BaseDialogFragment
import com.bumptech.glide.Glide

/**
 * The pictures full screen, one a page, opened at position; with isShowPage the page count shows.
 * A tap on a picture closes it.
 */
class PictureWatcherFragment() : BaseDialogFragment() {

    // The values go in the arguments, so the viewer the system restores shows the same pictures.
    constructor(pictureUrls: List<String>, position: Int, isShowPage: Boolean) : this() {
        arguments = Bundle().apply {
            // The bundle stores string lists only as ArrayList, so any other list is copied first.
            putStringArrayList("pictureUrls", ArrayList(pictureUrls))
            putInt("position", position)
            putBoolean("isShowPage", isShowPage)
        }
    }

    override fun getLayoutId() = R.layout.bjy_base_layout_picture_watcher

    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {
        // Both !! throw if the fragment was made with the empty constructor and given no
        // arguments.
        val pictureUrls: List<String> = arguments!!.getStringArrayList("pictureUrls")!!
        val position = arguments.getInt("position")
        val isShowPage = arguments.getBoolean("isShowPage")
        val pageTv = contentView.findViewById<TextView>(R.id.bjy_base_picture_watcher_page_tv)
        val viewPager = contentView.findViewById<ViewPager>(R.id.bjy_base_picture_watcher_pager)
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = pictureUrls.size

            // Each page's key object is its own ImageView, so identity is enough to match them.
            override fun isViewFromObject(view: View, `object`: Any) = view === `object`

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                // This position is the page being built, which shadows the opening position read
                // above.
                Glide.with(container.context).load(pictureUrls[position]).into(imageView)
                // dismissAllowingStateLoss still closes the viewer after the host's state has been
                // saved.
                imageView.setOnClickListener { dismissAllowingStateLoss() }
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }
        pageTv.visibility = if (isShowPage) View.VISIBLE else View.GONE
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The counter is 1-based: page index 2 of 5 pictures reads "3/5".
                pageTv.text = "${position + 1}/${pictureUrls.size}"
            }
        })
        // Set here because the listener fires only when the page changes, and opening at page 0
        // changes nothing.
        pageTv.text = "${position + 1}/${pictureUrls.size}"
        viewPager.currentItem = position
    }

    /**
     * The dialog window fills the screen in both directions.
     */
    override fun setWindowParams(params: WindowManager.LayoutParams) {
        super.setWindowParams(params)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
    }
}
