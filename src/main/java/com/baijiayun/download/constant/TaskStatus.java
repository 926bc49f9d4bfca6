package com.baijiayun.download.constant;

/**
 * State of a download task, stored as its int type.
 */
public enum TaskStatus {
    New(0), Downloading(1), Pause(2), Finish(3), Error(4), Cancel(5);

    private final int type;

    TaskStatus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
