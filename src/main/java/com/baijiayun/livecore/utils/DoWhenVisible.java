package com.baijiayun.livecore.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs actions only while a lifecycle is visible (started): posted while visible they run at
 * once, otherwise they wait until the lifecycle starts again. Pending actions are dropped when it
 * is destroyed.
 */
public class DoWhenVisible implements LifecycleEventObserver {

    private final Lifecycle lifecycle;
    /**
     * When true only the latest waiting action is kept, since it supersedes the earlier ones (a
     * page change, for example).
     */
    private final boolean keepLatestOnly;
    private final List<Runnable> pending = new ArrayList<>();

    public DoWhenVisible(Lifecycle lifecycle, boolean keepLatestOnly) {
        this.lifecycle = lifecycle;
        this.keepLatestOnly = keepLatestOnly;
        lifecycle.addObserver(this);
    }

    public void post(Runnable action) {
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            action.run();
            return;
        }
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        synchronized (pending) {
            if (keepLatestOnly) {
                pending.clear();
            }
            pending.add(action);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            List<Runnable> actions;
            synchronized (pending) {
                actions = new ArrayList<>(pending);
                pending.clear();
            }
            for (Runnable action : actions) {
                action.run();
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            synchronized (pending) {
                pending.clear();
            }
            lifecycle.removeObserver(this);
        }
    }
}
