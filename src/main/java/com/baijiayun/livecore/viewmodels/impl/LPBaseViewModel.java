package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;

import g.j.a.z.d_2;
import g.j.a.z.e_2;
import g.j.a.z.g_2;
import g.j.a.z.h_2;

import i.a.l0.a;
import i.a.q;

public class LPBaseViewModel implements h_2<LPBaseViewModel.LPViewModelEvent> {

    private LPSDKContext sdkContext;

    /**
     * Starts at CREATED, so bindings made before destroy are paired with DESTROY.
     */
    private a<LPViewModelEvent> lifecycleEvents = a.e(LPViewModelEvent.CREATED);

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

    /**
     * After this, correspondingEvents throws for any new binding.
     */
    public void destroy() {
        lifecycleEvents.onNext(LPViewModelEvent.DESTROY);
    }

    @Override
    public q<LPViewModelEvent> lifecycle() {
        return lifecycleEvents.hide();
    }


    @Override
    public LPViewModelEvent peekLifecycle() {
        return lifecycleEvents.f();
    }


    @Override
    public d_2<LPViewModelEvent> correspondingEvents() {
        // CREATED maps to DESTROY; any other current event means the model is already destroyed.
        return lpViewModelEventLPViewModelEvent -> {
            if (lpViewModelEventLPViewModelEvent == LPViewModelEvent.CREATED) {
                return LPViewModelEvent.DESTROY;
            } else {
                throw new e_2("Cannot bind to LPViewModel lifecycle after destroy.");
            }
        };
    }


    @Override
    public i.a.d_2 requestScope() {
        return g_2.a(this);
    }

}
