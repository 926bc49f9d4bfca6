/*
 * Holds one eagerly created, privately constructed instance in INSTANCE.
 */
package com.baijiayun.livecore.utils;

public final class SingletonHolder {
    public final static SingletonHolder INSTANCE = new SingletonHolder();

    private SingletonHolder() {
    }
}
