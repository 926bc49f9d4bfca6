/*
 * Keeps the whiteboards of one PPT view and routes each room shape event to the first board whose
 * isShowingPage matches the event's docId and page. Events for pages that no board shows are
 * dropped. View-wide settings are passed to every board in the list at the moment of the call.
 * Only the anim-PPT flag and the owner-name flag are remembered and handed to boards added later,
 * so other settings have to be set again after addWhiteboard. Page-scoped calls, erasing and
 * writing-board pen packets, use the same lookup.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMotionEvent;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the room's shape events to the whiteboards showing their page, and the PPT view's
 * settings to every whiteboard of the view.
 */
public class ShapeDispatcher implements ShapeVM.LPShapeReceiverListener {

    /**
     * Kept in insertion order. findWhiteboard returns the first match, so when two boards show the
     * same page only the earlier one receives room events.
     */
    private final List<Whiteboard> whiteboards = new ArrayList<>();
    private boolean animPPTEnabled;
    /**
     * Remembered so that addWhiteboard can apply it to boards that join later.
     */
    private boolean showPaintOwnerEnable;

    /**
     * Whether the whiteboards added from now on lie over an animated PPT.
     */
    public void setAnimPPTEnabled(boolean animPPTEnabled) {
        this.animPPTEnabled = animPPTEnabled;
    }

    /**
     * Applies to the boards present now, and through addWhiteboard to those added afterwards.
     */
    public void setShowPaintOwnerEnable(boolean showPaintOwnerEnable) {
        this.showPaintOwnerEnable = showPaintOwnerEnable;
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.setShowPaintOwnerEnable(showPaintOwnerEnable);
        }
    }

    public void addWhiteboard(Whiteboard whiteboard) {
        // Nulls and duplicates are ignored, so no board is in the list twice or handles an event
        // twice.
        if (whiteboard == null || whiteboards.contains(whiteboard)) {
            return;
        }
        // Both remembered settings are applied before the board joins the list, so it never
        // receives events with default flags.
        whiteboard.setAnimPPT(animPPTEnabled);
        whiteboard.setShowPaintOwnerEnable(showPaintOwnerEnable);
        whiteboards.add(whiteboard);
    }

    public void removeWhiteboard(Whiteboard whiteboard) {
        // Only stops routing to the board; the board itself is left as it is.
        whiteboards.remove(whiteboard);
    }

    public void clearWhiteboardList() {
        whiteboards.clear();
    }

    /**
     * Only empties the list; it does not call destroy on the boards.
     */
    public void onDestroy() {
        whiteboards.clear();
    }

    /**
     * A linear search in list order; it returns null when no board shows the page, and every
     * caller then does nothing.
     */
    private Whiteboard findWhiteboard(String docId, int page) {
        for (Whiteboard whiteboard : whiteboards) {
            if (whiteboard.isShowingPage(docId, page)) {
                return whiteboard;
            }
        }
        return null;
    }

    // ---- shapes from the room ----

    @Override
    public void updateShapeInfo(LPResRoomShapeSingleModel shapeSingleModel) {
        Whiteboard whiteboard = findWhiteboard(shapeSingleModel.docId, shapeSingleModel.page);
        if (whiteboard != null) {
            // addShapeModel ignores a model whose id is already shown, so a shape this user drew
            // that comes back from the room is not drawn twice.
            whiteboard.addShapeModel(shapeSingleModel.shape);
        }
    }

    @Override
    public void appendShape(LPResRoomShapeSingleModel shapeSingleModel) {
        // An appended shape is handled exactly like a single update.
        updateShapeInfo(shapeSingleModel);
    }

    @Override
    public void updateShape(LPResRoomShapeMultipleModel shapeMultipleModel) {
        Whiteboard whiteboard = findWhiteboard(shapeMultipleModel.docId, shapeMultipleModel.page);
        if (whiteboard != null) {
            // Merges the list: shapes with matching ids are replaced in place, new ones are added,
            // and the rest stay.
            whiteboard.updateShapeModels(shapeMultipleModel.shapeList);
        }
    }

    @Override
    public void drawAllShape(LPResRoomShapeMultipleModel shapeMultipleModel) {
        Whiteboard whiteboard = findWhiteboard(shapeMultipleModel.docId, shapeMultipleModel.page);
        if (whiteboard != null) {
            // Replaces everything: afterwards the board shows exactly this list.
            whiteboard.setShapeModels(shapeMultipleModel.shapeList);
        }
    }

    @Override
    public void deleteShape(LPResRoomShapeDelModel shapeDelModel) {
        Whiteboard whiteboard = findWhiteboard(shapeDelModel.docId, shapeDelModel.page);
        if (whiteboard != null) {
            // shapeId may hold several ids joined by ",", which removeShapes splits.
            whiteboard.removeShapes(shapeDelModel.shapeId);
        }
    }

    @Override
    public void deleteAllShape(LPResRoomShapeDelModel shapeDelModel) {
        Whiteboard whiteboard = findWhiteboard(shapeDelModel.docId, shapeDelModel.page);
        if (whiteboard != null) {
            // Clears only the matching board; its selection is emptied along with it.
            whiteboard.onShapeClear();
        }
    }

    // ---- erasing on one page ----

    /**
     * Erases the selected shapes of the page and returns their ids, "" when there are none.
     */
    public String eraseShapes(String docId, int page) {
        Whiteboard whiteboard = findWhiteboard(docId, page);
        // Also "" when no board shows the page, so callers cannot tell that case apart from an
        // empty selection.
        return whiteboard == null ? "" : whiteboard.eraseShapes();
    }

    /**
     * Erases the selected shapes of the page except those the board keeps for the given user
     * types; returns "" when no board shows the page.
     */
    public String eraseFilterShapes(String docId, int page, LPConstants.LPUserType... types) {
        Whiteboard whiteboard = findWhiteboard(docId, page);
        return whiteboard == null ? "" : whiteboard.eraseFilterShapes(types);
    }

    /**
     * A pen packet of the writing board, drawn on the page it is for.
     */
    public void onZXYBMotionEvent(String docId, int page, LPMotionEvent event) {
        // Packets for a page that no board shows are dropped.
        Whiteboard whiteboard = findWhiteboard(docId, page);
        if (whiteboard != null) {
            whiteboard.onTouchEvent(event);
        }
    }

    // ---- settings for every whiteboard ----

    /**
     * Only the whiteboard where Text mode was tapped (or that holds the text shape) takes it.
     */
    public void sendDrawTextConfirmed(String textEditId, String text) {
        // Every board receives the call, and a board with neither a pending tap point nor the
        // named text shape does nothing.
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.sendDrawTextConfirmed(textEditId, text);
        }
    }

    /**
     * A board that leaves drawing mode this way drops any stroke, laser or text point in progress.
     */
    public void setPPTEditMode(LPConstants.PPTEditMode editMode) {
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.setPPTEditMode(editMode);
        }
    }

    public void setCustomShapeType(LPConstants.ShapeType shapeType) {
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.setCustomShapeType(shapeType);
        }
    }

    public void setTouchAble(boolean touchAble) {
        // Passing false also ends any touch in progress on every board.
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.setTouchAble(touchAble);
        }
    }

    public void setZoomable(boolean zoomable) {
        // Passing false also resets the zoom and pan of every board.
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.setZoomable(zoomable);
        }
    }

    public void setPaintTextSize(int size) {
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.setPaintTextSize(size);
        }
    }

    public void setPPTShowWay(LPConstants.LPPPTShowWay showWay) {
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.setPPTShowWay(showWay);
        }
    }

    public void forceTouchEnd() {
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.forceTouchEnd();
        }
    }

    /**
     * Redraws every board in the list, not only the one on screen.
     */
    public void invalidateCurrentPage() {
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.invalidateTextBoundary();
        }
    }

    public void setPaintColor(int color) {
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.setShapeColor(color);
        }
    }

    public void setPPTAuth(boolean pptAuth) {
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.setPPTAuth(pptAuth);
        }
    }

    public void setShapeStrokeWidth(float width) {
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.setShapeStrokeWidth(width);
        }
    }

    public void setCustomShapeStrokeWidth(float width) {
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.setCustomShapeStrokeWidth(width);
        }
    }

    public void changePPTFlipEnable(boolean flipEnable) {
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.setFlipEnable(flipEnable);
        }
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.setOnViewTapListener(listener);
        }
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.setOnDoubleTapListener(listener);
        }
    }

    public void setDoubleTapScaleEnable(boolean enable) {
        for (Whiteboard whiteboard : whiteboards) {
            whiteboard.setDoubleTapScaleEnable(enable);
        }
    }
}
