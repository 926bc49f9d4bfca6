package com.baijiayun.livecore.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

/**
 * Builds the shared Observable of one websocket message type.
 */
public class LPObservable {

    private LPObservable() {
    }

    /**
     * The source runs once for all subscribers (it registers the one response listener of its
     * message type) and is released when the last subscriber leaves.
     */
    public static <T> Observable<T> create(ObservableOnSubscribe<T> source) {
        return Observable.create(source).share();
    }
}
