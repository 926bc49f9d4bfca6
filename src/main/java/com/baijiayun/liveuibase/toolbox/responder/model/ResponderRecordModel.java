package com.baijiayun.liveuibase.toolbox.responder.model;

/**
 * One round of the answer racer: who won, of how many students, and the winner's group.
 */
public class ResponderRecordModel {
    public String userName;
    public int publishCount;
    public String groupName;
}
