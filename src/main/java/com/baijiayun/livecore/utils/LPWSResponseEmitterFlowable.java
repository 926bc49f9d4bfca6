package com.baijiayun.livecore.utils;

import com.baijiayun.livecore.network.LPWSServer;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

/**
 * The Flowable form of {@link LPWSResponseEmitter}: emits each model the server parses for one
 * message type, registering on subscribe and unregistering on cancel.
 */
public class LPWSResponseEmitterFlowable<T> implements FlowableOnSubscribe<T> {

    private final LPWSServer server;
    private final Class<T> clazz;
    private final String messageType;
    /**
     * As in LPWSResponseEmitter: serializes emissions that may come from more than one thread.
     */
    private final boolean serialized;

    public LPWSResponseEmitterFlowable(LPWSServer server, Class<T> clazz, String messageType) {
        this(server, clazz, messageType, false);
    }

    public LPWSResponseEmitterFlowable(LPWSServer server, Class<T> clazz, String messageType, boolean serialized) {
        this.server = server;
        this.clazz = clazz;
        this.messageType = messageType;
        this.serialized = serialized;
    }

    @Override
    public void subscribe(FlowableEmitter<T> e) {
        final FlowableEmitter<T> emitter = serialized ? e.serialize() : e;
        final LPWSServer.OnResponseModelListener<T> listener = new LPWSServer.OnResponseModelListener<T>() {
            @Override
            public void onError(Exception exception) {
                if (!emitter.isCancelled()) {
                    emitter.onError(exception);
                }
            }

            @Override
            public void onResponseModel(T model) {
                if (!emitter.isCancelled()) {
                    emitter.onNext(model);
                }
            }
        };
        server.registerResponseListenerAndModel(clazz, listener, messageType);
        emitter.setCancellable(() -> LPWSResponseEmitter.unregister(server, messageType, listener));
    }
}
