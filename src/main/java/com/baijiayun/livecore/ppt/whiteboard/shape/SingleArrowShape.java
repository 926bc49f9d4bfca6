/*
 * Builds a closed polygon outline for a straight arrow running from the shape's source point to
 * the last appended point, with a triangular head at the end and, when double, a second head at
 * the source, then strokes it and optionally fills it. getLinePoints computes the vertices, using
 * rotatePointBy for the barbs and computeSymmetryPoint for the far side of the shaft. Those
 * helpers share arrowCenterX/Y as input and mPoint as output. onDraw maps the vertices through the
 * view matrix, keeps the unmapped copy for getPoints, and records the mapped integer bounding box
 * that the hit tests read.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baijiayun.livecore.models.LPPointF;

import java.util.ArrayList;

public class SingleArrowShape extends Shape {
    private Paint fillPaint;
    /**
     * Fill color, or Color.TRANSPARENT (0) when onDraw should skip the fill pass.
     */
    private int fillStyle;
    private PointF endPoint;
    /**
     * Barb rotation in radians about arrowCenter; the default 2π/3 puts the tip and both barbs
     * 120° apart, an equilateral head. setAngle replaces it.
     */
    private double angle;
    /**
     * Pivot read by rotatePointBy, so it must be set before each rotation.
     */
    private double arrowCenterX;
    private double arrowCenterY;

    /**
     * Output slot of rotatePointBy, overwritten on every call, so callers copy it out before
     * rotating again.
     */
    private PointF mPoint = new PointF();
    /**
     * Recomputed in getLinePoints; the shaft's two long edges sit thickness/2 either side of the
     * centre line.
     */
    private float thickness;
    /**
     * Unmapped vertices from the last onDraw; empty before the first draw.
     */
    private ArrayList<LPPointF> points = new ArrayList<>();

    /**
     * Mapped, integer bounds from the last onDraw; the extreme starting values make isInBoundary
     * false before any draw.
     */
    private int right, left, bottom, top;
    private boolean isDouble;

    public SingleArrowShape(Paint paint, boolean isFill, boolean isDouble) {
        super(paint);
        mPaint = paint;
        left = Integer.MAX_VALUE;
        right = Integer.MIN_VALUE;
        bottom = Integer.MIN_VALUE;
        top = Integer.MAX_VALUE;
        angle = (2 * Math.PI / 3);
        // Sets the width on the Paint object passed in, so the caller's paint changes too.
        mPaint.setStrokeWidth(2);
        thickness = mPaint.getStrokeWidth();
        // Fill color is captured once here; later color changes on the paint don't alter it.
        fillStyle = isFill ? mPaint.getColor() : Color.TRANSPARENT;
        this.isDouble = isDouble;
    }

    @Override
    public void appendPoint(LPPointF point) {
        // Only the latest point is kept, and by reference, so moveShapeBy also shifts the caller's
        // point object.
        endPoint = point;
    }

    @Override
    public RectF getBoundary() {
        // Unlike left/right/top/bottom, this box is in unmapped coordinates, with each value
        // truncated to int.
        float[] points = getLinePoints();
        if (points == null) {
            return null;
        }
        int maxX = (int) points[0];
        int maxY = (int) points[1];
        int minX = (int) points[0];
        int minY = (int) points[1];
        // Steps over x,y pairs starting from the second vertex.
        for (int i = 2; i < points.length; i += 2) {
            if (points[i] > maxX) {
                maxX = (int) points[i];
            }
            if (points[i + 1] > maxY) {
                maxY = (int) points[i + 1];
            }
            if (points[i] < minX) {
                minX = (int) points[i];
            }
            if (points[i + 1] < minY) {
                minY = (int) points[i + 1];
            }
        }
        return new RectF(minX, minY, maxX, maxY);
    }

    @Override
    public void copyShape(Shape shape) {

    }

    private float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    private float[] getLinePoints() {
        float defaultLength = 10;
        // With the stroke width of 2 set in the constructor, this threshold is 10.
        float minAllowHeadLength = mPaint.getStrokeWidth() * 5;
        float HeadLength = defaultLength;
        float distance = getDistance(mSourcePoint.x, mSourcePoint.y, endPoint.x, endPoint.y);
        // 计算线的角度代替 ATAN
        double lineAngle = Math.atan2(endPoint.y - mSourcePoint.y, endPoint.x - mSourcePoint.x);
        if (Double.isNaN(lineAngle)) {
            return null;
        }

        // Head length traced with stroke width 2: distance 8 gives 1.6, distance 30 gives 6, and
        // distance 100 gives 20, which is capped to 10.
        if (distance < minAllowHeadLength) {
            // 终点与起始点距离过短时按比例缩小箭头
            thickness = mPaint.getStrokeWidth();
            HeadLength = distance / 5;
        } else {
            // 设置箭头的比例关系
            thickness = minAllowHeadLength;
            if (distance / 5 > defaultLength) {
                HeadLength = defaultLength;
            } else {
                HeadLength = distance / 5;
            }
        }
        // 线宽为画笔宽度的两倍
        thickness = mPaint.getStrokeWidth() * 2;

        // The head's base point on the centre line, HeadLength back from the tip. For example,
        // (0,0) to (100,0) with stroke 2 gives head 10 and centre (90,0).
        arrowCenterX = endPoint.x - HeadLength * Math.cos(lineAngle);
        arrowCenterY = endPoint.y - HeadLength * Math.sin(lineAngle);
        float[] points;
        // The single arrow has 8 vertices, the last repeating the first; the double arrow has 11.
        if (isDouble) {
            points = new float[22];
        } else {
            points = new float[16];
        }
        // 起点（偏移半个线宽）
        points[0] = (float) (mSourcePoint.x + (thickness / 2) * Math.sin(lineAngle));
        points[1] = (float) (mSourcePoint.y - (thickness / 2) * Math.cos(lineAngle));
        // 坐标1，去掉箭头高度
        points[2] = (float) (mSourcePoint.x + (thickness / 2) * Math.sin(lineAngle) + (distance - HeadLength) * Math.cos(lineAngle));
        points[3] = (float) (mSourcePoint.y - (thickness / 2) * Math.cos(lineAngle) + (distance - HeadLength) * Math.sin(lineAngle));
        // 坐标2，箭头左端点
        rotatePointBy(endPoint, angle);
        points[4] = mPoint.x;
        points[5] = mPoint.y;
        // 坐标3，箭头顶点
        points[6] = endPoint.x;
        points[7] = endPoint.y;
        // 坐标4，箭头右端点
        rotatePointBy(mPoint, angle);
        points[8] = mPoint.x;
        points[9] = mPoint.y;

        // 坐标5，对称坐标1并取反向延长线上的点
        Point symmetrySource = new Point((int)(mSourcePoint.x + (thickness / 2) * Math.sin(lineAngle)), (int)(mSourcePoint.y - (thickness / 2) * Math.cos(lineAngle)));
        // Mirroring across the centre line turns (0,-2) into (0,2); adding the shaft length gives
        // the far-side base (90,2).
        Point symmetryPoint = computeSymmetryPoint(symmetrySource);
        points[10] = (float) (symmetryPoint.x + Math.cos(lineAngle) * (distance - HeadLength));
        points[11] = (float) (symmetryPoint.y + Math.sin(lineAngle) * (distance - HeadLength));
        // 坐标6，对称坐标1并取反向
        points[12] = symmetryPoint.x;
        points[13] = symmetryPoint.y;

        if (isDouble) {
            // The second head pivots on the source point. Its tip lies HeadLength behind the
            // source, pointing away from the end point.
            arrowCenterX = mSourcePoint.x;
            arrowCenterY = mSourcePoint.y;
            rotatePointBy(new PointF(mSourcePoint.x - (int) (HeadLength * Math.cos(lineAngle)), mSourcePoint.y - (int) (HeadLength * Math.sin(lineAngle))), angle);
            // 坐标7，箭头左端点
            points[14] = mPoint.x;
            points[15] = mPoint.y;
            // 坐标8，箭头顶点
            points[16] = mSourcePoint.x - (int) (HeadLength * Math.cos(lineAngle));
            points[17] = mSourcePoint.y - (int) (HeadLength * Math.sin(lineAngle));
            // 坐标9，箭头右端点
            rotatePointBy(mPoint, angle);
            points[18] = mPoint.x;
            points[19] = mPoint.y;

            // The outline returns to the mirrored start point. That point already appears at
            // points[12..13].
            points[20] = symmetryPoint.x;
            points[21] = symmetryPoint.y;
        } else {
            // Repeats the first vertex so the single-arrow outline ends where it began.
            points[14] = (float) (mSourcePoint.x + (thickness / 2) * Math.sin(lineAngle));
            points[15] = (float) (mSourcePoint.y - (thickness / 2) * Math.cos(lineAngle));
        }


        return points;
    }

    // 求点关于起点到终点所在直线的对称点
    private Point computeSymmetryPoint(Point origin) {
        Point result = new Point();

        float a = endPoint.y - mSourcePoint.y;
        float b = mSourcePoint.x - endPoint.x;
        float c = mSourcePoint.y * (endPoint.x - mSourcePoint.x) - mSourcePoint.x * (endPoint.y - mSourcePoint.y);
        float d = -2f * (a * origin.x + b * origin.y + c) / (a * a + b * b);
        result.x = (int) (origin.x + a * d);
        result.y = (int) (origin.y + b * d);
        return result;
    }

    @Override
    public ArrayList<LPPointF> getPoints() {
        return points;
    }

    /**
     * Standard 2D rotation about (arrowCenterX, arrowCenterY). The result is truncated to int and
     * written into mPoint instead of being returned.
     */
    private void rotatePointBy(PointF point, double angle) {
        double x1 = point.x - arrowCenterX;
        double y1 = point.y - arrowCenterY;

        double rotateX = x1 * Math.cos(angle) - y1 * Math.sin(angle);
        double rotateY = x1 * Math.sin(angle) + y1 * Math.cos(angle);


        mPoint.x = (int) (rotateX + arrowCenterX);
        mPoint.y = (int) (rotateY + arrowCenterY);
    }

    @Override
    public boolean isBoundaryOverlap(RectF rect) {
        // Rejects only when the rect lies wholly to one side of the last drawn bounds, so touching
        // edges count as overlap.
        return !(rect.right < left || rect.bottom < top || right < rect.left || bottom < rect.top);
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        return left <= x && top <= y && right >= x && bottom >= y;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
    }

    @Override
    public boolean isValid() {
        return endPoint != null && mSourcePoint != null;
    }

    @Override
    public void moveShapeBy(float distanceX, float distanceY) {
        // Both ends shift in place; the vertices and bounds are recomputed at the next draw.
        endPoint.x += distanceX;
        endPoint.y += distanceY;

        mSourcePoint.x += distanceX;
        mSourcePoint.y += distanceY;
    }

    @Override
    public void onDraw(Canvas gcs, Matrix matrix) {
        onDraw(gcs, matrix, null);
    }

    @Override
    public void scaleShapeBy(int index, float beforeWidth, float beforeHeight, float sx, float sy, RectF matrix, boolean keepRatio) {

    }

    /**
     * Changes the spread of the barbs, not the direction of the line.
     */
    @Override
    public void setAngle(float angle) {
        this.angle = angle;
    }

    @Override
    public void onDraw(Canvas gcs, Matrix matrix, ShapeRegionInfo shapeInfo) {
        // Arrows whose source and end points coincide are skipped entirely.
        if (mSourcePoint == null || endPoint == null
                || ((endPoint.x - mSourcePoint.x) == 0
                && (endPoint.y - mSourcePoint.y) == 0)) {
            return;
        }
        // Vertex order is start, shaft end, barb, tip, barb, then back along the mirrored side, so
        // the closed path traces the whole outline.
        float[] points = getLinePoints();
        if (points == null) {
            return;
        }

        // The unmapped copy is taken because mapPoints overwrites the array in place.
        float[] morigin = new float[points.length];
        System.arraycopy(points, 0, morigin, 0, points.length);

        if (matrix != null) {
            matrix.mapPoints(points);
        }
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        // Bounds are rebuilt from scratch on each draw. With a null canvas they are still updated,
        // without any drawing.
        left = right = (int) points[0];
        bottom = top = (int) points[1];
        this.points.clear();
        this.points.add(new LPPointF(morigin[0], morigin[1]));
        for (int i = 2; i < points.length; i += 2) {
            this.points.add(new LPPointF(morigin[i], morigin[i + 1]));
            path.lineTo(points[i], points[i + 1]);
            if (points[i] > right) {
                right = (int) points[i];
            }
            if (points[i + 1] > bottom) {
                bottom = (int) points[i + 1];
            }
            if (points[i] < left) {
                left = (int) points[i];
            }
            if (points[i + 1] < top) {
                top = (int) points[i + 1];
            }
        }
        path.close();
        if (gcs != null) {
            // The outline is stroked first; the fill pass then paints over it with the same path.
            gcs.drawPath(path, mPaint);
        }

        if (fillStyle != Color.TRANSPARENT && gcs != null) {
            // Created lazily and reconfigured on every filled draw; setAlpha(255) overrides any
            // alpha in fillStyle.
            if (fillPaint == null) {
                fillPaint = new Paint();
            }
            fillPaint.setAntiAlias(true);//去除锯齿
            fillPaint.setDither(true);//设置防抖动
            fillPaint.setColor(fillStyle);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);//填充类型
            fillPaint.setAlpha(255);
            gcs.drawPath(path, fillPaint);
        }
    }

    /**
     * Null until the first filled draw on a non-null canvas.
     */
    public Paint getFillPaint() {
        return fillPaint;
    }
}
