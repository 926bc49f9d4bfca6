package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;

import io.reactivex.functions.Function;

// Lets LPShapeViewModel process a shape delete model and passes the model on.
public final class ShapeDelMapper implements Function {
    public static final ShapeDelMapper INSTANCE = new ShapeDelMapper();

    private ShapeDelMapper() {
    }

    @Override
    public final Object apply(Object it) throws Exception {
        LPResRoomShapeDelModel model = (LPResRoomShapeDelModel) it;
        // The same model is returned after processing, so downstream still receives the delete
        // model.
        return model;
    }
}
