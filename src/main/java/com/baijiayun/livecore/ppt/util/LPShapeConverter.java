package com.baijiayun.livecore.ppt.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

/**
 * Converts between the whiteboard's shapes and the room's LPShapeModel. LPShapeModel carries
 * the kind, owner, colour and text of a shape but no points, so the page layout passed to
 * getModelFromShape is not used yet.
 */
public class LPShapeConverter {
    private static final int MARKER_ALPHA = 0x80;
    private static final int DEFAULT_COLOR = Color.parseColor("#FF1795FF");

    // the current user, the owner of the shapes drawn here
    private static String userName = "";
    private static String userNumber = "";

    private LPShapeConverter() {
    }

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
        if (shape instanceof TextShape) {
            TextShape textShape = (TextShape) shape;
            model.setShapeType(LPConstants.ShapeType.Text);
            model.text = textShape.getText();
            model.fontItalic = textShape.getFontItalic();
            model.fontWeight = textShape.getFontWeight() ? "bold" : "normal";
        } else if (shape instanceof LaserShape) {
            model.setShapeType(LPConstants.ShapeType.Mouse);
        } else if (shape instanceof DoodleShape && ((DoodleShape) shape).isMarker) {
            model.setShapeType(LPConstants.ShapeType.MarkerDoodle);
        } else {
            model.setShapeType(LPConstants.ShapeType.Doodle);
        }
        return model;
    }

    /**
     * The shape of a model from the room; a model without a type is a doodle.
     */
    public static Shape getShapeFromModel(LPShapeModel model) {
        Paint paint = new Paint();
        paint.setColor(parseColor(model.strokeStyle));
        Shape shape;
        LPConstants.ShapeType type = model.getShapeType();
        if (type == LPConstants.ShapeType.Text) {
            TextShape textShape = new TextShape(paint);
            textShape.setText(model.text);
            textShape.setTextItalic(model.fontItalic);
            textShape.setTextBold("bold".equals(model.fontWeight));
            shape = textShape;
        } else if (type == LPConstants.ShapeType.Mouse) {
            shape = new LaserShape(paint);
        } else {
            DoodleShape doodleShape = new DoodleShape(paint);
            if (type == LPConstants.ShapeType.MarkerDoodle) {
                doodleShape.isMarker = true;
                paint.setAlpha(MARKER_ALPHA);
            }
            shape = doodleShape;
        }
        shape.id = model.id;
        shape.number = model.number;
        shape.userName = model.userName;
        return shape;
    }

    /**
     * The colour as "#RRGGBB", without alpha.
     */
    public static String getColorHex(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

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
