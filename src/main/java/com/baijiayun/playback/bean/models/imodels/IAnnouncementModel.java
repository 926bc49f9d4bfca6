package com.baijiayun.playback.bean.models.imodels;

/**
 * A room announcement (notice).
 */
public interface IAnnouncementModel {
}
