/*
 * Extends the add and remove callbacks with start, pause, success and failure notifications for a
 * DownloadModel. A failure also carries the reported HttpException.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.network.HttpException;

public interface DownloadStatusListener extends DownloadCallback {
    void onDownloadSuccess(DownloadModel downloadModel);

    void onDownloadFailed(DownloadModel downloadModel, HttpException e);

    void onDownloadPaused(DownloadModel downloadModel);

    void onDownloadStarted(DownloadModel downloadModel);
}
