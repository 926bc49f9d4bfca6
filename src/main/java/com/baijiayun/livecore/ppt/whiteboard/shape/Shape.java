package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPPointF;

import java.util.ArrayList;

/**
 * A shape on a whiteboard page. Points are in page coordinates; onDraw maps them to the canvas
 * through the page's matrix.
 */
public abstract class Shape {
    // id in the room, and number and name of the user who drew it
    public String id;
    public String number;
    public String userName;
    // role of the user who drew it, known only for shapes drawn here
    public LPConstants.LPUserType userType;
    // a pen hovering over the board, shown as a laser trace
    public boolean isHoverTrace;

    protected Paint mPaint;
    protected LPPointF mSourcePoint = new LPPointF(0, 0);
    protected float rotateAngle;

    public Shape(Paint paint) {
        mPaint = paint;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public LPPointF getSourcePoint() {
        return mSourcePoint;
    }

    public void setSourcePoint(LPPointF sourcePoint) {
        mSourcePoint = sourcePoint;
    }

    /**
     * (x, y) turned by angle degrees, clockwise on the screen, around (centerX, centerY).
     */
    protected PointF calcRotatePoint(float x, float y, float centerX, float centerY, float angle) {
        double radians = Math.toRadians(angle);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        float dx = x - centerX;
        float dy = y - centerY;
        return new PointF((float) (centerX + dx * cos - dy * sin), (float) (centerY + dx * sin + dy * cos));
    }

    /**
     * The angle in degrees, in (-180, 180], from the line centre-to-(fromX, fromY) to the line
     * centre-to-(toX, toY), clockwise on the screen.
     */
    protected float getIn_angle(float centerX, float centerY, float fromX, float fromY, float toX, float toY) {
        double from = Math.atan2(fromY - centerY, fromX - centerX);
        double to = Math.atan2(toY - centerY, toX - centerX);
        double degrees = Math.toDegrees(to - from);
        while (degrees > 180) {
            degrees -= 360;
        }
        while (degrees <= -180) {
            degrees += 360;
        }
        return (float) degrees;
    }

    public abstract void copyShape(Shape shape);

    public abstract void appendPoint(LPPointF point);

    public abstract RectF getBoundary();

    public abstract ArrayList<LPPointF> getPoints();

    public abstract boolean isBoundaryOverlap(RectF rect);

    public abstract boolean isInBoundary(float x, float y);

    public abstract boolean isTouchShape(float x, float y);

    public abstract boolean isValid();

    public abstract void moveShapeBy(float distanceX, float distanceY);

    public abstract void onDraw(Canvas canvas, Matrix matrix);

    public abstract void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo);

    public abstract void scaleShapeBy(int index, float beforeWidth, float beforeHeight, float sx, float sy, RectF rect, boolean keepRatio);

    public abstract void setAngle(float angle);
}
