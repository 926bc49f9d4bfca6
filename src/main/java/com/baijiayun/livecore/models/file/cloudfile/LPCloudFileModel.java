package com.baijiayun.livecore.models.file.cloudfile;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.file.IFileModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A file or directory of the organisation's cloud drive. Directories are identified by their
 * finder id; a video file also carries its playable addresses.
 */
public class LPCloudFileModel extends LPDataModel implements IFileModel {
    @SerializedName("fid")
    public String fileId;
    @SerializedName("name")
    public String name;
    @SerializedName("fext")
    public String fExt;
    @SerializedName("size")
    public long size;
    @SerializedName("file_type")
    public LPConstants.LPFileType fileType;
    @SerializedName("is_directory")
    public boolean isDirectory;
    @SerializedName("finder_id")
    public String finderId;
    @SerializedName("parent_finder_id")
    public String parentFinderId;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("video_info")
    public VideoInfo videoInfo;

    /**
     * Label of the placeholder entry that stands for a search in the directory path; never sent.
     */
    public transient String searchKey;

    @Override
    public String getFileId() {
        return fileId;
    }

    /**
     * The file name, or the search label for the search placeholder.
     */
    public String getName() {
        return name == null ? searchKey : name;
    }

    @Override
    public String getFExt() {
        return fExt;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public LPConstants.LPFileType getFileType() {
        return fileType;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public String getFinderId() {
        return finderId;
    }

    public String getParentFinderId() {
        return parentFinderId;
    }

    public void setParentFinderId(String parentFinderId) {
        this.parentFinderId = parentFinderId;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * The transcoded video of a cloud video file.
     */
    public static class VideoInfo {
        @SerializedName("fid")
        public String fid;
        @SerializedName("urls")
        public List<VideoUrl> urls;
    }

    public static class VideoUrl {
        @SerializedName("url")
        public String url;
    }
}
