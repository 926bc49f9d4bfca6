/*
 * Image view that downloads a watermark image once with Glide and places it in one of four corners
 * of a FrameLayout parent, sized to the container. Callers set the watermark, the container size
 * and the measurer's sizes and aspect ratio, then call loadWatermark. loadWatermark measures the
 * content area with WatermarkMeasurer under AT_MOST limits equal to the container size. It then
 * either starts the download or, when the bitmap is already held, lays out again at once.
 * layoutWatermark sizes the view and insets it from the chosen corner by an amount that depends on
 * the measured content area.
 */
package com.baijiayun.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;

/**
 * 水印View
 */
public class WatermarkView extends AppCompatImageView {
    /**
     * Created on the first layout and reused, so later layouts only update its size, margins and
     * gravity.
     */
    public FrameLayout.LayoutParams layoutParams;
    public VideoItem.WaterMark watermark;
    public int containerWidth;
    public int containerHeight;
    public Bitmap bitmap;

    public int contentWidth;
    public int contentHeight;

    public WatermarkMeasurer measurer = new WatermarkMeasurer();

    public WatermarkView(Context context) {
        super(context);
    }

    public void setMeasureSize(int widthMeasureSpec, int heightMeasureSpec) {
        measurer.setMeasureSize(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLayoutSize(int width, int height) {
        measurer.setLayoutSize(width, height);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        measurer.setAspectRatio(aspectRatio);
    }

    public void setWaterMark(VideoItem.WaterMark watermark) {
        this.watermark = watermark;
    }

    public void setContainerSize(int containerWidth, int containerHeight) {
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
    }

    /**
     * The watermark and container size must be set first; a null watermark throws when the
     * download starts.
     */
    public void loadWatermark() {
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.AT_MOST);
        // contentWidth and contentHeight come from this measurement and later decide the margins
        // in layoutWatermark.
        measurer.measure(widthMeasureSpec, heightMeasureSpec);
        contentWidth = measurer.getMeasuredWidth();
        contentHeight = measurer.getMeasuredHeight();

        // The bitmap is kept after the first download, so later calls, for example after a
        // container size change, only lay out again.
        if (null == bitmap) {
            SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // Lays out with whatever container and content sizes the fields hold when the
                    // image arrives.
                    WatermarkView.this.bitmap = resource;
                    WatermarkView.this.layoutWatermark();
                }
            };
            Glide.with(this)
                    .asBitmap()
                    .load(watermark.url)
                    .into(simpleTarget);
        } else {
            // 已加载过水印时，重新按照container大小布局一次水印
            layoutWatermark();
        }
    }

    public final void layoutWatermark() {
        // The size is the smaller of the bitmap's pixel size and 1/20 of the container, converted
        // from dp. A 1920x1080 container with a 300x100 bitmap gives 96x54 dp.
        int dw = Math.min(bitmap.getWidth(), containerWidth / 20);
        int dh = Math.min(bitmap.getHeight(), containerHeight / 20);
        BJLog.d("watermark", "superContainerWidth=" + containerWidth +
                ", superContainerHeight=" + containerHeight + ", dpWidth=" + dw
                + ", dpHeight=" + dh
        );
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(
                    VideoPlayerUtils.dip2px(getContext(), dw),
                    VideoPlayerUtils.dip2px(getContext(), dh));
        } else {
            layoutParams.width = VideoPlayerUtils.dip2px(getContext(), dw);
            layoutParams.height = VideoPlayerUtils.dip2px(getContext(), dh);
        }
        int x;
        int y;
        // With a measured content area, the inset is half the spare space plus 1/32 of the
        // container: 1920 wide with 1440 of content gives 240 + 60 = 300. Without one, only the
        // 1/32 inset is used.
        if (contentHeight > 0 && contentWidth > 0) {
            x = (containerWidth - contentWidth) / 2 + containerWidth / 32;
            y = (containerHeight - contentHeight) / 2 + containerHeight / 32;
        } else {
            x = containerWidth / 32;
            y = containerHeight / 32;
        }

        // pos picks the corner: "1" top-left, "2" top-right, "3" bottom-right, "4" bottom-left,
        // with the insets on the two sides that touch it. Any other value returns before the image
        // or params are set. A null pos throws.
        switch (watermark.pos) {
            case "1":
                layoutParams.setMargins(x, y, 0, 0);
                layoutParams.gravity = Gravity.TOP | Gravity.START;
                break;
            case "2":
                layoutParams.setMargins(0, y, x, 0);
                layoutParams.gravity = Gravity.TOP | Gravity.END;
                break;
            case "3":
                layoutParams.setMargins(0, 0, x, y);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                break;
            case "4":
                layoutParams.setMargins(x, 0, 0, y);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
                break;
            default:
                return;
        }
        setImageBitmap(bitmap);
        setLayoutParams(layoutParams);
        // Sets the same layoutParams again on a later pass of the UI message queue, in addition to
        // the immediate call above.
        post(this::applyLayoutParams);
    }

    private void applyLayoutParams() {
        setLayoutParams(layoutParams);
    }

}
