package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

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
