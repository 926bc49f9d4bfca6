package com.baijiayun.videoplayer.bean;

import java.io.Serializable;

/**
 * A subtitle file. url is a remote address until a download replaces it with the local path.
 */
public class SubtitleItem implements Serializable {
    public String url;
}
