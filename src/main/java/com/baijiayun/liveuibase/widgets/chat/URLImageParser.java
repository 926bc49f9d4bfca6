/*
 * getDrawable returns a square drawable, with the rounded text size as its side, that draws
 * nothing until Glide delivers a bitmap of that size. The load callback puts the bitmap into that
 * drawable and sets the text view's text again so it lays out and draws with the picture.
 */
package com.baijiayun.liveuibase.widgets.chat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Gives a text line an image from a URL: a drawable of the text's size at once, filled when the
 * image has loaded, then the text view is redrawn.
 */
public class URLImageParser {

    private final TextView view;
    private final int size;

    public URLImageParser(TextView view, float textSize) {
        this.view = view;
        // Rounded to whole pixels: 14.6 becomes 15.
        this.size = Math.round(textSize);
    }

    public Drawable getDrawable(String url) {
        UrlDrawable drawable = new UrlDrawable();
        // Bounds are set now so the text reserves the space before the picture arrives.
        drawable.setBounds(0, 0, size, size);
        // The target's size asks Glide for a bitmap scaled to the same square.
        Glide.with(view.getContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>(size, size) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                drawable.image = new BitmapDrawable(view.getResources(), resource);
                drawable.image.setBounds(0, 0, size, size);
                view.invalidate();
                // Setting the same text again makes the view lay out and draw its spans again, now
                // with the picture.
                view.setText(view.getText());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        return drawable;
    }

    /**
     * Draws only the loaded picture, and nothing before it arrives.
     */
    private static class UrlDrawable extends BitmapDrawable {
        private Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }
    }
}
