/*
 * Hosts a video display view and an optional watermark image in a black FrameLayout, placing the
 * watermark inside the area the video actually covers. The display view is always inserted at
 * index 0 and fills the frame, so the watermark, added later as the last child, draws above it.
 * setWaterMark stores the URL and corner and starts a Glide load into a WaterMarkTarget; when the
 * bitmap arrives the target posts to the UI thread, lays out the ImageView with setWaterMarkParams
 * and adds it. onSizeChanged and resizeWaterMark feed new frame and video sizes back into
 * setWaterMarkParams, which uses px bounds held in static fields shared by every instance.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.livecore.context.LPConstants.LPAspectRatio;
import com.baijiayun.livecore.context.LPConstants.LPVideoViewType;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.SurfaceViewUtils;
import com.baijiayun.livecore.utils.DisplayUtils;

import java.lang.ref.WeakReference;

public class LPVideoView extends FrameLayout {
    /**
     * 用于展示视频的View
     */
    public View holderView;

    /**
     * Remembered so setHolderView can apply it to a SurfaceView inside each new holder;
     * setZOrderMediaOverlay updates it even when no holder is attached.
     */
    private boolean zOrderMediaOverlay;

    /**
     * 视图显示比例
     */
    private LPAspectRatio aspectRatio = LPAspectRatio.Fit;

    /**
     * 设置混合资源绘制比例
     */
    @Deprecated
    private LPAspectRatio mixModeAspectRatio = LPAspectRatio.Fit;

    /**
     * Preferred type only; getViewType returns it just while no holder is set, otherwise it
     * inspects the holder itself.
     */
    private LPVideoViewType viewType = LPVideoViewType.SURFACE_VIEW;

    // 水印相关参数
    //水印默认贴到左上角,1左上角,2右上角,3右下角,4左下角
    private int waterMarkPosition = 1;
    /**
     * Stays null until Glide delivers a bitmap; resizeWaterMark treats null as not yet loaded and
     * skips layout.
     */
    public Bitmap waterMark;
    private String waterMarkUrl;
    public ImageView ivWaterMark;
    /**
     * A non-null target means a load was started for the current URL; setWaterMark(null) clears
     * it, so the next URL creates a new target and a new ImageView.
     */
    public LPVideoView.WaterMarkTarget target;
    /**
     * Last non-zero video dimensions passed to resizeWaterMark; while either is zero,
     * setWaterMarkParams places the watermark relative to the whole frame.
     */
    private int videoWidth;
    private int videoHeight;
    // 水印边距初始化
    private static int FILL_TYPE_WATER_MARK_MAX_HEIGHT = 56;
    private static int FILL_TYPE_WATER_MARK_MIN_HEIGHT = 12;
    private static int FILL_TYPE_WATER_MARK_MAX_MARGIN = 12;
    private static int FILL_TYPE_WATER_MARK_MIN_MARGIN = 4;
    /**
     * Guards the one-time conversion; without it each call would scale the already converted
     * values again.
     */
    private static boolean sizeHasBeenInit = false;

    public LPVideoView(@NonNull Context context) {
        this(context, null);
    }

    public LPVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LPVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LPVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Black shows wherever the holder does not cover the frame.
        setBackgroundColor(Color.BLACK);
    }

    /**
     * 清除holderView
     */
    public void clearHolderView() {
        if (holderView != null) {
            // Detaches the holder from whatever parent it has, not only from this frame.
            if (holderView.getParent() != null && holderView.getParent() instanceof ViewGroup) {
                ((ViewGroup) holderView.getParent()).removeView(holderView);
            }
            holderView = null;
        }
    }

    /**
     * 获取视图显示比例 参见{@link LPAspectRatio}
     */
    public LPAspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public View getHolderView() {
        return holderView;
    }

    @Deprecated
    public LPAspectRatio getMixModeAspectRatio() {
        return mixModeAspectRatio;
    }

    public LPVideoViewType getPreferredViewType() {
        return viewType;
    }

    /**
     * 获取VideoView类型
     */
    @Deprecated
    public LPVideoViewType getViewType() {
        // Reports the actual type of an attached holder: SURFACE_VIEW if a SurfaceView is found
        // inside it, otherwise TEXTURE_VIEW.
        return holderView == null ?
                viewType :
                SurfaceViewUtils.hasSurfaceView(holderView) ?
                        LPVideoViewType.SURFACE_VIEW : LPVideoViewType.TEXTURE_VIEW;
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With no watermark URL there is nothing to load or resize.
        if (TextUtils.isEmpty(waterMarkUrl)) {
            return;
        }
        if (target == null && !TextUtils.isEmpty(waterMarkUrl)) {
            target = new WaterMarkTarget(this);
            // The ImageView is created invisible here and only shows after setWaterMarkVisibility;
            // the bitmap callback lays it out with the size measured at that time.
            ivWaterMark = new ImageView(getContext());
            ivWaterMark.setVisibility(INVISIBLE);
            if (DisplayUtils.isValidContextForGlide(getContext())) {
                // 获取图片
                Glide.with(getContext())
                        .asBitmap()
                        .load(waterMarkUrl)
                        .into(target);
            }
        } else {
            // Deferred to the UI queue; the stored video size is passed with the new frame size,
            // height before width, and resizeWaterMark does nothing until the bitmap has loaded.
            post(() -> resizeWaterMark(videoHeight, videoWidth, h, w));
        }
    }

    public void resizeWaterMark(int videoHeight, int videoWidth) {
        // Uses the frame's current measured size; zero video sizes keep the previously stored
        // ones.
        resizeWaterMark(videoHeight, videoWidth, getMeasuredHeight(), getMeasuredWidth());
    }

    /**
     * 设置视图显示比例
     *
     * @param aspectRatio 参见{@link LPAspectRatio}
     */
    public void setAspectRatio(LPAspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * 设置用于展示视频流的视图，可以是{@link android.view.SurfaceView}
     *
     * @param holderView 视频流展示视图
     */
    public void setHolderView(View holderView) {
        // holderView must be non-null. It is pulled from its current parent and the old holder is
        // detached before the swap, so neither view ends up with two parents.
        if (holderView.getParent() != null && holderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) holderView.getParent()).removeView(holderView);
        }
        if (this.holderView != null) {
            if (this.holderView.getParent() != null && this.holderView.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.holderView.getParent()).removeView(this.holderView);
            }
        }
        this.holderView = holderView;
        // The stored z-order flag is applied before addView, while the new SurfaceView is still
        // detached.
        if (SurfaceViewUtils.hasSurfaceView(this.holderView))
            SurfaceViewUtils.findSurfaceView(this.holderView).setZOrderMediaOverlay(zOrderMediaOverlay);
        // -1 is MATCH_PARENT for both sides; index 0 keeps the holder below the watermark and any
        // other children.
        addView(this.holderView, 0, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * 设置混合资源绘制比例
     */
    @Deprecated
    public void setMixModeAspectRatio(LPAspectRatio mixModeAspectRatio) {
        this.mixModeAspectRatio = mixModeAspectRatio;
    }

    public void setViewType(LPVideoViewType viewType) {
        this.viewType = viewType;
    }

    public void setWaterMark(LPEnterRoomNative.LPWaterMark waterMark) {
        // A null watermark clears the URL and target and hides the ImageView, but keeps the loaded
        // bitmap and the view itself.
        if (waterMark == null) {
            waterMarkUrl = null;
            target = null;
            if (ivWaterMark != null) {
                ivWaterMark.setVisibility(INVISIBLE);
            }
            return;
        }
        // Kept so a second call with the same URL does not start a duplicate load.
        String oldWaterMarkUrl = waterMarkUrl;
        waterMarkPosition = waterMark.pos;
        waterMarkUrl = waterMark.url;
        // A load starts when the URL is not empty and either no target exists yet or the URL
        // changed.
        if (target == null && !TextUtils.isEmpty(waterMarkUrl)) {
            target = new WaterMarkTarget(this);
            // Unlike in onSizeChanged, this ImageView starts visible; it is still not added to the
            // frame until the bitmap arrives.
            ivWaterMark = new ImageView(getContext());
            ivWaterMark.setVisibility(VISIBLE);
            if (DisplayUtils.isValidContextForGlide(getContext())) {
                // 获取图片
                Glide.with(getContext())
                        .asBitmap()
                        .load(waterMarkUrl)
                        .into(target);
            }
        } else if (target != null && !TextUtils.isEmpty(waterMarkUrl) && !waterMarkUrl.equals(oldWaterMarkUrl)) {
            if (DisplayUtils.isValidContextForGlide(getContext())) {
                // Reuses the existing target; Glide clears any earlier request made into the same
                // target before starting this one.
                Glide.with(getContext())
                        .asBitmap()
                        .load(waterMarkUrl)
                        .into(target);
            }
        }
    }

    /**
     * 处理水印
     *
     * @param measuredHeight 容器边长
     */
    public void setWaterMarkParams(int measuredHeight, int measuredWidth) {

        // Converts the static bounds from dp to px once per process.
        if (!sizeHasBeenInit) {
            FILL_TYPE_WATER_MARK_MAX_HEIGHT = DisplayUtils.dip2px(getContext(), FILL_TYPE_WATER_MARK_MAX_HEIGHT);
            FILL_TYPE_WATER_MARK_MIN_HEIGHT = DisplayUtils.dip2px(getContext(), FILL_TYPE_WATER_MARK_MIN_HEIGHT);
            FILL_TYPE_WATER_MARK_MAX_MARGIN = DisplayUtils.dip2px(getContext(), FILL_TYPE_WATER_MARK_MAX_MARGIN);
            FILL_TYPE_WATER_MARK_MIN_MARGIN = DisplayUtils.dip2px(getContext(), FILL_TYPE_WATER_MARK_MIN_MARGIN);
            sizeHasBeenInit = true;
        }
        // Defaults with unknown video size: mark height is one sixth of the frame height, and the
        // margins are one twenty-fourth of frame width and height.
        int markHeight = measuredHeight / 6;
        int horizontal = 0;
        int rightMargin = measuredWidth / 24;
        int bottomMargin = measuredHeight / 24;
        if (videoWidth != 0 && videoHeight != 0) {
            // Compares width-to-height ratios to find whether the video is letterboxed top and
            // bottom (wider than the frame) or pillarboxed left and right.
            float videoSize = (float) videoWidth / videoHeight;
            float viewSize = (float) measuredWidth / measuredHeight;
            if (videoSize > viewSize) {
                // For a wider video the height is based on the displayed video height. Example:
                // frame 1080x1920, video 1280x720 gives 1080*720/1280 = 607, then 607/6 = 101.
                markHeight = measuredWidth * videoHeight / videoWidth / 6;
            }
            // In Fill mode no offset is applied and margins stay relative to the frame; only the
            // mark height above depends on the video.
            if (aspectRatio != LPAspectRatio.Fill) {
                if (videoSize > viewSize) {
                    // Negative offset means bars above and below. With the 1080x1920 example:
                    // -(1920-607)/2 = -656, which later adds 656 to the top or bottom margin.
                    horizontal = -Math.abs((measuredHeight - measuredWidth * videoHeight / videoWidth) / 2);
                    rightMargin = measuredWidth / 24;
                    bottomMargin = measuredWidth * videoHeight / videoWidth / 24;
                } else {
                    // Positive offset means bars left and right. Example: frame 1920x1080, video
                    // 640x480 gives 1080*640/480 = 1440 and (1920-1440)/2 = 240, added to the left
                    // or right margin; rightMargin becomes 1440/24 = 60.
                    horizontal = Math.abs((measuredWidth - measuredHeight * videoWidth / videoHeight) / 2);
                    bottomMargin = measuredHeight / 24;
                    rightMargin = measuredHeight * videoWidth / videoHeight / 24;
                }
            }
        }

        // Clamps each value into its px range; in the 1920x1080 example, a margin of 60 and a mark
        // height of 180 are both capped at their max.
        rightMargin = Math.min(FILL_TYPE_WATER_MARK_MAX_MARGIN, Math.max(FILL_TYPE_WATER_MARK_MIN_MARGIN, rightMargin));
        bottomMargin = Math.min(FILL_TYPE_WATER_MARK_MAX_MARGIN, Math.max(FILL_TYPE_WATER_MARK_MIN_MARGIN, bottomMargin));
        markHeight = Math.min(FILL_TYPE_WATER_MARK_MAX_HEIGHT, Math.max(FILL_TYPE_WATER_MARK_MIN_HEIGHT, markHeight));

        // ivWaterMark must already exist; both callers reach this only after it is created.
        LayoutParams layoutParams = (LayoutParams) ivWaterMark.getLayoutParams();
        if (layoutParams == null) {
            // The box spans the full frame width, so the FIT_START or FIT_END scale type is what
            // pushes the image toward the left or right edge.
            layoutParams = new LayoutParams(measuredWidth, markHeight);
        } else {
            layoutParams.width = measuredWidth;
            layoutParams.height = markHeight;
        }

        switch (waterMarkPosition) {
            case 1: //左上角
                // Positive offsets add to horizontal margins and negative ones to vertical
                // margins, so the mark sits inside the video rather than on the black bars.
                layoutParams.leftMargin = rightMargin + Math.max(horizontal, 0);
                layoutParams.topMargin = bottomMargin - Math.min(horizontal, 0);
                layoutParams.rightMargin = 0;
                layoutParams.bottomMargin = 0;
                layoutParams.gravity = Gravity.START | Gravity.TOP;
                ivWaterMark.setScaleType(ImageView.ScaleType.FIT_START);
                break;
            case 2: //右上角
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = bottomMargin - Math.min(horizontal, 0);
                layoutParams.rightMargin = rightMargin + Math.max(horizontal, 0);
                layoutParams.bottomMargin = 0;
                layoutParams.gravity = Gravity.END | Gravity.TOP;
                ivWaterMark.setScaleType(ImageView.ScaleType.FIT_END);
                break;
            case 3: //右下角
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
                layoutParams.rightMargin = rightMargin + Math.max(horizontal, 0);
                layoutParams.bottomMargin = bottomMargin - Math.min(horizontal, 0);
                layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
                ivWaterMark.setScaleType(ImageView.ScaleType.FIT_END);
                break;
            case 4: //左下角
                layoutParams.leftMargin = rightMargin + Math.max(horizontal, 0);
                layoutParams.topMargin = 0;
                layoutParams.rightMargin = 0;
                layoutParams.bottomMargin = bottomMargin - Math.min(horizontal, 0);
                layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
                ivWaterMark.setScaleType(ImageView.ScaleType.FIT_START);
                break;
        }

        ivWaterMark.setLayoutParams(layoutParams);
    }

    public void setWaterMarkVisibility(int visible) {
        // Takes a View visibility constant; it does nothing before a watermark view is created.
        if (ivWaterMark != null) {
            ivWaterMark.setVisibility(visible);
        }
    }

    /**
     * 设置holderView与遮挡物的层级关系
     */
    public void setZOrderMediaOverlay(boolean z) {
        // Stored first so setHolderView reapplies it even when the holder is not a child of this
        // frame.
        zOrderMediaOverlay = z;
        int viewIndex = indexOfChild(holderView);
        if (viewIndex == -1) {
            return;
        }
        if (z) {
            // The holder is detached before the flag changes and re-added at its old index, so the
            // SurfaceView takes up the new layering when it is attached again.
            removeView(holderView);
            SurfaceView surfaceView = SurfaceViewUtils.findSurfaceView(holderView);
            if (surfaceView != null) {
                surfaceView.setZOrderMediaOverlay(true);
            }
        } else {
            removeView(holderView);
            SurfaceView surfaceView = SurfaceViewUtils.findSurfaceView(holderView);
            if (surfaceView != null) {
                surfaceView.setZOrderMediaOverlay(false);
            }
        }
        if (holderView != null && ViewCompat.isAttachedToWindow(holderView)) {
            holderView.invalidate();
        }
        // Re-added with MATCH_PARENT at the same index so its order relative to the watermark is
        // unchanged.
        addView(holderView, viewIndex, new ViewGroup.LayoutParams(-1, -1));
    }

    public void setZOrderOnTop(boolean onTop) {
        // Unlike setZOrderMediaOverlay, this flag is not stored and the holder is not re-attached,
        // so a later setHolderView will not reapply it.
        SurfaceView surfaceView = SurfaceViewUtils.findSurfaceView(holderView);
        if (surfaceView != null) {
            surfaceView.setZOrderOnTop(onTop);
        }
        if (holderView != null && ViewCompat.isAttachedToWindow(holderView)) {
            holderView.invalidate();
        }
    }

    /**
     * Receives the Glide bitmap. It holds the view only weakly, so a pending load does not keep a
     * detached view alive.
     */
    public static class WaterMarkTarget extends SimpleTarget<Bitmap> {
        public WeakReference<LPVideoView> videoViewRef;

        public WaterMarkTarget(LPVideoView lpVideoView) {
            videoViewRef = new WeakReference<>(lpVideoView);
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            LPVideoView videoView = videoViewRef.get();
            // A collected view means the frame is gone, so the bitmap is dropped.
            if (videoView == null) return;
            videoView.waterMark = resource;
            // The view changes are posted so they run on the UI thread.
            videoView.post(() -> {
                videoView.ivWaterMark.setImageBitmap(videoView.waterMark);
                videoView.ivWaterMark.setScaleType(ImageView.ScaleType.FIT_START);
                // Detaching first lets repeated loads reuse the same ImageView without adding it
                // twice.
                if (videoView.ivWaterMark.getParent() != null && videoView.ivWaterMark.getParent() instanceof ViewGroup) {
                    ((ViewGroup) videoView.ivWaterMark.getParent()).removeView(videoView.ivWaterMark);
                }
                // Layout params are set before addView so the view is added already sized and
                // placed, as the last child above the holder.
                videoView.setWaterMarkParams(videoView.getMeasuredHeight(), videoView.getMeasuredWidth());
                videoView.addView(videoView.ivWaterMark);
            });
        }
    }

    /**
     * Height comes before width in both pairs. ivWaterMark being null means no watermark was ever
     * set, so nothing is sized.
     */
    public void resizeWaterMark(int videoHeight, int videoWidth, int measuredHeight, int measuredWidth) {
        if (ivWaterMark == null) return;
        if (videoHeight != 0 && videoWidth != 0) {
            // Zero sizes are ignored so a call with an unknown video size keeps the last good one.
            this.videoHeight = videoHeight;
            this.videoWidth = videoWidth;
        }
        if (waterMark == null) return; //当这里为空的时候说明水印图片还没加载出来，忽略处理
        setWaterMarkParams(measuredHeight, measuredWidth);
    }
}
