package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * Value of the product shelf broadcast: the ids on shelf, whether products are shown, the product
 * being explained, and the product just put on (isPut 1) or taken off (0).
 */
public class LPResShelfUpdateModel extends LPDataModel {
    @SerializedName("shelf_ids")
    public String[] shelfIds;
    @SerializedName("enable")
    public boolean enable;
    @SerializedName("ref_product_id")
    public String refProductId;
    @SerializedName("is_put")
    public int isPut;
    @SerializedName("product_id")
    public String productId;

    public LPResShelfUpdateModel() {
    }

    public LPResShelfUpdateModel(String[] shelfIds, int isPut, String productId) {
        this.shelfIds = shelfIds;
        this.isPut = isPut;
        this.productId = productId;
    }

    /**
     * An update that explains refProductId; an empty id ends the explanation.
     */
    public LPResShelfUpdateModel(String[] shelfIds, String refProductId) {
        this.shelfIds = shelfIds;
        this.refProductId = refProductId;
    }

    public String[] getShelfIds() {
        return shelfIds;
    }
}
