package com.baijiayun.livecore.models.file;

/**
 * A file the user can open as a document: a cloud file or an uploaded homework.
 */
public interface IFileModel {
    String getFileId();

    /**
     * The extension with its dot, e.g. ".pdf".
     */
    String getFExt();

    long getSize();

    /**
     * The name of the user who uploaded the file.
     */
    String getUserName();
}
