/*
 * Draws a block of text at a position, with optional bold, italic and wrap width. Font size and
 * wrap width are scaled by the matrix's x scale, and the layout is placed at the position mapped
 * through the full matrix.
 */
package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextShape extends ShapeBase {

    public String text;
    public float maxWidth;
    public boolean bold = false;
    public boolean italic = false;
    public float baseTextSize;
    public TextPaint textPaint;

    public TextShape(Paint paint) {
        super(paint);
        textPaint = new TextPaint(paint);
        baseTextSize = textPaint.getTextSize();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setMaxWidth(float maxWidth) {
        // Keeps the wrap width at least the base text size.
        this.maxWidth = Math.max(maxWidth, baseTextSize);
    }

    @Override
    public void copyFrom(ShapeBase base) {

    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {

        float[] values = new float[10];
        matrix.getValues(values);
        // Index 0 is the matrix's x scale entry.
        float scaleX = values[0];
        textPaint.setTextSize(baseTextSize * scaleX);
        textPaint.setFakeBoldText(bold);
        textPaint.setStyle(Paint.Style.FILL);
        if (italic) {
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        } else {
            textPaint.setTypeface(Typeface.SANS_SERIF);
        }
        // A maxWidth of 0 or less means no wrapping: Integer.MAX_VALUE times the scale, whose
        // later int cast clamps to Integer.MAX_VALUE.
        float width = scaleX * (maxWidth <= 0 ? Integer.MAX_VALUE : maxWidth);
        // getFontMetricsInt(null) returns the font's line spacing, so the multiplier is text size
        // over line spacing; e.g. size 20 with spacing 23 gives about 0.87, making each line about
        // as tall as the text size.
        int lineCount = textPaint.getFontMetricsInt(null);
        float lineSpacingMulti = textPaint.getTextSize() / lineCount;
        StaticLayout staticLayout;
        // From API 23 the builder is used; older versions use the deprecated constructor with the
        // same width and spacing. Math.abs keeps the width positive under a negative x scale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, (int) Math.abs(width));
            builder.setLineSpacing(0F, lineSpacingMulti);
            staticLayout = builder.build();
        } else {
            //noinspection deprecation
            staticLayout = new StaticLayout(text, textPaint, (int) Math.abs(width), Layout.Alignment.ALIGN_NORMAL, lineSpacingMulti, 0, false);
        }
        // save and restore keep the translation from affecting later drawing on this canvas.
        canvas.save();
        float[] mtxPt = {position.x, position.y};
        matrix.mapPoints(mtxPt);
        canvas.translate(mtxPt[0], mtxPt[1]);
        staticLayout.draw(canvas);
        canvas.restore();
    }
}
