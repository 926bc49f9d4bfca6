package com.baijiayun.livecore.models;

/**
 * Value of a divide_group broadcast.
 */
public class LPDivideGroupModel extends LPDataModel {
}
