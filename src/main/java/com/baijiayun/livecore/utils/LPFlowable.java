package com.baijiayun.livecore.utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;

/**
 * Builds the shared Flowable of one websocket message type.
 */
public class LPFlowable {

    private LPFlowable() {
    }

    /**
     * Like {@link LPObservable#create}, one source for all subscribers. A subscriber that falls
     * behind gets the latest message rather than an unbounded buffer; streams that must keep every
     * message use Flowable.create with BUFFER instead.
     */
    public static <T> Flowable<T> create(FlowableOnSubscribe<T> source) {
        return Flowable.create(source, BackpressureStrategy.LATEST).share();
    }
}
