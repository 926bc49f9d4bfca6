/*
 * Attached to each page view when scaled page URLs are in use, it reacts to the page's first zoom.
 * It builds a URL for the page scaled to fit inside the adapter's max bitmap size in both
 * directions. It registers a LargePicTarget carrying the gesture's focus point on the view, then
 * loads the image into it with Glide. The view's isLoadLargePic flag makes every later scale
 * change on that view return at once.
 */
package com.baijiayun.livecore;

import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.baijiayun.livecore.ppt.photoview.OnScaleChangedListener;
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;

/**
 * Loads a larger version of the page image the first time the page is zoomed.
 */
public class PageScaleListener implements OnScaleChangedListener {

    public final WhiteboardView view;
    public final int position;
    public final String pageUrl;
    public final ViewGroup container;

    public final WhiteboardPagerAdapter adapter;

    public PageScaleListener(WhiteboardPagerAdapter adapter,
                      final WhiteboardView view,
                      final int position,
                      String pageUrl,
                      ViewGroup container) {
        this.adapter = adapter;
        this.view = view;
        this.position = position;
        this.pageUrl = pageUrl;
        this.container = container;
    }

    @Override
    public void onScaleChange(float scaleFactor, float focusX, float focusY) {
        // The flag is set at the end even when the context check skips the load, so each view gets
        // one attempt.
        if (view.isLoadLargePic) return;
        // Uses the document's raw url, not pageUrl, with the "m_lfit" mode and maxBitmapSize as
        // both width and height bounds.
        String bigPicUrl = AliCloudImageUtil.getScaledUrl(adapter.docList.get(position).url,
                "m_lfit", WhiteboardPagerAdapter.getMaxBitmapSize(), WhiteboardPagerAdapter.getMaxBitmapSize());
        LargePicTarget target = new LargePicTarget(this,focusX, focusY);
        // Registered on the view before the load starts.
        view.setTarget(target);
        if (adapter.isContextAlive(adapter.context)) {
            Glide.with(adapter.context)
                    .asBitmap()
                    .load(adapter.buildBackupUrl(bigPicUrl, view.backupPicHostIndex))
                    .listener(adapter.glideListener)
                    .into(target);
        }
        view.isLoadLargePic = true;
    }
}
