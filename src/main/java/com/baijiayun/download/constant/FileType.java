package com.baijiayun.download.constant;

/**
 * What a download task fetches: a plain video, a recorded class (video plus signal) or its signal
 * file alone. Stored as its int type, which DownloadModel.getKey appends to the video id.
 */
public enum FileType {
    Video(0), Playback(1), Signal(2);

    private final int type;

    FileType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
