/*
 * Process-wide event bus. post pushes any object into one serialized PublishSubject, and
 * asFlowable filters that stream by event class with buffering backpressure. register subscribes a
 * consumer on the IO scheduler, delivers on the Android main thread and logs errors. It files the
 * Disposable under a key for the registering object, and unregister disposes and drops all of that
 * object's subscriptions. Events posted before a subscription exists are not replayed, since
 * PublishSubject emits only to current subscribers.
 */
package com.nj.baijiayun.basic.bus;

import android.util.Log;

import androidx.annotation.NonNull;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;

public class RxBus {
    /**
     * volatile lets the double-checked lock in getDefault publish a fully built instance.
     */
    private volatile static RxBus instance;
    private final Subject<Object> bus;
    /**
     * Created on the first addSubscription; unregister returns early while it is still null.
     */
    private HashMap<String, CompositeDisposable> subscriptions;

    public static RxBus getDefault() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public RxBus() {
        // toSerialized orders concurrent onNext calls, so post can be called from any thread.
        bus = PublishSubject.create().toSerialized();
    }

    public void addSubscription(Object o, Disposable subscription) {
        if (subscriptions == null) {
            subscriptions = new HashMap<>();
        }
        // Keyed by class name and identity, so each instance has its own CompositeDisposable,
        // and unregister disposes only that instance's subscriptions.
        String key = keyOf(o);
        if (subscriptions.get(key) != null)
            subscriptions.get(key).add(subscription);
        else {
            CompositeDisposable cs = new CompositeDisposable();
            cs.add(subscription);
            subscriptions.put(key, cs);
        }
    }

    public <T> Disposable subscribe2(Class<T> event, final Consumer<T> sub, final Consumer<Throwable> error) {
        // The returned Disposable is what register hands to addSubscription.
        return asFlowable(event)
                .subscribeOn(Schedulers.io())//指定 subscribe() 发生在 IO 线程
                .observeOn(AndroidSchedulers.mainThread())//指定 Subscriber 的回调发生在主线程
                .subscribe(sub, error);
    }

    public <T> Flowable<T> asFlowable(Class<T> eventType) {
        // ofType keeps only instances of eventType, so events of its subclasses are delivered too.
        return bus.toFlowable(BackpressureStrategy.BUFFER).ofType(eventType);
    }

    public void post(Object o) {
        bus.onNext(o);
    }

    public <T> void register(Object context, Class<T> eventType, final Consumer<T> sub) {
        addSubscription(context, subscribe2(eventType, sub, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // After an error the stream terminates, so this subscription gets no further
                // events; String.valueOf turns a null message into "null".
                Log.e("RxBus", String.valueOf(throwable.getMessage()));
            }
        }));
    }

    public void unregister(Object context) {
        if (subscriptions == null) {
            return;
        }
        String key = keyOf(context);
        // An object that was never registered, or is already unregistered, is ignored.
        if (!subscriptions.containsKey(key)) {
            return;
        }
        if (subscriptions.get(key) != null) {
            subscriptions.get(key).dispose();
        }
        subscriptions.remove(key);
    }

    private static String keyOf(Object o) {
        // Uses the identity hash rather than hashCode, so equal but distinct objects get separate
        // keys; for example, two instances of one activity class differ only in the hex suffix.
        return o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
    }
}
