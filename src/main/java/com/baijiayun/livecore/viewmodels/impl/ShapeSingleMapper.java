package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;

import io.reactivex.functions.Function;

// Lets LPShapeViewModel process a single shape model and passes the model on.
public final class ShapeSingleMapper implements Function {
    /**
     * Holds no state, so one shared instance serves every stream; the private constructor prevents
     * others.
     */
    public static final ShapeSingleMapper INSTANCE = new ShapeSingleMapper();

    private ShapeSingleMapper() {
    }

    @Override
    public final Object apply(Object it) throws Exception {
        LPResRoomShapeSingleModel model = (LPResRoomShapeSingleModel) it;
        return model;
    }
}
