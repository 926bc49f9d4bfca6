/*
 * Draws a rectangle annotation from startPoint using width and height, mapped through the view
 * matrix, as a stroked outline plus an optional fill. isValid rejects shapes with zero width or
 * height, and the fill is drawn only when a fill color is set.
 */
package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class RectAnnotation extends ShapeBase {

    public Paint fillPaint;
    public int width;
    public int height;
    public String fillColor;
    public Float fillAlpha;
    public float strokeWidth;

    public RectAnnotation(Paint paint) {
        super(paint);
        // The outline paint is set to stroke only; the fill uses its own paint.
        this.paint.setStyle(Paint.Style.STROKE);
    }

    public RectAnnotation(Paint paint, float strokeWidth, String fillColor, Float fillAlpha) {
        super(paint);
        this.strokeWidth = strokeWidth;
        this.fillColor = fillColor;
        this.fillAlpha = fillAlpha;
        this.paint.setStyle(Paint.Style.STROKE);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void updateFrom(ShapeBase shapeBase) {

    }

    @Override
    public boolean isValid() {
        return width != 0 && height != 0;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        float[] points = new float[4];
        points[0] = startPoint.x;
        points[1] = startPoint.y;
        // Width and height may be negative, so the fill below orders the corners with min and max.
        points[2] = startPoint.x + width;
        points[3] = startPoint.y + height;

        matrix.mapPoints(points);
        canvas.drawRect(points[0], points[1], points[2], points[3], paint);

        if (fillColor != null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setDither(true);
            // Color.parseColor throws IllegalArgumentException for an unrecognized color string.
            fillPaint.setColor(Color.parseColor(fillColor));
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (fillAlpha != null) {
                // fillAlpha is a 0 to 1 fraction scaled to 0 to 255; 0.5 gives 127.
                fillPaint.setAlpha((int) (255 * fillAlpha));
            }
            // Insets the fill by half the stroke width on each side. Mapped corners (10,10) to
            // (110,60) with strokeWidth 4 give a fill from (12,12) to (108,58).
            int left = (int) (Math.min(points[0], points[2]) + strokeWidth / 2);
            int top = (int) (Math.min(points[1], points[3]) + strokeWidth / 2);
            int right = (int) (Math.max(points[0], points[2]) - strokeWidth / 2);
            int bottom = (int) (Math.max(points[1], points[3]) - strokeWidth / 2);
            canvas.drawRect(left, top, right, bottom, fillPaint);
        }
    }
}
