package com.baijiayun.videoplayer;

import android.view.View;

import com.baijiayun.videoplayer.render.AspectRatio;

/**
 * Works out the size the video picture takes inside its container, so the watermark can sit on
 * the picture rather than on the black bars. setLayoutSize gives the video's own size,
 * setMeasureSize the size (or measure specs) last measured by the render view.
 */
public class WatermarkMeasurer {
    public int videoWidth;
    public int videoHeight;
    public int measuredWidth;
    public int measuredHeight;
    public AspectRatio aspectRatio = AspectRatio.FIT_PARENT;

    public void setLayoutSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public void setMeasureSize(int widthMeasureSpec, int heightMeasureSpec) {
        this.measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        this.measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Fits the picture into the size the specs allow. Until the video size is known the measured
     * size is kept as it is.
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        float ratio;
        switch (aspectRatio) {
            case MATCH_PARENT:
                measuredWidth = width;
                measuredHeight = height;
                return;
            case ORIGIN:
                measuredWidth = Math.min(videoWidth, width);
                measuredHeight = Math.min(videoHeight, height);
                return;
            case RATIO_16_9:
                ratio = 16f / 9f;
                break;
            case RATIO_4_3:
                ratio = 4f / 3f;
                break;
            default:
                ratio = (float) videoWidth / videoHeight;
                break;
        }
        boolean widerThanBox = ratio > (float) width / height;
        // FILL_PARENT covers the whole box, so the picture overflows on one side; the others fit.
        if (aspectRatio == AspectRatio.FILL_PARENT ? !widerThanBox : widerThanBox) {
            measuredWidth = width;
            measuredHeight = Math.round(width / ratio);
        } else {
            measuredHeight = height;
            measuredWidth = Math.round(height * ratio);
        }
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }
}
