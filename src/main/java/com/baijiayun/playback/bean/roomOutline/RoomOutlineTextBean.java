package com.baijiayun.playback.bean.roomOutline;

import java.io.Serializable;

/**
 * The outline text of one page of a document. page is zero-based.
 */
public class RoomOutlineTextBean implements Serializable {
    private int page;
    private String text;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
