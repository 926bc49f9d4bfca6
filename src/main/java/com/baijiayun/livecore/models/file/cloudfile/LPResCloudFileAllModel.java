package com.baijiayun.livecore.models.file.cloudfile;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a cloud drive listing, with the total number of entries in the directory or search.
 */
public class LPResCloudFileAllModel extends LPDataModel {
    @SerializedName("list")
    public List<LPCloudFileModel> cloudFiles;
    @SerializedName("total")
    public int total;

    public List<LPCloudFileModel> getCloudFiles() {
        return cloudFiles;
    }

    public int getTotal() {
        return total;
    }
}
