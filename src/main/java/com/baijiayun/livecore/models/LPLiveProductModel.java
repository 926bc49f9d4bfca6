package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A product of a live sale room. onShelf is kept locally from the shelf broadcasts.
 */
public class LPLiveProductModel extends LPDataModel {
    @SerializedName("id")
    public String id;

    public transient boolean onShelf;

    public String getId() {
        return id;
    }

    public boolean isOnShelf() {
        return onShelf;
    }

    public void setOnShelf(boolean onShelf) {
        this.onShelf = onShelf;
    }
}
