package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomShapeListModel;

/**
 * Whiteboard shapes of a playback room, passed to the receiver the room created it with.
 */
public interface ShapeVM {

    void destroy();

    /**
     * Receives the recorded shape signals: all shapes of a page, an added, appended or updated
     * shape, and a deleted shape or a cleared page (no shapeId).
     */
    interface LPShapeReceiverListener {
        void drawAllShape(LPResRoomShapeListModel shapeListModel);

        void updateShapeInfo(LPResRoomShapeListModel shapeListModel);

        void appendShape(LPResRoomShapeListModel shapeListModel);

        void updateShape(LPResRoomShapeListModel shapeListModel);

        void deleteShape(LPResRoomShapeListModel shapeListModel);

        void deleteAllShape(LPResRoomShapeListModel shapeListModel);
    }
}
