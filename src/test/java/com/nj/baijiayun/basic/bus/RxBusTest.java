/*
 * Checks RxBus delivery. A handler registered for a type gets posts of that type and its subtypes,
 * other types are dropped, and delivery happens on the main looper. unregister(owner) removes only
 * that owner's handlers. Each test swaps the io scheduler for trampoline and resets the plugins
 * afterwards, so the swap does not reach other tests.
 */
package com.nj.baijiayun.basic.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {
    static class Event {
    }

    static class SubEvent extends Event {
    }

    private final List<Object> received = new ArrayList<>();
    private final List<Boolean> onMain = new ArrayList<>();

    @Before
    public void setUp() {
        // subscribe() then runs at once, so nothing posted is missed
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void deliversItsTypeAndSubtypesOnTheMainThreadUntilUnregistered() {
        // getDefault() gives a shared bus, so each test unregisters what it registered to keep
        // handlers from reaching later tests.
        RxBus bus = RxBus.getDefault();
        bus.register(this, Event.class, e -> {
            received.add(e);
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
        });
        Event event = new Event();
        SubEvent sub = new SubEvent();
        bus.post(event);
        // A String is not an Event, so the handler never sees it and received ends as [event,
        // sub].
        bus.post("other type");
        bus.post(sub);
        // Delivery goes through the main looper, so nothing arrives until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(event, sub), received);
        assertEquals(List.of(true, true), onMain);

        bus.unregister(this);
        bus.post(new Event());
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at 2 because the Event posted after unregister is not delivered.
        assertEquals(2, received.size());
    }

    @Test
    public void unregisterEndsOnlyThatInstancesSubscriptions() {
        RxBus bus = RxBus.getDefault();
        Object leaving = new Object();
        Object staying = new Object();
        bus.register(leaving, Event.class, received::add);
        bus.register(staying, Event.class, received::add);
        bus.unregister(leaving);
        Event event = new Event();
        bus.post(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(event), received);
        bus.unregister(staying);
    }
}
