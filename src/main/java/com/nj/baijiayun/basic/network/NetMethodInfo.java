/*
 * Record of a class, a NetType and a reflected Method, set once in the constructor and exposed
 * only through getters.
 */
package com.nj.baijiayun.basic.network;

import java.lang.reflect.Method;

public class NetMethodInfo {
    private Class<?> targetClass;
    private NetType netType;
    private Method method;

    public NetMethodInfo(Class<?> targetClass, NetType netType, Method method) {
        this.targetClass = targetClass;
        this.netType = netType;
        this.method = method;
    }


    public Method getMethod() {
        return method;
    }

    public NetType getNetType() {
        return netType;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }
}
