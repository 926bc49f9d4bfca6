/*
 * Keeps one point: appendPoint replaces the list's content and the source point, so the shape is
 * always its latest position. It is drawn as a filled red circle of RADIUS pixels at the mapped
 * point; only the position goes through the matrix, so zoom leaves the radius alone. isInBoundary
 * and isTouchShape always answer false, so touches never pick it, while isBoundaryOverlap checks
 * whether the point lies in the given rectangle.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.baijiayun.livecore.models.LPPointF;

import java.util.ArrayList;

/**
 * A laser pointer: a red dot at the last point it was moved to. Its size does not change with
 * the page's zoom.
 */
public class LaserShape extends Shape {
    // radius of the dot in canvas pixels
    private static final float RADIUS = 8;

    private final ArrayList<LPPointF> points = new ArrayList<>();

    public LaserShape(Paint paint) {
        super(paint);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.RED);
    }

    @Override
    public void copyShape(Shape shape) {
        // Takes only the other shape's source point, as a new object.
        appendPoint(new LPPointF(shape.getSourcePoint().x, shape.getSourcePoint().y));
    }

    /**
     * Moves the dot to point.
     */
    @Override
    public void appendPoint(LPPointF point) {
        mSourcePoint = point;
        // Cleared first so the list never holds more than the latest point.
        points.clear();
        points.add(point);
    }

    @Override
    public RectF getBoundary() {
        // A zero-size rectangle at the point.
        return new RectF(mSourcePoint.x, mSourcePoint.y, mSourcePoint.x, mSourcePoint.y);
    }

    @Override
    public ArrayList<LPPointF> getPoints() {
        return points;
    }

    @Override
    public boolean isBoundaryOverlap(RectF rect) {
        // RectF.contains counts the left and top edges but not the right and bottom ones.
        return rect.contains(mSourcePoint.x, mSourcePoint.y);
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        return false;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
    }

    @Override
    public boolean isValid() {
        return !points.isEmpty();
    }

    @Override
    public void moveShapeBy(float distanceX, float distanceY) {
        // While the point came from appendPoint it is also the list's only element, so both move.
        mSourcePoint.offset(distanceX, distanceY);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        // Before the first appendPoint nothing is drawn, although the source point starts at
        // (0,0).
        if (!isValid()) {
            return;
        }
        float[] point = {mSourcePoint.x, mSourcePoint.y};
        if (matrix != null) {
            matrix.mapPoints(point);
        }
        canvas.drawCircle(point[0], point[1], RADIUS, mPaint);
    }

    @Override
    public void scaleShapeBy(int index, float beforeWidth, float beforeHeight, float sx, float sy, RectF rect, boolean keepRatio) {
    }

    @Override
    public void setAngle(float angle) {
        rotateAngle = angle;
    }
}
