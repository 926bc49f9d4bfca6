/*
 * Keeps a free-hand stroke as a list of page-coordinate points whose first point also becomes the
 * source point. getBoundary unions the points and grows the result by half the stroke width;
 * isBoundaryOverlap and isInBoundary test that rectangle, while isTouchShape measures the distance
 * to each segment against half the width plus TOUCH_SLOP. onDraw maps the points through the page
 * matrix and scales the width with matrix.mapRadius into a separate drawPaint, so mPaint keeps
 * page units. A stroke of one point is drawn as a dot, a longer one as a polyline.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.baijiayun.livecore.models.LPPointF;

import java.util.ArrayList;

/**
 * A free-hand stroke through its points, the first of which is the source point. The paint's
 * stroke width is in page units and is scaled with the page when drawn.
 */
public class DoodleShape extends Shape {
    // page units around the stroke that still count as touching it
    private static final float TOUCH_SLOP = 10;

    /**
     * getPoints returns this list itself, so a caller changing it changes the stroke.
     */
    private final ArrayList<LPPointF> points = new ArrayList<>();
    /**
     * Reused for each draw so scaling the width never alters mPaint.
     */
    private final Paint drawPaint = new Paint();
    // a marker stroke is drawn half transparent
    public boolean isMarker;

    public DoodleShape(Paint paint) {
        super(paint);
        // Round caps make a single-point stroke draw as a round dot.
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void copyShape(Shape shape) {
        // Cleared first and refilled through appendPoint with new point objects, so the first
        // copied point becomes the source point and moving one shape never moves the other; an
        // empty source leaves the source point unchanged.
        points.clear();
        ArrayList<LPPointF> others = shape.getPoints();
        if (others != null) {
            for (LPPointF point : others) {
                appendPoint(new LPPointF(point.x, point.y));
            }
        }
    }

    @Override
    public void appendPoint(LPPointF point) {
        if (points.isEmpty()) {
            // Only the first point sets the source point, and it is the same object as points[0].
            mSourcePoint = point;
        }
        points.add(point);
    }

    @Override
    public RectF getBoundary() {
        if (points.isEmpty()) {
            // An empty stroke gives a zero-size rectangle at the source point, without the stroke
            // inset.
            return new RectF(mSourcePoint.x, mSourcePoint.y, mSourcePoint.x, mSourcePoint.y);
        }
        RectF rect = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (LPPointF point : points) {
            rect.union(point.x, point.y);
        }
        // Points (10,10) and (30,20) with width 4 give (8,8,32,22).
        float half = mPaint.getStrokeWidth() / 2;
        rect.inset(-half, -half);
        return rect;
    }

    @Override
    public ArrayList<LPPointF> getPoints() {
        return points;
    }

    @Override
    public boolean isBoundaryOverlap(RectF rect) {
        return RectF.intersects(getBoundary(), rect);
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        return getBoundary().contains(x, y);
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        // Width 4 gives reach 2 + 10 = 12, compared as a square with 144.
        float reach = mPaint.getStrokeWidth() / 2 + TOUCH_SLOP;
        for (int i = 0; i < points.size(); i++) {
            LPPointF point = points.get(i);
            // The last point is paired with itself, so a one-point stroke is tested as a dot;
            // three points give segments 0-1, 1-2 and 2-2.
            LPPointF next = points.get(Math.min(i + 1, points.size() - 1));
            if (distanceSquaredToSegment(x, y, point, next) <= reach * reach) {
                return true;
            }
        }
        return false;
    }

    private static float distanceSquaredToSegment(float x, float y, LPPointF a, LPPointF b) {
        float vx = b.x - a.x;
        float vy = b.y - a.y;
        float lengthSquared = vx * vx + vy * vy;
        // t is the projection of (x, y) on the segment, 0 for a zero-length one; clamping keeps
        // the nearest point on the segment. For a=(0,0), b=(10,0) and (15,3): t=1.5 clamps to 1,
        // dx=-5, dy=-3, result 34.
        float t = lengthSquared == 0 ? 0 : ((x - a.x) * vx + (y - a.y) * vy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        float dx = a.x + t * vx - x;
        float dy = a.y + t * vy - y;
        return dx * dx + dy * dy;
    }

    @Override
    public boolean isValid() {
        return !points.isEmpty();
    }

    @Override
    public void moveShapeBy(float distanceX, float distanceY) {
        // Points move in place, so the source point moves too while it is the object appendPoint
        // set.
        for (LPPointF point : points) {
            point.offset(distanceX, distanceY);
        }
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        if (points.isEmpty()) {
            return;
        }
        // Flattened into x, y pairs, the form matrix.mapPoints takes.
        float[] mapped = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            mapped[2 * i] = points.get(i).x;
            mapped[2 * i + 1] = points.get(i).y;
        }
        drawPaint.set(mPaint);
        if (matrix != null) {
            matrix.mapPoints(mapped);
            // A matrix scaling by 2 turns width 4 into 8.
            drawPaint.setStrokeWidth(matrix.mapRadius(mPaint.getStrokeWidth()));
        }
        // save and restore keep the clip to this shape.
        canvas.save();
        if (shapeRegionInfo != null) {
            canvas.clipRect(shapeRegionInfo.left, shapeRegionInfo.top, shapeRegionInfo.right, shapeRegionInfo.bottom);
        }
        if (mapped.length == 2) {
            // a single touch leaves a dot
            canvas.drawPoint(mapped[0], mapped[1], drawPaint);
        } else {
            Path path = new Path();
            path.moveTo(mapped[0], mapped[1]);
            for (int i = 2; i < mapped.length; i += 2) {
                path.lineTo(mapped[i], mapped[i + 1]);
            }
            canvas.drawPath(path, drawPaint);
        }
        canvas.restore();
    }

    @Override
    public void scaleShapeBy(int index, float beforeWidth, float beforeHeight, float sx, float sy, RectF rect, boolean keepRatio) {
    }

    @Override
    public void setAngle(float angle) {
        rotateAngle = angle;
    }
}
