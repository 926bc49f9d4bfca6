/*
 * Gson fills total and productModels from the "total" and "list" keys. The getters and setters
 * only read and write those public fields, which callers can also reach directly.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the room's products; total counts all of them.
 */
public class LPResSellProductModel extends LPDataModel {
    @SerializedName("total")
    public int total;
    /**
     * Stays null when a reply has no "list" key, because Gson leaves fields that are absent from
     * the JSON unassigned.
     */
    @SerializedName("list")
    public List<LPLiveProductModel> productModels;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<LPLiveProductModel> getProductModels() {
        return productModels;
    }

    public void setProductModels(List<LPLiveProductModel> productModels) {
        this.productModels = productModels;
    }
}
