package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A whiteboard shape of the playback, drawn in page coordinates that the matrix maps onto the
 * view. startPoint, point and position name the same anchor object, whichever a shape reads.
 * Callers use isValid and copyFrom; the hooks they fall back to let each shape override the one
 * that suits it.
 */
public abstract class ShapeBase {
    public Paint paint;
    public String id;
    public String tag;
    public PointF startPoint = new PointF();
    public PointF point = startPoint;
    public PointF position = startPoint;

    public ShapeBase(Paint paint) {
        this.paint = paint;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPosition(PointF position) {
        this.startPoint = position;
        this.point = position;
        this.position = position;
    }

    public abstract void draw(Canvas canvas, Matrix matrix);

    /**
     * Whether the shape has anything to draw; falls back to hasContent.
     */
    public boolean isValid() {
        return hasContent();
    }

    public boolean hasContent() {
        return hasSize();
    }

    public boolean hasSize() {
        return true;
    }

    /**
     * Takes over the state of another shape of the same kind; falls back to updateFrom.
     */
    public void copyFrom(ShapeBase shapeBase) {
        updateFrom(shapeBase);
    }

    public void updateFrom(ShapeBase shapeBase) {
        onAttach(shapeBase);
    }

    public void onAttach(ShapeBase attachedShape) {
    }
}
