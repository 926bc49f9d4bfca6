package com.baijiayun.videoplayer.bean;

/**
 * The quizzes set on a video, as the quiz list request returns them.
 */
public class VideoQuizListModel {
}
