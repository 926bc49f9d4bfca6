package com.baijiayun.livecore.models;

/**
 * One event of an upload: either a progress report or the final response, never both.
 */
public class LPResponseWithProgressMergedModel<P, R> {
    public P progress;
    public R response;

    public LPResponseWithProgressMergedModel(P progress, R response) {
        this.progress = progress;
        this.response = response;
    }

    public boolean isProgress() {
        return progress != null;
    }
}
