/*
 * Request data for repainting one page from a .bds drawing. The constructor fills every field in
 * one step.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

/**
 * Asks the server to repaint a page from a .bds drawing, scaled by bdsRatio.
 */
public class LPReqBdsRepaintModel extends LPDataModel {
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("page")
    public int page;
    @SerializedName("bds_ratio")
    public float bdsRatio;
    @SerializedName("user")
    public LPUserModel user;

    /**
     * Each argument is stored as given, so a null docId or user stays null.
     */
    public LPReqBdsRepaintModel(String docId, int page, float bdsRatio, LPUserModel user) {
        this.docId = docId;
        this.page = page;
        this.bdsRatio = bdsRatio;
        this.user = user;
    }
}
