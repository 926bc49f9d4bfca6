package com.baijiayun.playback.util;

import i.a.k_2;

/**
 * The private constructor keeps INSTANCE the only instance.
 */
public final class SingletonHolder implements k_2 {

    public static final SingletonHolder INSTANCE = new SingletonHolder();

    private SingletonHolder() {
    }
}
