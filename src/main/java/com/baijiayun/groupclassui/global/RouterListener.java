package com.baijiayun.groupclassui.global;

/**
 * The group-class room's host (its activity), which holds the router.
 */
public interface RouterListener {

    IRouter getRouter();
}
