package com.baijiayun.playback.bean.models;

/**
 * A whiteboard shape of a shape signal. Shapes are the same shape when their ids are equal.
 */
public class LPShapeModel {
    public String id;

    @Override
    public boolean equals(Object o) {
        return o instanceof LPShapeModel && id != null && id.equals(((LPShapeModel) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
