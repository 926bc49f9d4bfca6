/*
 * Helpers for RxJava handles and for turning a view's clicks into an Observable.
 */
package com.baijiayun.liveuibase.utils;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.MainThreadDisposable;
import io.reactivex.disposables.Disposable;

public class RxUtils {

    private RxUtils() {
    }

    /**
     * Null handles and handles already disposed are skipped, so it can be called on fields that
     * were never set.
     */
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Emits the view on each click; disposing removes the click listener.
     */
    public static Observable<View> clicks(View view) {
        return Observable.create(emitter -> {
            // Subscribing off the main thread ends in an error through the observable, and no
            // listener is set.
            MainThreadDisposable.verifyMainThread();
            // Replaces any listener already on the view, and disposing clears whatever listener
            // the view holds, so each view should have only one subscription at a time.
            view.setOnClickListener(v -> {
                if (!emitter.isDisposed()) {
                    emitter.onNext(v);
                }
            });
            emitter.setDisposable(new MainThreadDisposable() {
                @Override
                protected void onDispose() {
                    view.setOnClickListener(null);
                }
            });
        });
    }
}
