/*
 * Collects shape settings through chained calls and builds a new GradientDrawable from them on
 * each build. Unset parts stay off: no fill unless solidColor is called, no stroke at width 0, and
 * no size unless both sides are set.
 */
package com.baijiayun.liveuibase.utils.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;

/**
 * Builds a GradientDrawable: a shape, its fill, stroke, corners and size.
 */
public class DrawableBuilder {

    private int shape = GradientDrawable.RECTANGLE;
    @ColorInt
    private Integer solidColor;
    private int strokeWidth;
    @ColorInt
    private int strokeColor;
    private float cornerRadius;
    /**
     * Top-left, top-right, bottom-right, bottom-left; null when all corners are alike.
     */
    private float[] radii;
    private int width = -1;
    private int height = -1;

    public DrawableBuilder shape(int shape) {
        this.shape = shape;
        return this;
    }

    public DrawableBuilder rectangle() {
        return shape(GradientDrawable.RECTANGLE);
    }

    public DrawableBuilder oval() {
        return shape(GradientDrawable.OVAL);
    }

    public DrawableBuilder size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public DrawableBuilder solidColor(@ColorInt int color) {
        this.solidColor = color;
        return this;
    }

    public DrawableBuilder strokeWidth(int width) {
        this.strokeWidth = width;
        return this;
    }

    public DrawableBuilder strokeColor(@ColorInt int color) {
        this.strokeColor = color;
        return this;
    }

    /**
     * Clears any per-corner radii, so a later uniform radius wins over earlier corner calls.
     */
    public DrawableBuilder cornerRadius(int radius) {
        this.cornerRadius = radius;
        this.radii = null;
        return this;
    }

    public DrawableBuilder cornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        this.radii = new float[]{topLeft, topRight, bottomRight, bottomLeft};
        return this;
    }

    public DrawableBuilder topLeftRadius(int radius) {
        corners()[0] = radius;
        return this;
    }

    public DrawableBuilder bottomLeftRadius(int radius) {
        corners()[3] = radius;
        return this;
    }

    /**
     * Seeds all four corners from the current uniform radius on first use, so order matters:
     * cornerRadius(8) then topLeftRadius(0) gives 0, 8, 8, 8, while the reverse order ends with
     * all corners at 8.
     */
    private float[] corners() {
        if (radii == null) {
            radii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        }
        return radii;
    }

    public Drawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        if (solidColor != null) {
            drawable.setColor(solidColor);
        }
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        if (radii != null) {
            // GradientDrawable takes an x and a y radius per corner, so each value is doubled into
            // eight entries in the same corner order.
            drawable.setCornerRadii(new float[]{radii[0], radii[0], radii[1], radii[1],
                    radii[2], radii[2], radii[3], radii[3]});
        } else if (cornerRadius > 0) {
            drawable.setCornerRadius(cornerRadius);
        }
        if (width >= 0 && height >= 0) {
            drawable.setSize(width, height);
        }
        return drawable;
    }
}
