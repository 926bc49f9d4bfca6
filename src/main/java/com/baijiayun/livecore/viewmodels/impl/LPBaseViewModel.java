/*
 * Gives view models an AutoDispose lifecycle scope. A BehaviorSubject starts at CREATED and
 * destroy() pushes DESTROY, so subscriptions bound with AutoDispose.autoDisposable(this) end on
 * destroy.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;

import com.uber.autodispose.lifecycle.CorrespondingEventsFunction;
import com.uber.autodispose.lifecycle.LifecycleEndedException;
import com.uber.autodispose.lifecycle.LifecycleScopes;
import com.uber.autodispose.lifecycle.LifecycleScopeProvider;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class LPBaseViewModel implements LifecycleScopeProvider<LPBaseViewModel.LPViewModelEvent> {

    private LPSDKContext sdkContext;

    /**
     * Seeded with CREATED, so peekLifecycle has a value before destroy is ever called.
     */
    private BehaviorSubject<LPViewModelEvent> lifecycleEvents = BehaviorSubject.createDefault(LPViewModelEvent.CREATED);

    public enum LPViewModelEvent {
        /**
         * Created viewModel event.
         */
        CREATED,
        /**
         * Destroy lifecycle event.
         */
        DESTROY
    }

    public LPBaseViewModel(LPSDKContext context) {
        this.sdkContext = context;
    }

    public final LPSDKContext getLPSDKContext() {
        return sdkContext;
    }

    public void destroy() {
        lifecycleEvents.onNext(LPViewModelEvent.DESTROY);
    }

    @Override
    public Observable<LPViewModelEvent> lifecycle() {
        // hide() keeps callers from casting back to the subject and pushing events themselves.
        return lifecycleEvents.hide();
    }


    @Override
    public LPViewModelEvent peekLifecycle() {
        return lifecycleEvents.getValue();
    }


    @Override
    public CorrespondingEventsFunction<LPViewModelEvent> correspondingEvents() {
        // CREATED ends at DESTROY; asking for the end event once DESTROY is current throws, so
        // binding after destroy fails.
        return lpViewModelEventLPViewModelEvent -> {
            if (lpViewModelEventLPViewModelEvent == LPViewModelEvent.CREATED) {
                return LPViewModelEvent.DESTROY;
            } else {
                throw new LifecycleEndedException("Cannot bind to LPViewModel lifecycle after destroy.");
            }
        };
    }


    @Override
    public CompletableSource requestScope() {
        // Completes when the lifecycle reaches the end event mapped from the current one.
        return LifecycleScopes.resolveScopeFromLifecycle(this);
    }

}
