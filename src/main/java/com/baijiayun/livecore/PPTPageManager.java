/*
 * Wraps a PPTView with a ShapeViewPager and a WhiteboardPagerAdapter, both created in
 * setupViewPager, and passes paging, drawing, zoom and listener settings on to them. It keeps its
 * own copy of the document list and a zero-based currentPage index. Both the pager's page-change
 * callbacks and the explicit page methods update that index. Many methods use adapter, viewPager
 * or docList without a null check, so setupViewPager and setDocList must run before paging,
 * erasing or drawing calls. After release every reference is null.
 */
package com.baijiayun.livecore;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMotionEvent;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.whiteboard.LaserShapeLayer;
import com.baijiayun.livecore.ppt.whiteboard.Whiteboard;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理 PPT 页码 item 添加的内容
 */
public class PPTPageManager {
    public PPTView pptView;
    public WhiteboardPagerAdapter adapter;
    public ShapeViewPager viewPager;
    /**
     * Starts as full screen; setShowWay compares against this to skip adapter updates when the way
     * has not changed.
     */
    public LPConstants.LPPPTShowWay showWay = LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN;
    /**
     * Private copy made in setDocList. The page methods index it directly, so it must be set
     * before they run.
     */
    public List<LPDocListViewModel.DocModel> docList;
    /**
     * The pager receives this value, as its pageCount, only through setOffscreenPageLimit;
     * setupViewPager does not apply it.
     */
    public int offscreenPageLimit = Integer.MAX_VALUE;
    /**
     * Zero-based index into docList of the page in use, updated by swipes, showPage and goToPage.
     */
    public int currentPage;

    public PPTPageManager(PPTView pptView) {
        this.pptView = pptView;
    }

    /**
     * Needs setupViewPager to have run, because adapter is used without a null check.
     */
    public void refreshPage(int page) {
        adapter.setPaintColor(page);
    }

    public void updatePageState(int state) {
        if (adapter != null) {
            adapter.setPaintTextSize(state);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public LPConstants.LPPPTShowWay getShowWay() {
        return showWay;
    }

    public int getPageCount() {
        return docList == null ? 0 : docList.size();
    }

    public View getView() {
        return viewPager;
    }

    /**
     * Moves forward only while a later entry exists: with 5 docs and currentPage 4 nothing
     * happens. docList must already be set.
     */
    public void nextPage() {
        if (currentPage + 1 < docList.size()) {
            showPage(currentPage + 1);
        }
    }

    public void previousPage() {
        if (currentPage - 1 >= 0) {
            showPage(currentPage - 1);
        }
    }

    /**
     * Must run before any method that uses adapter or viewPager unchecked. The listener keeps
     * currentPage and the pager's currentItem in step with user swipes and reports each selected
     * page to pptView.
     */
    public void setupViewPager() {
        viewPager = new ShapeViewPager(pptView.getContext());
        adapter = new WhiteboardPagerAdapter(pptView);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pptView.onPageScrolled();
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                pptView.onPageSelected(currentPage, "");
                viewPager.currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                viewPager.touchSlop = state;
            }
        });
    }

    public void resumeAdapter() {
        if (adapter != null) {
            adapter.invalidateCurrentPage();
        }
    }

    /**
     * Reads the current edit mode and shape type back from pptView and applies them again;
     * setEditMode also needs viewPager to exist.
     */
    public void refreshEditMode() {
        if (adapter != null) {
            setEditMode(pptView.getPPTEditMode());
            adapter.setShapeType(pptView.getPptShapeType());
        }
    }

    public void notifyDataChanged() {
        adapter.refresh();
    }

    /**
     * Listeners are removed before the pager is dropped. Pending Glide callbacks from showPage
     * check viewPager for null, so they do nothing once this has run.
     */
    public void release() {
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
            viewPager.removeAllViews();
        }
        viewPager = null;
        pptView = null;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    public void onScaleChanged(float scale) {
        adapter.setShapeStrokeWidth(scale);
    }

    /**
     * Gives adapter.eraseShape the current doc's id and a page key: docId "0" selects pageId, any
     * other docId selects index. For example, docId "0" with pageId 7 passes 7. The call is
     * skipped when currentPage is past the end of the list or the entry is null.
     */
    public void loadCurrentDoc() {
        if ((currentPage < docList.size()) && docList.get(currentPage) != null) {
            adapter.eraseShape(docList.get(currentPage).docId, "0".equals(docList.get(currentPage).docId)
                    ? docList.get(currentPage).pageId : docList.get(currentPage).index);
        }
    }

    /**
     * Preloads the target page's bitmap through the adapter and switches the pager only when Glide
     * reports success or failure, without smooth scrolling. With 5 docs and currentPage 0,
     * showPage(3) sets currentPage and currentItem to 3 at once and jumps when the load ends,
     * while showPage(7) changes nothing.
     */
    public void showPage(final int position) {

        // On the first page, a target within the list is stored in currentPage and on the pager
        // right away.
        if (currentPage == 0 && position < docList.size()) {
            currentPage = position;
            if (viewPager != null) {
                viewPager.currentItem = position;
            }
        }

        if (position >= docList.size()) {
            return;
        }

        // Without a pager there is nothing to preload into, but currentPage is still updated
        // below.
        if (viewPager != null) {

            AliYunLogHelper.getInstance().addVerboseLog("静态课件翻页 " + position);
            LPLogger.d("Glide updatePage", "开始预加载 " + position);
            // Both callbacks return false, so Glide goes on handling the result normally. Each
            // checks viewPager again because release may have nulled it before the load finished.
            adapter.preload2(position, new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    if (viewPager != null) {
                        LPLogger.d("Glide updatePage", "预加载失败，viewpager 开始跳转");
                        viewPager.setCurrentItem(position, false);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    if (viewPager != null) {
                        LPLogger.d("Glide updatePage", "预加载成功，viewpager 开始跳转");
                        viewPager.setCurrentItem(position, false);
                    } else {
                        AliYunLogHelper.getInstance().addErrorLog("静态课件预加载出错 viewPager==null");
                    }

                    return false;
                }
            });
        }
        // Set before the preload completes, so getCurrentPage already reports the target while the
        // pager may still show the old page.
        currentPage = position;
    }

    public void setPagingEnabled(boolean enabled) {
        if (viewPager == null) {
            return;
        }
        viewPager.swipeDisabled = enabled;
    }

    public void setDrawingEnabled(boolean enabled) {
        if (adapter != null) {
            adapter.setPreviewDoc(enabled);
        }
    }

    public void setLocked(boolean isLocked) {
        if (adapter != null) {
            adapter.setFlipEnabled(isLocked);
        }
    }

    /**
     * The pager's flag is null-checked but the adapter is not, so setupViewPager must have run.
     */
    public void setInteractionEnabled(boolean enabled) {
        if (viewPager != null) {
            viewPager.swipeEnabled = enabled;
        }
        adapter.setPPTAuth(enabled);
    }

    public void setPreloadEnabled(boolean enabled) {
        adapter.setZoomable(enabled);
    }

    /**
     * Called before setupViewPager, the value is kept only in the field.
     */
    public void setOffscreenPageLimit(int offscreenPageLimit) {
        this.offscreenPageLimit = offscreenPageLimit;
        if (viewPager != null) {
            viewPager.pageCount = offscreenPageLimit;
        }
    }

    public void resetAdapter() {
        if (adapter != null) {
            adapter.forceTouchEnd();
        }
    }

    /**
     * Builds a delete request using the same page-key rule as loadCurrentDoc and hands it to the
     * adapter's shape view model. Skipped when currentPage is out of range or the entry is null.
     */
    public void eraseAllShapes() {
        if ((currentPage < docList.size()) && docList.get(currentPage) != null) {
            LPResRoomShapeDelModel model = new LPResRoomShapeDelModel();
            model.docId = docList.get(currentPage).docId;
            if ("0".equals(docList.get(currentPage).docId)) {
                model.page = docList.get(currentPage).pageId;
            } else {
                model.page = docList.get(currentPage).index;
            }

            adapter.getShapeVM().eraseAllShape(model);
        }
    }

    public void updateDocument(String host, String picUrl) {
        if (adapter != null) {
            adapter.sendDrawText(host, picUrl);
        }
    }

    /**
     * The copy means later changes to the caller's list reach neither this manager nor the
     * adapter, which is given the copy. A null argument throws from the ArrayList constructor.
     */
    public void setDocList(List<LPDocListViewModel.DocModel> docList) {
        this.docList = new ArrayList<>(docList);
        if (null != adapter) {
            adapter.setDocList(this.docList);
        }
    }

    /**
     * adapter is checked but viewPager is not, so the pager must exist whenever the adapter does.
     */
    public void setEditEnabled(boolean flag) {
        if (adapter != null) {
            adapter.setTouchEnabled(flag);
            adapter.applyPPTEditMode();
            viewPager.setShapeTouchEnable(flag);
        }
    }

    public void setZoom(float zoom) {
        adapter.setCustomShapeStrokeWidth(zoom);
    }

    /**
     * Unlike showPage, switches the pager right away with the default smooth scroll and no
     * preload. Shapes are requested only when the target differs from currentPage, which is
     * compared before it is overwritten.
     */
    public void goToPage(int newPage) {
        if (newPage >= docList.size()) {
            return;
        }
        if (null != viewPager) {
            viewPager.setCurrentItem(newPage);
        }
        if (newPage != currentPage) {
            adapter.requestPageShapes(newPage);
        }
        currentPage = newPage;
    }

    /**
     * Returns early when the way is unchanged, so the adapter is told only about real changes; the
     * adapter must exist.
     */
    public void setShowWay(LPConstants.LPPPTShowWay showWay) {
        if (showWay == this.showWay) {
            return;
        }
        this.showWay = showWay;
        adapter.setShowWay(showWay);
    }

    public void setDoubleTapScaleEnabled(boolean enable) {
        if (adapter != null) {
            adapter.setDoubleTapScaleEnabled(enable);
        }
    }

    public void setViewTapListener(OnViewTapListener tapListener) {
        if (adapter != null) {
            adapter.setViewTapListener(tapListener);
        }
    }

    public void setDoubleTapListener(OnDoubleTapListener doubleTapListener) {
        if (adapter != null) {
            adapter.setDoubleTapListener(doubleTapListener);
        }
    }

    public void setShapeType(LPConstants.ShapeType pptShapeType) {
        if (adapter != null) {
            adapter.setShapeType(pptShapeType);
        }
    }

    /**
     * Normal and PPTTouchMode turn shape touch off on the pager, and every other mode turns it on.
     * Both viewPager and adapter must exist.
     */
    public void setEditMode(LPConstants.PPTEditMode editMode) {
        if (editMode == LPConstants.PPTEditMode.Normal
                || editMode == LPConstants.PPTEditMode.PPTTouchMode) {
            viewPager.setShapeTouchEnable(false);
        } else {
            viewPager.setShapeTouchEnable(true);
        }
        adapter.setEditMode(editMode);
    }

    public void setShapeData(String host, List<String> urls) {
        if (adapter != null) {
            adapter.setPicHost(host);
            adapter.setPicHosts(urls);
        }
    }

    /**
     * Fills positionInfo with the on-screen size and offset of the current page's image, finding
     * the view whose tag equals currentPage. Size is multiplied by the matrix scale, and the
     * offsets are the matrix translation cut to int. Example: width 800, MSCALE_X 1.5 and MTRANS_X
     * 40.7 give width 1200 and offsetWidth 40. Nothing changes when the pager, the info or the
     * tagged view is missing.
     */
    public void updateLaserPosition(LaserShapeLayer.PositionInfo positionInfo) {
        if (viewPager == null || positionInfo == null) {
            return;
        }

        WhiteboardView currentView = (WhiteboardView) viewPager.findViewWithTag(currentPage);
        if (currentView == null) {
            return;
        }

        positionInfo.width = currentView.getCurrentWidth();
        positionInfo.height = currentView.getCurrentHeight();
        Matrix matrix = currentView.getImageMatrix();
        // Matrix.getValues fills nine entries, so ten leaves enough room.
        float[] values = new float[10];
        matrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];

        positionInfo.width *= scaleX;
        positionInfo.height *= scaleY;

        positionInfo.offsetWidth = (int) values[Matrix.MTRANS_X];
        positionInfo.offsetHeight = (int) values[Matrix.MTRANS_Y];
    }

    public void setShapeSelectedListener(Whiteboard.OnShapeSelectedListener listener) {
        if (adapter != null) {
            adapter.setShapeSelectedListener(listener);
        }
    }

    /**
     * Routes the event to the page at currentPage; the adapter must exist.
     */
    public void dispatchMotionEvent(LPMotionEvent motionEvent) {
        adapter.onMotionEvent(currentPage, motionEvent);
    }
}
