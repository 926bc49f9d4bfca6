/*
 * Draws a freehand stroke from a queue of points that may grow while drawing. draw snapshots the
 * queue, maps each point with the matrix's scale and translation entries, and builds a path of
 * straight segments or quadratic curves. While drawing it also records the screen bounding box in
 * minX..maxY and the mapped points in cachedPoints, reusing those PointF objects across frames.
 */
package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StrokeShape extends ShapeBase {
    public Paint borderPaint;
    public boolean closed;

    /**
     * Concurrent queue, so points can be offered while draw iterates its own snapshot.
     */
    public ConcurrentLinkedQueue<PointF> points;

    public List<PointF> cachedPoints;

    /**
     * Smoothing needs more than this many points.
     */
    public final int pointLimit = 5;

    public boolean smooth;

    public int mode;
    public int minX = Integer.MAX_VALUE;
    public int minY = Integer.MAX_VALUE;
    public int maxX = Integer.MIN_VALUE;
    public int maxY = Integer.MIN_VALUE;

    public List<PointF> snapshot;
    public float[] matrixValues = new float[9];
    public Path path;

    public StrokeShape(Paint paint, Paint borderPaint) {
        super(paint);
        this.borderPaint = borderPaint;
        points = new ConcurrentLinkedQueue<>();
        cachedPoints = new ArrayList<>();
        path = new Path();
    }

    public void setPoints(ArrayList<PointF> pointFS) {
        points.clear();
        for (PointF pointF : pointFS) {
            points.offer(pointF);
        }
    }

    @Override
    public void copyFrom(ShapeBase shapeBase) {
        StrokeShape shape = (StrokeShape) shapeBase;
        this.borderPaint = shape.borderPaint;
        this.smooth = shape.smooth;
        this.mode = shape.mode;
        // A new queue holding the same PointF objects, so adding or removing points on one shape
        // doesn't change the other's queue.
        this.points = new ConcurrentLinkedQueue<>(shape.points);
    }

    @Override
    public boolean hasContent() {
        return points.size() > 0;
    }

    public ArrayList<PointF> getPoints() {
        return new ArrayList<>(points);
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is id, tag and mode only, so two strokes with different points compare equal.
        if (!(obj instanceof StrokeShape)) {
            return false;
        } else {
            StrokeShape o = (StrokeShape) obj;
            return id.equals(o.id)
                    && tag.equals(o.tag)
                    && mode == o.mode;
        }
    }

    @Override
    public void setPosition(PointF position) {
        super.setPosition(position);
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        if (points.isEmpty()) {
            return;
        }
        // The snapshot keeps the count and order fixed for this frame even if points are added
        // meanwhile.
        snapshot = new ArrayList<>(points);
        path.reset();
        matrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        PointF oldPoint;
        int i = 0;
        float endX = -1, endY = -1;
        oldPoint = snapshot.get(0);
        if (oldPoint == null) {
            return;
        }
        // A single point has no segment, so it is drawn as a dot.
        if (snapshot.size() == 1) {
            canvas.drawPoint(oldPoint.x * scaleX + transX, oldPoint.y * scaleY + transY, getPaint());
            return;
        }
        path.moveTo(oldPoint.x * scaleX + transX, oldPoint.y * scaleY + transY);
        minX = Math.round(oldPoint.x * scaleX + transX);
        minY = Math.round(oldPoint.y * scaleY + transY);
        maxX = Math.round(oldPoint.x * scaleX + transX);
        maxY = Math.round(oldPoint.y * scaleY + transY);

        PointF cacheOldPoint = cachedPoints.isEmpty() ? null : cachedPoints.get(0);
        if (cacheOldPoint == null) {
            cacheOldPoint = new PointF(oldPoint.x * scaleX + transX, oldPoint.y * scaleY + transY);
            cachedPoints.add(cacheOldPoint);
        } else {
            cachedPoints.get(0).set(oldPoint.x * scaleX + transX, oldPoint.y * scaleY + transY);
        }
        // Parsed as (smooth && more than pointLimit points) || id empty: smooth with 6 points
        // curves, smooth with 5 points draws lines, and a shape with an empty id always curves.
        boolean enableSmooth = smooth && snapshot.size() > pointLimit || TextUtils.isEmpty(id);

        for (PointF newPoint : snapshot) {
            if (i == 0) {
                i++;
                continue;
            }
            endX = newPoint.x * scaleX + transX;
            endY = newPoint.y * scaleY + transY;
            // Each curve uses the previous point as control and ends at the midpoint towards the
            // next one, so consecutive curves join smoothly.
            if (enableSmooth) {
                float toX = oldPoint.x * scaleX + transX;
                float toY = oldPoint.y * scaleY + transY;
                path.quadTo(toX, toY,
                        (toX + endX) / 2, (toY + endY) / 2);
            } else {
                path.lineTo(endX, endY);
            }
            if (minX > endX) {
                minX = Math.round(endX);
            }
            if (minY > endY) {
                minY = Math.round(endY);
            }
            if (maxX < endX) {
                maxX = Math.round(endX);
            }
            if (maxY < endY) {
                maxY = Math.round(endY);
            }
            // Reuses the cached PointF at position i when one exists, and grows the cache only
            // when the stroke has more points than any earlier frame.
            if (cachedPoints.size() > i && cachedPoints.get(i) != null) {
                cachedPoints.get(i).set(endX, endY);
            } else {
                cacheOldPoint = new PointF(endX, endY);
                cachedPoints.add(cacheOldPoint);
            }

            i++;
            oldPoint = newPoint;
        }
        // Curves stop at the last midpoint, so a final line reaches the last point.
        if (enableSmooth) {
            if (i > 1) {
                path.lineTo(endX, endY);
            }
        }
        if (closed) {
            path.close();
        }
        canvas.drawPath(path, getPaint());
        // The border is drawn over the same path only for closed strokes.
        if (borderPaint != null && closed) {
            canvas.drawPath(path, borderPaint);
        }
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }
}
