/*
 * Serializable outline entry for one document page in playback. It adds a document id, name, type,
 * timing offsets, page image URL and selection flag to the page and text held by
 * RoomOutlineTextBean. The four-argument constructor builds an entry from an outline text item and
 * a PageSignal, copying its page, text and both offsets. The two-argument form leaves the offsets
 * at their defaults.
 */
package com.baijiayun.playback.bean.roomOutline;

import com.baijiayun.videoplayer.PageSignal;

import java.io.Serializable;

public class RoomOutlineBean extends RoomOutlineTextBean implements Serializable{
    private String docId;
    private String docName;
    private int type;
    /**
     * Holds -1001 until the four-argument constructor or setOffsetTimeStampMs assigns a value.
     */
    private int offsetTimeStampMs = -1001; //待计算
    /**
     * Holds -1 until assigned, a default separate from the millisecond field's.
     */
    private int offsetTimeStamp = -1;
    private String pageUrl;
    private boolean isSelected = false;

    public RoomOutlineBean(String docId, int type) {
        this.docId = docId;
        this.type = type;
    }


    /**
     * roomOutlineText and pageSignal must be non-null, as their members are read directly.
     */
    public RoomOutlineBean(String docId, int type, RoomOutlineTextBean roomOutlineText, PageSignal pageSignal) {
        this.docId = docId;
        this.type = type;
        setPage(roomOutlineText.getPage());
        setText(roomOutlineText.getText());
        offsetTimeStamp = pageSignal.offsetTimestamp;
        offsetTimeStampMs = pageSignal.offsetTimestampMs;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOffsetTimeStampMs() {
        return offsetTimeStampMs;
    }

    public void setOffsetTimeStampMs(int offsetTimeStampMs) {
        this.offsetTimeStampMs = offsetTimeStampMs;
    }

    public int getOffsetTimeStamp() {
        return offsetTimeStamp;
    }

    public void setOffsetTimeStamp(int offsetTimeStamp) {
        this.offsetTimeStamp = offsetTimeStamp;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * These four overrides only delegate to RoomOutlineTextBean and add no behaviour.
     */
    @Override
    public String getText() {
        return super.getText();
    }

    @Override
    public void setText(String text) {
        super.setText(text);
    }

    @Override
    public int getPage() {
        return super.getPage();
    }

    @Override
    public void setPage(int page) {
        super.setPage(page);
    }

    /**
     * Leaves out isSelected, text and page, so two entries that differ only in those print the
     * same.
     */
    @Override
    public String toString() {
        return "RoomOutlineBean{" +
                "docId='" + docId + '\'' +
                ", docName='" + docName + '\'' +
                ", type=" + type +
                ", offsetTimeStampMs=" + offsetTimeStampMs +
                ", offsetTimeStamp=" + offsetTimeStamp +
                ", pageUrl='" + pageUrl + '\'' +
                '}';
    }
}
