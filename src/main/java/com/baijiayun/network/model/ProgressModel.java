package com.baijiayun.network.model;

/**
 * Progress of one upload or download: bytes done of the total (-1 when the total is unknown).
 */
public class ProgressModel {
    public long current;
    public long total;
    public boolean complete;

    public ProgressModel(long current, long total, boolean complete) {
        this.current = current;
        this.total = total;
        this.complete = complete;
    }

    /**
     * The part done, from 0 to 1; 0 while the total is unknown.
     */
    public float getUploadRatio() {
        return total > 0 ? (float) current / total : 0f;
    }

    public boolean isComplete() {
        return complete;
    }
}
