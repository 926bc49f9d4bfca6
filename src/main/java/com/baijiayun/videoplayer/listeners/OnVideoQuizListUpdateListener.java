/*
 * Receives the video's quiz list when a new one arrives.
 */
package com.baijiayun.videoplayer.listeners;

import com.baijiayun.videoplayer.bean.VideoQuizListModel;

public interface OnVideoQuizListUpdateListener {
    void onVideoQuizListUpdate(VideoQuizListModel videoQuizList);
}
