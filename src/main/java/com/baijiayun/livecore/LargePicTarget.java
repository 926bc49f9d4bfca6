/*
 * Takes the high-resolution page bitmap that PageScaleListener requests after a zoom and puts it
 * into the page's WhiteboardView. It then applies the user's zoom again at the point where the
 * gesture happened. For each bitmap it receives, it clears the view's shapes, sets the view's size
 * to the bitmap's, and asks the adapter for the page shapes again. On a failed load it posts a
 * retry to the view's thread. The retry moves the page's backup host index forward and loads again
 * through the adapter's Glide listener with this same target.
 */
package com.baijiayun.livecore;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;

public class LargePicTarget extends SimpleTarget<Bitmap> {

    /**
     * Shared context of the page: the view, adapter, position, page URL and container all come
     * from here.
     */
    public final PageScaleListener scaleListener;
    /**
     * Focus point of the scale gesture that started this load, used to apply the zoom again once
     * the bitmap is in place.
     */
    public final float focusX;
    public final float focusY;

    public LargePicTarget(PageScaleListener scaleListener, float focusX, float focusY) {
        this.scaleListener = scaleListener;
        this.focusX = focusX;
        this.focusY = focusY;
    }

    /**
     * Moves the host index forward in a cycle: with 3 hosts, index 0 becomes 1, then 2, then 0.
     * With no hosts the index stays the same, so the same host is tried again. The URL loaded is
     * the listener's pageUrl.
     */
    private void retryLoad(WhiteboardView view, String url, Target target) {
        if (scaleListener.adapter.picHosts != null && scaleListener.adapter.picHosts.size() != 0) {
            view.backupPicHostIndex = (++view.backupPicHostIndex) % scaleListener.adapter.picHosts.size();
        }
        if (scaleListener.adapter.isContextAlive(scaleListener.adapter.context)) {
            Glide.with(scaleListener.adapter.context)
                    .asBitmap()
                    .load(scaleListener.adapter.buildBackupUrl(url, view.backupPicHostIndex))
                    .listener(scaleListener.adapter.glideListener)
                    .into(target);
        }
    }


    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        WhiteboardView view = scaleListener.view;
        String url = scaleListener.pageUrl;
        LargePicTarget target = this;
        // Deferred with post because Glide does not allow a new load to start from inside a Target
        // callback.
        view.post(() -> retryLoad(view, url, target));
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // The zoom is read before resetDisplayRec resets it, then applied again to the new bitmap
        // at the original focus point.
        float scale = scaleListener.view.getScale();
        // Old shapes are cleared and requested again because the view's reported width and height
        // change to the new bitmap's size.
        scaleListener.view.onShapeClear();

        scaleListener.view.setCurrentWidth(resource.getWidth());
        scaleListener.view.setCurrentHeight(resource.getHeight());
        scaleListener.adapter.requestPageShapes(scaleListener.position);
        scaleListener.view.resetDisplayRec(resource.getWidth(), resource.getHeight());

        // Pages whose docId is "0" draw the bitmap layered over the adapter's skin drawable; other
        // pages show the bitmap alone.
        if (TextUtils.equals("0", scaleListener.adapter.docList.get(scaleListener.position).docId)) {
            Drawable drawable1 = new BitmapDrawable(scaleListener.container.getResources(), resource);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{scaleListener.adapter.skinDrawable, drawable1});
            scaleListener.view.setImageDrawable(layerDrawable);
        } else {
            scaleListener.view.setImageBitmap(resource);
        }
        // If setScale throws IllegalArgumentException, the error is ignored and the view keeps the
        // scale that resetDisplayRec gave it.
        try {
            scaleListener.view.setScale(scale, focusX, focusY, false);
        } catch (IllegalArgumentException e) {
        }
    }
}
