package com.nj.baijiayun.module_public.event;

/**
 * Posted on RxBus once the set-up that start-up deferred may run.
 */
public class DeferredInitEvent {
}
