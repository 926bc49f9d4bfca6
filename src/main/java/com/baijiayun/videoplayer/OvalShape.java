/*
 * Draws an oval, or a circle when width equals height, in the box from point to point plus width
 * and height. Both corners are mapped through the given matrix, the oval is drawn with paint, and
 * an outline is drawn with strokePaint when one is set.
 */
package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * 画椭圆、正圆（width == height）的形状
 */
public class OvalShape extends ShapeBase {
    public Paint strokePaint;
    public float strokeWidth;
    public int width;
    public int height;

    public OvalShape(Paint paint, Paint strokePaint, float strokeWidth) {
        super(paint);
        this.strokePaint = strokePaint;
        this.strokeWidth = strokeWidth;
    }

    /**
     * A shape with zero width or height reports no size.
     */
    @Override
    public boolean hasSize() {
        return width != 0 && height != 0;
    }

    @Override
    public void onAttach(ShapeBase attachedShape) {

    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        float[] pts = new float[4];
        PointF point = this.point;
        pts[0] = point.x;
        pts[1] = point.y;
        pts[2] = pts[0] + width;
        pts[3] = pts[1] + height;
        matrix.mapPoints(pts);

        RectF rect = new RectF();
        rect.left = pts[0];
        rect.top = pts[1];
        rect.right = pts[2];
        rect.bottom = pts[3];
        canvas.drawOval(rect, paint);

        if (strokePaint != null) {
            RectF strokeRect = new RectF();
            // The outline box is inset by half the stroke width on each side so a centred stroke
            // stays within the oval's box; a width of 4 moves each edge 2 pixels.
            strokeRect.left = pts[0] + strokeWidth / 2;
            strokeRect.top = pts[1] + strokeWidth / 2;
            strokeRect.right = pts[2] - strokeWidth / 2;
            strokeRect.bottom = pts[3] - strokeWidth / 2;
            canvas.drawOval(strokeRect, strokePaint);
        }
    }
}
