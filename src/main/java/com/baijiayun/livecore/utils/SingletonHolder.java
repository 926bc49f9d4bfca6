package com.baijiayun.livecore.utils;

import i.a.k_2;

/**
 * One shared instance; the private constructor allows no other.
 */
public final class SingletonHolder implements k_2{
    public final static SingletonHolder INSTANCE = new SingletonHolder();

    private SingletonHolder() {
    }
}
