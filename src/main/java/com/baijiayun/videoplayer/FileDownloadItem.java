package com.baijiayun.videoplayer;

import java.io.File;

/**
 * One signal file of a series, such as chat_0.json, chat_1.json... Its signals run from startTime
 * to endOffset (seconds); Integer.MIN_VALUE means the range is not known until the file has been
 * read. downloaded is set once localFile holds the whole file.
 */
public class FileDownloadItem {
    public String url;
    public File localFile;
    public String localPath;
    public int startTime;
    public int endOffset;
    public boolean downloaded;

    public FileDownloadItem() {
    }

    public FileDownloadItem(int startTime, int endOffset, File localFile) {
        this.startTime = startTime;
        this.endOffset = endOffset;
        this.localFile = localFile;
        this.localPath = localFile == null ? null : localFile.getAbsolutePath();
    }

    /**
     * Marks the file as present and records its time range.
     */
    public void setDownloaded(int startTime, int endOffset) {
        this.localPath = localFile.getAbsolutePath();
        this.startTime = startTime;
        this.endOffset = endOffset;
        this.downloaded = true;
    }
}
