/*
 * Translates shapes in both directions between page pixels and the room's page-relative model.
 * getModelFromShape removes the page offset from each point and then divides it by the page's
 * width or height. It divides stroke width and font size by the width only. getShapeFromModel
 * multiplies these back by the receiving page's size. The owner set by setUserInfo is shared
 * static state. It is read when a local shape without an owner becomes a model, and by Whiteboard
 * when it stamps its own new shapes, so it has to be set before drawing starts.
 */
package com.baijiayun.livecore.ppt.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPPointF;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.RectBoundaryShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.SingleArrowShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Converts between the whiteboard's shapes and the room's LPShapeModel. A model's points and
 * sizes are fractions of the page, so each client draws them on its own page size.
 */
public class LPShapeConverter {
    /**
     * Restored on the way back for marker doodles, because getColorHex drops alpha: a marker
     * colour of 0x801795FF is sent as "#1795FF" and gets its half transparency back from this
     * value.
     */
    private static final int MARKER_ALPHA = 0x80;
    /**
     * The fallback when a model's colour is empty or Color.parseColor rejects it.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#FF1795FF");

    // the current user, the owner of the shapes drawn here
    private static String userName = "";
    private static String userNumber = "";

    private LPShapeConverter() {
    }

    /**
     * Null becomes "", so the owner fallbacks in getModelFromShape and the owner-number
     * comparisons in Whiteboard never meet null.
     */
    public static void setUserInfo(String name, String number) {
        userName = name == null ? "" : name;
        userNumber = number == null ? "" : number;
    }

    public static String getUserNumber() {
        return userNumber;
    }

    /**
     * The model of a shape drawn on a page laid out as viewWidth x viewHeight at the offset.
     * Shapes drawn here get the current user as owner.
     */
    public static LPShapeModel getModelFromShape(Shape shape, int viewWidth, int viewHeight, int offsetWidth, int offsetHeight, int pointMode) {
        LPShapeModel model = new LPShapeModel();
        model.id = shape.id;
        model.number = TextUtils.isEmpty(shape.number) ? userNumber : shape.number;
        model.userName = TextUtils.isEmpty(shape.userName) ? userName : shape.userName;
        model.strokeStyle = getColorHex(shape.getPaint().getColor());
        // Clamping to 1 keeps the divisions below finite while the view has no size yet.
        float width = Math.max(1, viewWidth);
        float height = Math.max(1, viewHeight);
        // Widths are sent as fractions of the page width; for example, a 4 px stroke on an 800 px
        // wide page is sent as 0.005.
        model.lineWidth = shape.getPaint().getStrokeWidth() / width;
        List<LPPointF> points = shape.getPoints();
        if (shape instanceof TextShape) {
            TextShape textShape = (TextShape) shape;
            model.setShapeType(LPConstants.ShapeType.Text);
            model.text = textShape.getText();
            model.fontItalic = textShape.getFontItalic();
            model.fontWeight = textShape.getFontWeight() ? "bold" : "normal";
            // The font size is a fraction of the width as well, so text keeps its size relative to
            // the page on any screen.
            model.fontSize = textShape.getTextSize() / width;
            points = Collections.singletonList(shape.getSourcePoint());
        } else if (shape instanceof LaserShape) {
            model.setShapeType(LPConstants.ShapeType.Mouse);
            points = Collections.singletonList(shape.getSourcePoint());
        } else if (shape instanceof RectBoundaryShape) {
            // Reads the first and third outline points, so the shape's point list must hold at
            // least three entries here.
            model.setShapeType(LPConstants.ShapeType.Rectangle);
            // opposite corners
            points = Arrays.asList(points.get(0), points.get(2));
        } else if (shape instanceof SingleArrowShape) {
            model.setShapeType(LPConstants.ShapeType.Arrow);
            // a draw without a canvas lays out the outline, whose fourth point is the tip
            shape.onDraw(null, null);
            // When layout leaves fewer than four points, only the source point goes out and the
            // receiver gets a one-point arrow.
            points = shape.getPoints().size() > 3 ? Arrays.asList(shape.getSourcePoint(), shape.getPoints().get(3))
                    : Collections.singletonList(shape.getSourcePoint());
        } else if (shape instanceof DoodleShape && ((DoodleShape) shape).isMarker) {
            // A doodle keeps all its points; the marker flag alone decides between the two doodle
            // types.
            model.setShapeType(LPConstants.ShapeType.MarkerDoodle);
        } else {
            model.setShapeType(LPConstants.ShapeType.Doodle);
        }
        model.points = new ArrayList<>();
        if (points != null) {
            for (LPPointF point : points) {
                // Example: on an 800 x 600 page drawn at offset (100, 50), the view point (500,
                // 350) becomes (0.5, 0.5).
                model.points.add(new LPPointF((point.x - offsetWidth) / width, (point.y - offsetHeight) / height));
            }
        }
        return model;
    }

    /**
     * The shape of a model from the room, on a page of pageWidth x pageHeight; a model without a
     * type is a doodle.
     */
    public static Shape getShapeFromModel(Context context, LPShapeModel model, int pageWidth, int pageHeight) {
        Paint paint = new Paint();
        paint.setColor(parseColor(model.strokeStyle));
        // The receiving page's own width scales the stroke back; for example, 0.005 on a 1600 px
        // wide page gives an 8 px stroke.
        paint.setStrokeWidth(model.lineWidth * pageWidth);
        List<LPPointF> points = new ArrayList<>();
        if (model.points != null) {
            for (LPPointF point : model.points) {
                points.add(new LPPointF(point.x * pageWidth, point.y * pageHeight));
            }
        }
        Shape shape;
        LPConstants.ShapeType type = model.getShapeType();
        if (type == LPConstants.ShapeType.Text) {
            TextShape textShape = new TextShape(paint);
            textShape.setText(model.text);
            textShape.setTextItalic(model.fontItalic);
            textShape.setTextBold("bold".equals(model.fontWeight));
            // Rounded and kept at least 1, so a very small fraction never gives a text size of
            // zero.
            textShape.setTextSize(Math.max(1, Math.round(model.fontSize * pageWidth)));
            shape = textShape;
        } else if (type == LPConstants.ShapeType.Mouse) {
            shape = new LaserShape(paint);
        } else if (type == LPConstants.ShapeType.Rectangle) {
            RectBoundaryShape rectShape = new RectBoundaryShape(paint, context);
            // Like the rectangles drawn locally, a rectangle from the room gets no scale handles.
            rectShape.setScaleEnable(false);
            shape = rectShape;
        } else if (type == LPConstants.ShapeType.Arrow) {
            shape = new SingleArrowShape(paint, false, false);
        } else {
            DoodleShape doodleShape = new DoodleShape(paint);
            if (type == LPConstants.ShapeType.MarkerDoodle) {
                doodleShape.isMarker = true;
                // Alpha is set after setColor, which would otherwise overwrite it with the opaque
                // colour parsed from the model.
                paint.setAlpha(MARKER_ALPHA);
            }
            shape = doodleShape;
        }
        // the first point places the shape, the others extend it
        for (int i = 0; i < points.size(); i++) {
            // A doodle takes every point, including the first, through appendPoint. Every other
            // type is anchored by setSourcePoint and extended by the remaining points.
            if (i == 0 && !(shape instanceof DoodleShape)) {
                shape.setSourcePoint(points.get(0));
            } else {
                shape.appendPoint(points.get(i));
            }
        }
        // The id, owner number and name are copied so that later updates and deletes from the room
        // can find the shape, and so that Whiteboard's selection rules can judge it.
        shape.id = model.id;
        shape.number = model.number;
        shape.userName = model.userName;
        return shape;
    }

    /**
     * The colour as "#RRGGBB", without alpha.
     */
    public static String getColorHex(int color) {
        // Masks off the alpha byte and pads to six hex digits; for example, 0x801795FF gives
        // "#1795FF" and 0xFF0000FF gives "#0000FF".
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /**
     * Any value that is empty or cannot be parsed falls back to DEFAULT_COLOR, so a bad colour
     * from the room still draws.
     */
    private static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return DEFAULT_COLOR;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return DEFAULT_COLOR;
        }
    }
}
