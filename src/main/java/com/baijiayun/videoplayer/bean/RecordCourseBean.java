package com.baijiayun.videoplayer.bean;

/**
 * One entry of the player's video list.
 */
public class RecordCourseBean {
}
