package com.baijiayun.livecore.models;

/**
 * Where a shape drawn on the whiteboard belongs and how the view was laid out when it was drawn.
 * With useRelativePage, docId and pageIndexOfDocList already name the document and its page
 * index; otherwise pageIndexOfDocList is the absolute position in the document list.
 */
public class LPWhiteboardViewInfo {
    public boolean useRelativePage;
    public int pageIndexOfDocList;
    public String docId;
    public int pageOfCurrentDoc;
    public int viewWidth;
    public int viewHeight;
    public int offsetWidth;
    public int offsetHeight;
    public int dashType;
    public int hasAppend;
    public boolean isEnd;
}
