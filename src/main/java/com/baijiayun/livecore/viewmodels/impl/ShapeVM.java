/*
 * Declares the whiteboard shape requests of a room client and the listener for incoming shape
 * events. Each laser, add, update, append and erase request has a short form and a form taking
 * isFromReplay. Page-wide loading goes through requestPageAllShape, addressed by a doc id String
 * and page index. The nested LPShapeReceiverListener takes single, multiple and delete models to
 * match those request kinds.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;

/**
 * Whiteboard shape requests of a room; the isFromReplay variants send the "s_" message types.
 */
public interface ShapeVM {

    void requestPageAllShape(String lpDocModel, int pageIndex);

    /**
     * Adds a number String and the isMagtypeVideo flag to the two-argument form.
     */
    void requestPageAllShape(String lpDocModel, int pageIndex, String number, boolean isMagtypeVideo);

    void requestShapeLaserUpdate(LPResRoomShapeSingleModel shapeSingleModel);

    void requestShapeLaserUpdate(LPResRoomShapeSingleModel shapeSingleModel, boolean isFromReplay);

    /**
     * Unlike the other shape requests, add takes an extra int type alongside the model.
     */
    void requestShapeAdd(LPResRoomShapeSingleModel shapeSingleModel, int type);

    void requestShapeAdd(LPResRoomShapeSingleModel shapeSingleModel, int type, boolean isFromReplay);

    /**
     * Update accepts either a multiple-shape or a single-shape model, each with and without
     * isFromReplay.
     */
    void requestShapeUpdate(LPResRoomShapeMultipleModel shapeMultipleModel);

    void requestShapeUpdate(LPResRoomShapeMultipleModel shapeMultipleModel, boolean isFromReplay);

    void requestShapeUpdate(LPResRoomShapeSingleModel shapeSingleModel);

    void requestShapeUpdate(LPResRoomShapeSingleModel shapeSingleModel, boolean isFromReplay);

    void requestShapeAppend(LPResRoomShapeSingleModel shapeSingleModel);

    void requestShapeAppend(LPResRoomShapeSingleModel shapeSingleModel, boolean isFromReplay);

    void eraseShape(LPResRoomShapeDelModel shapeDel);

    void eraseShape(LPResRoomShapeDelModel shapeDel, boolean isFromReplay);

    void eraseAllShape(LPResRoomShapeDelModel shapeDel);

    void eraseAllShape(LPResRoomShapeDelModel shapeDel, boolean isFromReplay);

    /**
     * Takes a doc id, a page sequence number and a float ratio. There is no isFromReplay variant.
     */
    void bdsRepaintShape(String docId, int pageSeq, float bdsRatio);

    void destroy();

    /**
     * Receives the shape events that LPShapeViewModel passes on from the room server.
     */
    interface LPShapeReceiverListener {
        /**
         * Callbacks use the same three model types as the requests: single for info and append,
         * multiple for update and draw-all, and delete for both erase kinds.
         */
        void updateShapeInfo(LPResRoomShapeSingleModel shapeSingleModel);

        void appendShape(LPResRoomShapeSingleModel shapeSingleModel);

        void updateShape(LPResRoomShapeMultipleModel shapeMultipleModel);

        void drawAllShape(LPResRoomShapeMultipleModel shapeMultipleModel);

        void deleteShape(LPResRoomShapeDelModel shapeDelModel);

        void deleteAllShape(LPResRoomShapeDelModel shapeDelModel);
    }
}
