package com.baijiayun.livecore.models;

/**
 * A tutor group of a study room.
 */
public class LPStudyRoomTutorModel {
}
