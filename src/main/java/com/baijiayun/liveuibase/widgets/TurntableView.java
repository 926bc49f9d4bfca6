/*
 * Draws a wheel of six sectors in alternating shades, rotated by a stored angle, with a hub and a
 * pointer that do not turn. startTurn animates that angle from where the wheel now stands to a
 * target that brings the chosen sector under the pointer, and each frame redraws. A new turn calls
 * release first, so only one animator drives the angle.
 */
package com.baijiayun.liveuibase.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * The lucky wheel: six sectors labelled "1" to "6" clockwise from the pointer at the top. A turn
 * spins some full rounds and stops with the chosen sector under the pointer.
 */
public class TurntableView extends View {
    private static final int SECTORS = 6;
    /**
     * Sixty degrees per sector.
     */
    private static final float SECTOR_ANGLE = 360f / SECTORS;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path pointer = new Path();
    private int sectorColor = Color.LTGRAY;
    private int centerBottomColor = Color.GRAY;
    /**
     * Degrees clockwise applied to the sectors and labels in onDraw; it keeps the last animated
     * value between turns.
     */
    private float rotation;
    /**
     * Null when idle or released.
     */
    private ValueAnimator animator;

    public TurntableView(Context context) {
        super(context);
    }

    public TurntableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSectorColor(int color) {
        sectorColor = color;
        invalidate();
    }

    public void setCenterBottomColor(int color) {
        centerBottomColor = color;
        invalidate();
    }

    public boolean isTurning() {
        return animator != null && animator.isRunning();
    }

    /**
     * Spins rounds full turns, then on to the sector labelled select (one of "1" to "6").
     */
    public void startTurn(String select, int rounds) {
        int index;
        try {
            // "3" gives index 2; text that is not a number returns without turning.
            index = Integer.parseInt(select) - 1;
        } catch (NumberFormatException e) {
            return;
        }
        if (index < 0 || index >= SECTORS) {
            return;
        }
        // The modulo starts the spin from where the wheel now looks, not from a growing total:
        // 1350 becomes 270.
        float start = rotation % 360;
        // the sector's middle comes to the top (the wheel turns clockwise)
        float end = rounds * 360f + 360f - (index * SECTOR_ANGLE + SECTOR_ANGLE / 2);
        release();
        // Example: select "2", rounds 3 gives index 1 and end 1080 + 360 - 90 = 1350. That is 270
        // modulo 360, which turns the sector's middle (0°, the 3 o'clock direction) to -90°, the
        // top.
        animator = ValueAnimator.ofFloat(start, end);
        // 600 ms per round: 3 rounds last 1.8 s.
        animator.setDuration(rounds * 600L);
        // Slows toward the stop.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            rotation = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void release() {
        if (animator != null) {
            // Listeners go first, so cancelling delivers no further frame and the rotation stays
            // at its last value.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // 85% of the smaller half: a 400×300 view gives centre (200, 150) and radius 127.5.
        float radius = Math.min(cx, cy) * 0.85f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 5);
        canvas.save();
        // Only the sectors and labels are rotated; the hub and pointer are drawn after restore and
        // stay still.
        canvas.rotate(rotation, cx, cy);
        for (int i = 0; i < SECTORS; i++) {
            // sector i spans clockwise from the top (-90 degrees)
            float startAngle = -90 + i * SECTOR_ANGLE;
            paint.setColor(sectorColor);
            // setColor also resets the alpha, so the alpha is set after it: even sectors are
            // opaque and odd ones are faded.
            paint.setAlpha(i % 2 == 0 ? 255 : 140);
            canvas.drawArc(oval, startAngle, SECTOR_ANGLE, true, paint);
            double middle = Math.toRadians(startAngle + SECTOR_ANGLE / 2);
            paint.setColor(Color.DKGRAY);
            // Each label sits at 65% of the radius on its sector's middle line; the extra third of
            // the text size lowers the baseline so the digit looks centred.
            canvas.drawText(String.valueOf(i + 1), cx + (float) Math.cos(middle) * radius * 0.65f,
                    cy + (float) Math.sin(middle) * radius * 0.65f + paint.getTextSize() / 3, paint);
        }
        canvas.restore();
        paint.setColor(centerBottomColor);
        canvas.drawCircle(cx, cy, radius / 4, paint);
        pointer.reset();
        // The pointer is a triangle from the hub's top edge up to half the radius, in the hub's
        // colour.
        pointer.moveTo(cx - radius / 10, cy - radius / 4);
        pointer.lineTo(cx, cy - radius / 2);
        pointer.lineTo(cx + radius / 10, cy - radius / 4);
        pointer.close();
        canvas.drawPath(pointer, paint);
    }
}
