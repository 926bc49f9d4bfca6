package com.baijiayun.livecore.models;

/**
 * A saved video screenshot: whose video it is and where the picture was written.
 */
public class LPVideoScreenshot {
    private String userId;
    private String path;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
