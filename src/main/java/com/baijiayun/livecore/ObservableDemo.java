/*
 * Console demo of LPKVOSubject: two logging subscribers attach to its change stream at different
 * points, the parameter is set twice, and the main thread then sleeps for 20 seconds before
 * exiting.
 */
package com.baijiayun.livecore;

import com.baijiayun.livecore.utils.LPKVOSubject;

import io.reactivex.Observer;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class ObservableDemo {

    public static final int DEFAULT_COUNT = 100;

    public static void main(String[] args) {

        LPKVOSubject<Integer> subject = new LPKVOSubject<>(2);

        subject.newObservableOfParameterChanged().subscribe(createLoggingObserver("test1"));

        subject.setParameter(3);

        subject.newObservableOfParameterChanged().subscribe(createLoggingObserver("test2"));

        subject.setParameter(4);

        try {
            // Blocks main for 20 seconds before it returns; an interrupt only prints a stack trace
            // and ends the wait early.
            Thread.sleep(20000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes 0 through 399, which is 400 values, synchronously into the given observer, then
     * completes it.
     */
    public static void emitNumbers(Observer<Integer> observableEmitter) {
        int i = 0;
        while (400 > i) {
            observableEmitter.onNext(i++);
        }
        observableEmitter.onComplete();
    }

    public static Subscriber<Integer> createLoggingObserver(final String name) {
        return new Subscriber<Integer>() {
            @Override
            public void onSubscribe(Subscription subscription) {
                // Under Reactive Streams, Long.MAX_VALUE is unbounded demand, so request counts
                // never hold the source back.
                subscription.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(Integer i) {
                System.out.println(name + ":    onNext: " + i);
                try {
                    // A 100 ms pause per item makes this a slow consumer; it blocks whichever
                    // thread delivers onNext.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                System.out.println(name + ":    error");
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {
                System.out.println(name + ":    onCompleted");
            }
        };
    }
}
