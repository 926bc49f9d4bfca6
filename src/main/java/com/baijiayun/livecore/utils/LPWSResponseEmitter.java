package com.baijiayun.livecore.utils;

import com.baijiayun.livecore.network.LPWSServer;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Turns the responses of one message type on a websocket server into an Observable: each model
 * the server parses for the type is emitted. The response listener is registered on subscribe and
 * removed again on dispose.
 */
public class LPWSResponseEmitter<T> implements ObservableOnSubscribe<T> {

    private final LPWSServer server;
    private final Class<T> clazz;
    private final String messageType;
    /**
     * Messages of the type may be dispatched from more than one thread (the socket thread and the
     * delayed-delivery timer), so the emitter is serialized.
     */
    private final boolean serialized;

    public LPWSResponseEmitter(LPWSServer server, Class<T> clazz, String messageType) {
        this(server, clazz, messageType, false);
    }

    public LPWSResponseEmitter(LPWSServer server, Class<T> clazz, String messageType, boolean serialized) {
        this.server = server;
        this.clazz = clazz;
        this.messageType = messageType;
        this.serialized = serialized;
    }

    @Override
    public void subscribe(ObservableEmitter<T> e) {
        final ObservableEmitter<T> emitter = serialized ? e.serialize() : e;
        final LPWSServer.OnResponseModelListener<T> listener = new LPWSServer.OnResponseModelListener<T>() {
            @Override
            public void onError(Exception exception) {
                if (!emitter.isDisposed()) {
                    emitter.onError(exception);
                }
            }

            @Override
            public void onResponseModel(T model) {
                if (!emitter.isDisposed()) {
                    emitter.onNext(model);
                }
            }
        };
        server.registerResponseListenerAndModel(clazz, listener, messageType);
        emitter.setCancellable(() -> unregister(server, messageType, listener));
    }

    /**
     * Removes the listener of the type only if it is still this one, so a later registration for
     * the same type is kept.
     */
    static void unregister(LPWSServer server, String messageType, LPWSServer.OnResponseModelListener<?> listener) {
        LPWSServer.ResponseListener current = server.responseListeners.get(messageType);
        if (current != null && current.listener == listener) {
            server.unregisterResponseListener(messageType);
        }
    }
}
