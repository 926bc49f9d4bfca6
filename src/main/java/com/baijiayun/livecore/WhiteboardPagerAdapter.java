/*
 * A ViewPager adapter that builds one WhiteboardView per DocModel in docList. It loads each page
 * image through Glide, registers the view with the ShapeDispatcher, and asks ShapeVM for the
 * page's shapes when the bitmap arrives. Most setters store the value, so views created later pick
 * it up, and also pass it to the dispatcher for views that already exist. Image URLs go through
 * replaceHost, which swaps picHost for the entry of picHosts chosen by the view's
 * backupPicHostIndex. A failed load moves that index forward and retries. Once release sets
 * destroyed, setDocList does nothing and the shared Glide listener stops the retry chain.
 */
package com.baijiayun.livecore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMotionEvent;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil;
import com.baijiayun.livecore.ppt.whiteboard.ShapeDispatcher;
import com.baijiayun.livecore.ppt.whiteboard.Whiteboard;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.utils.LPBJUrl;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WhiteboardPagerAdapter extends PagerAdapter {

    public static final int staticPptSize = LPConstants.STATIC_PPT_SIZE;
    /**
     * Equal to min(staticPptSize × 1.5, 4096): a static size of 2048 gives 3072, and 3000 gives
     * 4500, capped to 4096.
     */
    public static final int maxBitmapSize = (int) (staticPptSize * 1.5) < 4096 ? (int) (staticPptSize * 1.5) : 4096;

    public OnViewTapListener viewTapListener;
    public OnDoubleTapListener doubleTapListener;
    public Context context;
    public PPTView pptView;
    public List<LPDocListViewModel.DocModel> docList = new ArrayList<>();
    public ShapeDispatcher shapeDispatcher;
    /**
     * Other hosts that page images can be loaded from, indexed by each view's backupPicHostIndex.
     */
    public List<String> picHosts;
    /**
     * The host that replaceHost looks for in a URL; URLs with a different host are never
     * rewritten.
     */
    public String picHost;
    public LPConstants.LPPPTShowWay showWay;
    /**
     * While true, getItemPosition returns POSITION_NONE, so ViewPager destroys and rebuilds every
     * page during notifyDataSetChanged.
     */
    public boolean resetting;
    public boolean flipEnabled = true;
    public boolean touchEnabled = true;
    public boolean doubleTapScaleEnabled = true;
    public boolean zoomable = true;
    /**
     * Loaded again in each instantiateItem call; pages that are already built keep the
     * LayerDrawable they were given.
     */
    public LayerDrawable skinDrawable;
    public float shapeStrokeWidth = 4f;
    public int shapeColor = Color.parseColor("#FF1795FF");
    public LPConstants.ShapeType customShapeType;
    public LPConstants.PPTEditMode editMode = LPConstants.PPTEditMode.Normal;
    public ShapeVM shapeVM;
    public float customShapeStrokeWidth = 2f;
    public boolean previewDoc;
    public Whiteboard.OnShapeSelectedListener shapeSelectedListener;

    /**
     * Handle of the last preload2 request, cleared before a new preload starts so only one preload
     * is active.
     */
    public Target<Bitmap> preloadTarget;

    /**
     * Shared by every page and retry load. Returning true from onLoadFailed tells Glide the
     * failure is handled, so the target's onLoadFailed, and with it the retry, does not run after
     * release. Returning false lets the retry run and logs the error remotely.
     */
    public RequestListener<Bitmap> glideListener = new RequestListener<Bitmap>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            if (e != null) {
                LPLogger.d("bjy", "glide onLoadFailed url=" + model.toString() + " exception=" + e.getMessage());
                e.printStackTrace();
            }
            if (destroyed.get()) {
                return true;
            }
            AliYunLogHelper.getInstance().addErrorLog("glide onLoadFailed url=" + model.toString() + ", exception=" + (e == null ? "" : e.getMessage()));
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            // Returning false lets Glide deliver the bitmap to the target as usual.
            return false;
        }
    };
    /**
     * Atomic so the flag set by release is seen by Glide callbacks on any thread.
     */
    public AtomicBoolean destroyed = new AtomicBoolean(false);

    public WhiteboardPagerAdapter(PPTView view) {
        this.pptView = view;
        this.context = view.getContext();
        this.shapeDispatcher = pptView.getShapeDispatcher();
        // Animated PPT is turned off on the dispatcher as soon as the adapter is created.
        shapeDispatcher.setAnimPPTEnabled(false);
        this.shapeVM = pptView.getShapeVM();
    }

    public static int getMaxBitmapSize() {
        return maxBitmapSize;
    }

    /**
     * Undoes instantiateItem: removes the view, takes it out of the dispatcher, destroys it and
     * drops its bitmap.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LPLogger.e("Glide destroyItem", "destroyItem position=" + position);
        container.removeView((View) object);
        if (object instanceof Whiteboard) {
            shapeDispatcher.removeWhiteboard((Whiteboard) object);
            ((Whiteboard) object).destroy();
            ((WhiteboardView) object).setImageBitmap(null);
        }
    }

    public void applyPPTEditMode() {
        shapeDispatcher.setPPTEditMode(editMode);
    }

    @Override
    public int getCount() {
        return docList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        if (resetting) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity is enough here.
        return view == object;
    }

    /**
     * Tints the skin with the room's blackboardColor. Any exception while reading or parsing the
     * color is printed, and the drawable keeps its untinted look.
     */
    public final void loadSkinDrawable(Context context) {
        skinDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.livecore_whiteboard_skin);
        try {
            //白板颜色
            int color = Color.parseColor(pptView.getLiveRoom().getCustomColor().blackboardColor);
            skinDrawable.setTint(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the position is outside docList. Otherwise it returns the raw URL when
     * SHOW_STATIC_PPT_ORIGIN_SIZE is set, or the URL scaled with "m_lfit" to fit a square of
     * staticPptSize.
     */
    public final String getPageUrl(int position) {
        String pageUrl = position < docList.size() && position >= 0 ? (LPConstants.SHOW_STATIC_PPT_ORIGIN_SIZE ? docList.get(position).url :
                AliCloudImageUtil.getScaledUrl(docList.get(position).url, "m_lfit", staticPptSize, staticPptSize)) : "";
        return pageUrl;
    }

    /**
     * Copies the adapter's current settings into a new view, starts the page image load, and
     * registers the view with the dispatcher and the container. The page's DocModel must exist at
     * this position.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        LPLogger.d("Glide instantiateItem", "instantiateItem position=" + position);
        WhiteboardView view = new WhiteboardView(context);
        view.setIdentity(docList.get(position).docId, docList.get(position).index, docList.get(position).pageId);
        view.setPreviewDoc(previewDoc);
        view.setShapeSendListener(pptView);
        view.setCurrentIndex(position);
        view.setPPTAuth(pptView.getPPTAuth());
        view.setOnPageSelectedListener(pptView);
        view.setFlipEnable(flipEnabled);
        view.setPPTShowWay(showWay);
        view.setOnViewTapListener(viewTapListener);
        view.setOnDoubleTapListener(doubleTapListener);
        view.setTouchAble(touchEnabled);
        view.setDoubleTapScaleEnable(doubleTapScaleEnabled);
        view.setOnWindowSizeListener(pptView);
        view.setBackgroundColor(pptView.getPPTBgColor());
        view.setShapeColor(shapeColor);
        view.setZoomable(zoomable);
        view.setShapeStrokeWidth(shapeStrokeWidth);
        view.setCustomShapeType(customShapeType);
        view.setPPTEditMode(editMode);
        view.setEnableStudentOperatePaint(pptView.getLiveRoom().getPartnerConfig().enableStudentOperatePaint);
        view.setEnableEraseTeacherPaint(pptView.getLiveRoom().getPartnerConfig().enableEraseTeacherPaint);
        view.setUserRole(pptView.getLiveRoom().getCurrentUser().getType());
        view.setCustomShapeStrokeWidth(customShapeStrokeWidth);
        view.setOnShapeSelectedListener(shapeSelectedListener);
        view.setTag(position);

        loadSkinDrawable(context);
        String url = getPageUrl(position);
        // With origin-size images the page is already full size, so no zoom-triggered larger load
        // is attached.
        if (!LPConstants.SHOW_STATIC_PPT_ORIGIN_SIZE) {
            view.setOnScaleChangedListener(new PageScaleListener(this, view, position, url, container));
        }
        // Same handling as LargePicTarget, except that no earlier zoom is applied again after the
        // bitmap arrives.
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                view.onShapeClear();
                view.setCurrentWidth(resource.getWidth());
                view.setCurrentHeight(resource.getHeight());
                requestPageShapes(position);
                view.resetDisplayRec(resource.getWidth(), resource.getHeight());
                // docId "0" pages show the bitmap over the skin drawable; other documents show the
                // bitmap alone.
                if (TextUtils.equals("0", docList.get(position).docId)) {
                    Drawable drawable1 = new BitmapDrawable(container.getResources(), resource);
                    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{skinDrawable, drawable1});
                    view.setImageDrawable(layerDrawable);
                } else {
                    view.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // Posted to the view, since a new Glide load cannot start inside this callback.
                view.post(() -> retryLoad(view, url, this));
            }

            private void retryLoad(WhiteboardView view, String url, Target target) {
                if (picHosts != null && picHosts.size() != 0) {
                    // Cycles through the hosts: with 2 hosts the index goes 0, 1, 0, and so on.
                    // Without hosts the same URL is loaded again.
                    view.backupPicHostIndex = (++view.backupPicHostIndex) % picHosts.size();
                }
                if (isContextAlive(context)) {
                    Glide.with(context)
                            .asBitmap()
                            .load(buildBackupUrl(url, view.backupPicHostIndex))
                            .listener(glideListener)
                            .into(target);
                }
            }
        };
        // The target is given to the view before the load, so the view holds the request's target
        // from the start.
        view.setTarget(target);
        if (isContextAlive(context)) {
            // The first attempt already uses the view's current host index, the same rewrite that
            // buildBackupUrl does.
            Glide.with(context).asBitmap().load(replaceHost(url, view.backupPicHostIndex)).listener(glideListener)
                    .into(target);
        }

        shapeDispatcher.addWhiteboard(view);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    /**
     * notifyDataSetChanged calls getItemPosition synchronously, so the flag only needs to be true
     * during that call.
     */
    public void refresh() {
        resetting = true;
        notifyDataSetChanged();
        resetting = false;
    }

    /**
     * Only stored, so it affects pages built after this call.
     */
    public void setPreviewDoc(boolean previewDoc) {
        this.previewDoc = previewDoc;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        shapeDispatcher.setTouchAble(touchEnabled);
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        shapeDispatcher.setZoomable(zoomable);
    }

    public String buildBackupUrl(String rawUrl, int currentIndex) {
        return replaceHost(rawUrl, currentIndex);
    }

    public void setPaintTextSize(int sp) {
        shapeDispatcher.setPaintTextSize(sp);
    }

    public void setShowWay(LPConstants.LPPPTShowWay showWay) {
        this.showWay = showWay;
        shapeDispatcher.setPPTShowWay(showWay);
    }

    public void forceTouchEnd() {
        shapeDispatcher.forceTouchEnd();
    }

    public ShapeVM getShapeVM() {
        return shapeVM;
    }

    public void invalidateCurrentPage() {
        shapeDispatcher.invalidateCurrentPage();
    }

    public void setPaintColor(int shapeColor) {
        this.shapeColor = shapeColor;
        shapeDispatcher.setPaintColor(shapeColor);
    }

    /**
     * A null shape type is ignored. The field switches to ShapeMode, but the dispatcher receives
     * only the shape type.
     */
    public void setShapeType(LPConstants.ShapeType shapeType) {
        if (shapeType == null) return;
        this.customShapeType = shapeType;
        this.editMode = LPConstants.PPTEditMode.ShapeMode;
        shapeDispatcher.setCustomShapeType(shapeType);
    }

    /**
     * Ignored after release. The forced rebuild is used only when an earlier list had pages; the
     * first fill uses default positions.
     */
    public void setDocList(List<LPDocListViewModel.DocModel> docList) {
        if (destroyed.get()) {
            return;
        }
        if (this.docList != null && !this.docList.isEmpty()) {
            resetting = true;
        }
        this.docList = docList;
        notifyDataSetChanged();
        resetting = false;
    }

    public void setPPTAuth(boolean pptAuth) {
        shapeDispatcher.setPPTAuth(pptAuth);
    }

    public void setCustomShapeStrokeWidth(float customShapeStrokeWidth) {
        this.customShapeStrokeWidth = customShapeStrokeWidth;
        shapeDispatcher.setCustomShapeStrokeWidth(customShapeStrokeWidth);
    }

    public void setEditMode(LPConstants.PPTEditMode editMode) {
        this.editMode = editMode;
        shapeDispatcher.setPPTEditMode(editMode);
    }

    public void setFlipEnabled(boolean flipEnabled) {
        this.flipEnabled = flipEnabled;
        shapeDispatcher.changePPTFlipEnable(flipEnabled);
    }

    public void sendDrawText(String text, String sendId) {
        shapeDispatcher.sendDrawTextConfirmed(text, sendId);
    }

    /**
     * Teachers, assistants, and other users allowed by enableEraseTeacherPaint erase through
     * eraseShapes. Other users go through eraseFilterShapes with Teacher and Assistant passed in.
     * ShapeVM is told only when the dispatcher returns a non-empty remote id.
     */
    public void eraseShape(String shapeId, int pageIndex) {
        String remoteId = null;
        if (pptView.getLiveRoom().getCurrentUser().getType() != LPConstants.LPUserType.Teacher &&
                pptView.getLiveRoom().getCurrentUser().getType() != LPConstants.LPUserType.Assistant) {
            if (pptView.getLiveRoom().getPartnerConfig().enableEraseTeacherPaint) {
                remoteId = shapeDispatcher.eraseShapes(shapeId, pageIndex);
            } else {
                remoteId = shapeDispatcher.eraseFilterShapes(shapeId, pageIndex, LPConstants.LPUserType.Teacher, LPConstants.LPUserType.Assistant);
            }
        } else {
            remoteId = shapeDispatcher.eraseShapes(shapeId, pageIndex);
        }
        if (TextUtils.isEmpty(remoteId)) {
            return;
        }
        shapeVM.eraseShape(new LPResRoomShapeDelModel(shapeId, pageIndex, remoteId));
    }

    public void setShapeStrokeWidth(float shapeStrokeWidth) {
        this.shapeStrokeWidth = shapeStrokeWidth;
        shapeDispatcher.setShapeStrokeWidth(shapeStrokeWidth);
    }

    /**
     * Positions outside docList are ignored, and so are calls after release, because shapeVM is
     * null. docId "0" pages are keyed by pageId; other pages by index.
     */
    public void requestPageShapes(int position) {
        if (position >= docList.size() || position < 0) {
            return;
        }

        if (docList.get(position) != null && shapeVM != null) {
            if ("0".equals(docList.get(position).docId)) {
                shapeVM.requestPageAllShape(docList.get(position).docId, docList.get(position).pageId);
            } else {
                shapeVM.requestPageAllShape(docList.get(position).docId, docList.get(position).index);
            }
        }
    }

    /**
     * After this, requestPageShapes and onMotionEvent do nothing, because shapeVM is null.
     */
    public void release() {
        destroyed.set(true);
        shapeVM = null;
        viewTapListener = null;
        this.doubleTapListener = null;
        this.shapeSelectedListener = null;
    }

    /**
     * Uses the same keying as requestPageShapes: pageId for docId "0", index otherwise. Events are
     * dropped once shapeVM is null.
     */
    public void onMotionEvent(int currentItem, LPMotionEvent event) {
        if (currentItem >= docList.size() || currentItem < 0) {
            return;
        }

        if (docList.get(currentItem) != null && shapeVM != null) {
            if ("0".equals(docList.get(currentItem).docId)) {
                shapeDispatcher.onZXYBMotionEvent(docList.get(currentItem).docId, docList.get(currentItem).pageId, event);
            } else {
                shapeDispatcher.onZXYBMotionEvent(docList.get(currentItem).docId, docList.get(currentItem).index, event);
            }
        }
    }

    /**
     * Returns the URL unchanged when the index is -1, when there are no hosts, or when the index
     * is past the end of picHosts. It also leaves the URL alone unless its parsed host equals
     * picHost. Example: if the host equals picHost and picHosts has two entries, index 1 replaces
     * the first match of the host text with the second entry.
     */
    public final String replaceHost(String url, int index) {
        if (index == -1) return url;
        if (picHosts == null || picHosts.size() == 0 || index >= picHosts.size()) return url;
        LPBJUrl bjUrl = LPBJUrl.parse(url);
        if (!TextUtils.isEmpty(picHost) && picHost.equals(bjUrl.getHost())) {
            url = url.replaceFirst(bjUrl.getHost(), picHosts.get(index));
        }
        return url;
    }

    public void setViewTapListener(OnViewTapListener viewTapListener) {
        this.viewTapListener = viewTapListener;
        shapeDispatcher.setOnViewTapListener(viewTapListener);
    }

    public void setDoubleTapListener(OnDoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
        shapeDispatcher.setOnDoubleTapListener(doubleTapListener);
    }

    public void setDoubleTapScaleEnabled(boolean enable) {
        this.doubleTapScaleEnabled = enable;
        shapeDispatcher.setDoubleTapScaleEnable(enable);
    }

    /**
     * Only stored; replaceHost checks the index against the list's current size on each call.
     */
    public void setPicHosts(List<String> picHosts) {
        this.picHosts = picHosts;
    }

    public void setPicHost(String picHost) {
        this.picHost = picHost;
    }

    /**
     * Glide.with fails for a destroyed Activity, so loads are skipped for a null context and for a
     * finishing or destroyed Activity. Any other context counts as alive.
     */
    public boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !(activity.isFinishing() || activity.isDestroyed());
        }
        return true;
    }

    /**
     * Only stored, so only pages built after this call get the listener.
     */
    public void setShapeSelectedListener(Whiteboard.OnShapeSelectedListener shapeSelectedListener) {
        this.shapeSelectedListener = shapeSelectedListener;
    }

    /**
     * Clears any earlier preload first. An out-of-range position gives an empty URL, and then no
     * request is made. The URL is used as given, without host replacement.
     */
    public void preload2(int position, RequestListener<Bitmap> listener) {
        if (preloadTarget != null) {
            Glide.with(context).clear(preloadTarget);
        }
        RequestOptions options = new RequestOptions();
        String coverUrl = getPageUrl(position);
        if (!TextUtils.isEmpty(coverUrl)) {
            preloadTarget = Glide.with(context)
                    .asBitmap()
                    .load(coverUrl)
                    .listener(listener)
                    .apply(options)
                    .preload();
        }
    }

}
