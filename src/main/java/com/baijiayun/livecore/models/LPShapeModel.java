package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A whiteboard shape as the room server carries it. The keys are the field names, as the
 * whiteboard protocol uses them (e.g. "strokeStyle", "fontItalic").
 */
public class LPShapeModel {
    public String id;
    public String number;
    public String userName;
    @SerializedName("type")
    private LPConstants.ShapeType shapeType;
    public String strokeStyle;
    // the shape's points as fractions of the page's width and height: a stroke's points, the
    // corners of a rectangle, the start and end of an arrow, where a text begins
    public List<LPPointF> points;
    // the stroke width and the text size as fractions of the page's width
    public float lineWidth;
    public float fontSize;
    public int dashType;
    public String text;
    public boolean fontItalic;
    public String fontWeight;
    // position of an appended segment and whether it is the last one
    public int index;
    public boolean isEnd;

    public LPConstants.ShapeType getShapeType() {
        return shapeType;
    }

    public void setShapeType(LPConstants.ShapeType shapeType) {
        this.shapeType = shapeType;
    }
}
