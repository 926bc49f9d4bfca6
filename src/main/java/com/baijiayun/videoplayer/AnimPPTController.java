/*
 * Embeds an animated slide view and a whiteboard overlay inside a PPTView for a playback room.
 * attachRoom builds both views once, starts loading the animated deck from a URL built from the
 * room's id, session and token, and then stacks them full-size in the host. The animated layer is
 * added first, so the whiteboard draws on top and receives the taps. Later calls forward document
 * lists, page changes, visibility and tap listeners to the two views. destroy releases both views
 * and clears the fields, so a later attachRoom builds them again.
 */
package com.baijiayun.videoplayer;

import android.view.GestureDetector;
import android.widget.RelativeLayout;

import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.mocklive.PBRoomImpl;
import com.baijiayun.playback.ppt.PPTView;
import com.baijiayun.playback.ppt.WhiteboardView;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.playback.ppt.animppt.LPAnimPPTView;
import com.baijiayun.playback.ppt.photoview.OnViewTapListener;

import java.util.List;

public class AnimPPTController {
    public LPAnimPPTView animPPT;
    public WhiteboardView whiteboard;

    public PPTView pptView;

    public AnimPPTController(PPTView pptView) {
        this.pptView = pptView;
    }

    /**
     * initViews must run first, because layoutViews does nothing while either view is null.
     */
    public void attachRoom(PBRoom room){
        initViews(room);
        layoutViews();
    }

    public final void initViews(PBRoom room){
        // Repeat calls do nothing. Both views are assigned before the URL step, so if building the
        // URL fails they stay set but no page is loaded.
        if (animPPT == null && whiteboard == null) {
            animPPT = new LPAnimPPTView(pptView.getContext());
            animPPT.setPBRoom(room);

            whiteboard = new WhiteboardView(pptView.getContext());
            whiteboard.attachPBRoom(room);
            whiteboard.setAnimPPT(true);
            // Routes events from the animated view back to the host PPTView.
            animPPT.setRouterListener(pptView);
            //加载url
            try {
                // The cast requires a PBRoomImpl; any other PBRoom throws ClassCastException,
                // which the catch only logs. A null room token is sent as "0".
                PBRoomImpl roomImpl = (PBRoomImpl)room;
                String url = PBConstants.BASE_ANIM_PPT_URL.concat("?class_id=")
                        .concat(String.valueOf(room.getRoomId()))
                        .concat("&session_id=")
                        .concat(roomImpl.getSessionIdString())
                        .concat("&token=")
                        .concat(room.getRoomToken() == null ? "0" : room.getRoomToken())
                        .concat("&user_avatar=")
                        .concat("&user_group=0")
                        .concat("&user_id=926180")
                        .concat("&user_name=PlaybackStudent")
                        .concat("&user_number=10086")
                        .concat("&user_type=0")
                        .concat("&can_page=0")
                        .concat("&has_whiteboard=1")
                        .concat("&need_all_doc=1");
                animPPT.loadUrl(url);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public WhiteboardView getWhiteboardView() {
        return whiteboard;
    }

    public void refreshAnimSize() {
        if (animPPT != null) {
            animPPT.sizeChange();
        }
    }

    /**
     * Each view is detached before being added again, so this can run more than once without
     * adding a child that already has a parent.
     */
    public final void layoutViews(){
        if (pptView != null && whiteboard != null && animPPT != null) {
            if (whiteboard.getParent() != null) {
                pptView.removeView(whiteboard);
            }
            if (animPPT.getParent() != null) {
                pptView.removeView(animPPT);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Add order sets the stacking: whiteboard, added last, draws above animPPT with the
            // same full-size params.
            pptView.addView(animPPT, params);
            pptView.addView(whiteboard, params);
            animPPT.sizeChange();
        }
    }

    public void setViewVisibility(int visibility) {
        if (pptView != null && whiteboard != null && animPPT != null) {
            animPPT.setVisibility(visibility);
            whiteboard.setVisibility(visibility);
        }
    }

    /**
     * whiteboard is used unchecked here, so this must only be called between attachRoom and
     * destroy.
     */
    public void setDocList(List<DocListViewModel.DocPage> docList){
        whiteboard.setDocList(docList);
    }

    /**
     * Same precondition as setDocList: animPPT must exist.
     */
    public void gotoPage(LPAnimChangeModel page){
        animPPT.gotoPage(page);
    }

    /**
     * Listeners go to the whiteboard only, since it is the top layer; calls made before the views
     * exist are dropped.
     */
    public void setTapListener(OnViewTapListener tapListener){
        if(whiteboard != null) {
            whiteboard.setOnViewTapListener(tapListener);
        }
    }

    public void setDoubleTapListener(GestureDetector.OnDoubleTapListener doubleTapListener){
        if(whiteboard != null){
            whiteboard.setOnDoubleTapListener(doubleTapListener);
        }
    }

    /**
     * The fields are set back to null so the guarded methods become no-ops and initViews can
     * rebuild.
     */
    public void destroy(){
        if(animPPT != null){
            animPPT.destroy();
            animPPT = null;
        }

        if(whiteboard != null){
            whiteboard.destroy();
            whiteboard = null;
        }
    }
}
