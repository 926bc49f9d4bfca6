package com.baijiayun.livecore.models.broadcast;

/**
 * A notice shown on the main screen.
 */
public class LPMainScreenNoticeModel {
}
