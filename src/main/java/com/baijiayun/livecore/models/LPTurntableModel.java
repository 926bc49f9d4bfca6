package com.baijiayun.livecore.models;

/**
 * A turntable (lucky wheel) spin, broadcast as "turntable_publish".
 */
public class LPTurntableModel extends LPDataModel {
}
