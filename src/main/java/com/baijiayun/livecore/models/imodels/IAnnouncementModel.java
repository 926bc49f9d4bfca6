package com.baijiayun.livecore.models.imodels;

/**
 * A room announcement (the notice, or the sticky chat messages).
 */
public interface IAnnouncementModel {
}
