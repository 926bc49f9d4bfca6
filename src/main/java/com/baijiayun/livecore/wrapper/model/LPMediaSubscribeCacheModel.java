package com.baijiayun.livecore.wrapper.model;

import com.baijiayun.livecore.context.LPConstants;

import io.reactivex.disposables.Disposable;

/**
 * A stream subscription waiting for the room server's answer: the media asked for, the session
 * of the publishing user, and the wait for the reply.
 */
public class LPMediaSubscribeCacheModel {
    public LPConstants.LPMediaType type;
    public String session;
    public Disposable subscriptionOfMediaSubscribe;
}
