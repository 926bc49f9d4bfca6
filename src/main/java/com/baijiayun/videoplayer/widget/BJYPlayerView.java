/*
 * Stacks a full-size SurfaceView and a wrap-content WatermarkView in a frame; the surface holder
 * is what a player renders into. Changes to the video size, the watermark or the view's own size
 * all go through layoutWatermark. That method hands the current container size to the watermark
 * and reloads it.
 */
package com.baijiayun.videoplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.baijiayun.videoplayer.WatermarkView;
import com.baijiayun.videoplayer.bean.VideoItem;

/**
 * The view a player draws into: a surface for the picture and the partner's watermark over it.
 */
public class BJYPlayerView extends FrameLayout {
    public final SurfaceView renderView;
    public final WatermarkView watermarkView;

    public BJYPlayerView(Context context) {
        this(context, null);
    }

    public BJYPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new SurfaceView(context);
        // The surface is added first so that the watermark, added next, draws above the video.
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        watermarkView = new WatermarkView(context);
        addView(watermarkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public SurfaceHolder getSurfaceHolder() {
        return renderView.getHolder();
    }

    /**
     * The video's own size, so the watermark sits on the picture rather than on the bars.
     */
    public void setVideoSize(int width, int height) {
        watermarkView.setLayoutSize(width, height);
        layoutWatermark();
    }

    /**
     * Null hides the watermark.
     */
    public void setWaterMark(VideoItem.WaterMark waterMark) {
        watermarkView.setWaterMark(waterMark);
        watermarkView.setVisibility(waterMark == null ? GONE : VISIBLE);
        layoutWatermark();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutWatermark();
    }

    private void layoutWatermark() {
        // Before the first layout the size is 0 x 0, so placement waits. onSizeChanged calls back
        // here once a real size arrives, so a watermark set earlier is still placed.
        if (watermarkView.watermark == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        watermarkView.setContainerSize(getWidth(), getHeight());
        watermarkView.loadWatermark();
    }
}
