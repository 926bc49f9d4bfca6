package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * An assistant's permissions. A fresh model, used until the first admin_auth arrives, grants
 * everything. Two models are equal when their permissions are; isCache is not compared.
 */
public class LPAdminAuthModel extends LPDataModel {
    @SerializedName("painter")
    public boolean painter = true;
    @SerializedName("document_control")
    public boolean documentControl = true;
    @SerializedName("document_upload")
    public boolean documentUpload = true;
    @SerializedName("forbid_and_kick")
    public boolean forbidAndKick = true;

    /**
     * Set locally for permissions restored from the broadcast cache or the room default; such
     * models raise no "permission updated" toast.
     */
    public transient boolean isCache;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LPAdminAuthModel that = (LPAdminAuthModel) o;
        return painter == that.painter
                && documentControl == that.documentControl
                && documentUpload == that.documentUpload
                && forbidAndKick == that.forbidAndKick;
    }

    @Override
    public int hashCode() {
        return Objects.hash(painter, documentControl, documentUpload, forbidAndKick);
    }
}
