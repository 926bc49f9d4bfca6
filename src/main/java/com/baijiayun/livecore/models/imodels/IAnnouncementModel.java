package com.baijiayun.livecore.models.imodels;

/**
 * A room announcement (the notice, or the sticky chat messages).
 */
public interface IAnnouncementModel {
    /**
     * The notice's text.
     */
    String getContent();

    /**
     * The address the notice links to; empty when it links nowhere.
     */
    String getLink();
}
