package com.baijiayun.livecore.models;

/**
 * A quiz (随堂测验) as the web API and the room server return it.
 */
public class LPQuizModel extends LPDataModel {
}
