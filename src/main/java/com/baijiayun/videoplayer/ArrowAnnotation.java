/*
 * Draws an arrow annotation: a shaft from startPoint to the middle of a triangular head whose tip
 * is (tipX, tipY). The constructor sizes the head from the paint's stroke width.
 * computeArrowPoints must run after the start and tip are set, because draw only reads the cached
 * corner fields and maps every point through the matrix.
 */
package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class ArrowAnnotation extends ShapeBase {
    public double angle;
    public double arrowLength;
    public int tipX, tipY, leftX, leftY, rightX, rightY;

    public ArrowAnnotation(Paint paint) {
        super(paint);
        // Worked example: stroke width 2 gives s = 22 and t = 10, so angle = atan(10/22) ≈ 0.427
        // rad and arrowLength = sqrt(584) ≈ 24.2. Each side of the head is therefore about 24
        // units long and meets the shaft at about 24 degrees.
        double strokeWidth = paint.getStrokeWidth();
        double s = 20.0 + strokeWidth;
        double t = 8.0 + strokeWidth;
        //φ = atan(t/s)
        angle = Math.atan(t / s);

        arrowLength = Math.sqrt(t * t + s * s);
    }

    @Override
    public void updateFrom(ShapeBase shapeBase) {

    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        float[] points = new float[10];
        points[0] = startPoint.x;//start
        points[1] = startPoint.y;
        points[2] = tipX;//tip
        points[3] = tipY;
        points[4] = leftX;//left
        points[5] = leftY;
        points[6] = rightX;//right
        points[7] = rightY;
        // Integer division truncates the base midpoint.
        points[8] = (leftX + rightX) / 2;//base of the head
        points[9] = (leftY + rightY) / 2;
        matrix.mapPoints(points);
        // The shaft stops at the base of the head instead of the tip.
        canvas.drawLine(points[0], points[1], points[8], points[9], paint);
        Path path = new Path();
        path.moveTo(points[2], points[3]);
        path.lineTo(points[4], points[5]);
        path.lineTo(points[6], points[7]);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void setTipX(int tipX) {
        this.tipX = tipX;
    }

    public void setTipY(int tipY) {
        this.tipY = tipY;
    }

    /**
     * Rotates the start-to-tip vector by +angle and by -angle, rescales each to arrowLength, and
     * subtracts it from the tip. Example: start (0,0), tip (100,0) and the stroke-2 values give a
     * left offset of about (22,10), so left = (78,-10) and right = (78,10) after truncation.
     */
    public void computeArrowPoints() {
        double[] left = rotatePoint(tipX - (int) startPoint.x, tipY - (int) startPoint.y, angle, true, arrowLength);
        double[] right = rotatePoint(tipX - (int) startPoint.x, tipY - (int) startPoint.y, -angle, true, arrowLength);
        double l_x = tipX - left[0];
        double l_y = tipY - left[1];
        double r_x = tipX - right[0];
        double r_y = tipY - right[1];
        leftX = Double.valueOf(l_x).intValue();
        leftY = Double.valueOf(l_y).intValue();
        rightX = Double.valueOf(r_x).intValue();
        rightY = Double.valueOf(r_y).intValue();
    }

    /**
     * Applies a plain 2D rotation to the vector (tipX, tipY), whose parameters shadow the fields.
     * When adjustMagnitude is true, the result is normalized and scaled to adjustedMagnitude; when
     * it is false, the returned array stays {0, 0}.
     */
    public double[] rotatePoint(int tipX, int tipY, double radian, boolean adjustMagnitude, double adjustedMagnitude) {
        double[] rotatedPoint = new double[2];
        double cosx = (tipX * Math.cos(radian)) - (tipY * Math.sin(radian));
        double siny = (tipX * Math.sin(radian)) + (tipY * Math.cos(radian));
        if (adjustMagnitude) {
            double xx = Math.sqrt(cosx * cosx + siny * siny);
            cosx = cosx / xx;
            siny = siny / xx;
            cosx = cosx * adjustedMagnitude;
            siny = siny * adjustedMagnitude;
            rotatedPoint[0] = cosx;
            rotatedPoint[1] = siny;
        }
        return rotatedPoint;
    }
}
