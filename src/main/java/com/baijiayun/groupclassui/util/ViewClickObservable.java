/*
 * Turns a view's clicks into an Rx stream. Each subscription installs its own click listener, so a
 * later subscriber replaces an earlier one's listener on the same view, and disposing clears the
 * view's listener.
 */
package com.baijiayun.groupclassui.util;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * Emits once per click of the view; disposing removes the click listener.
 */
public final class ViewClickObservable extends Observable<Object> {
    /**
     * Every click emits this one shared object, since only the event matters and not a value.
     */
    private static final Object CLICK = new Object();

    private final View view;

    public ViewClickObservable(View view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super Object> observer) {
        Listener listener = new Listener(view, observer);
        // The observer gets its disposable before the listener is installed, so it can dispose
        // before any click arrives.
        observer.onSubscribe(listener);
        view.setOnClickListener(listener);
    }

    private static final class Listener extends MainThreadDisposable implements View.OnClickListener {
        private final View view;
        private final Observer<? super Object> observer;

        Listener(View view, Observer<? super Object> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onClick(View v) {
            // A click that lands between dispose and the listener's removal is dropped here.
            if (!isDisposed()) {
                observer.onNext(CLICK);
            }
        }

        @Override
        protected void onDispose() {
            view.setOnClickListener(null);
        }
    }
}
