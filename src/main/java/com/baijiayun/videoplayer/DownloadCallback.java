/*
 * Callback pair notified when a DownloadModel is added or removed; DownloadStatusListener extends
 * it with further download states.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.download.DownloadModel;

public interface DownloadCallback {
    void onDownloadAdded(DownloadModel downloadModel);

    /**
     * 当downloadModel被remove时调用
     *
     * @param downloadModel remove的实体
     */
    void onDownloadRemoved(DownloadModel downloadModel);
}
