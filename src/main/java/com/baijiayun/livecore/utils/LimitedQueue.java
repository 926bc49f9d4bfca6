package com.baijiayun.livecore.utils;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A queue that keeps only the newest limit elements: adding beyond the limit drops the oldest.
 * A limit of 0 or less keeps everything. Adding and averaging are synchronized: the log helper's
 * queues are fed from every socket's reader thread.
 */
public class LimitedQueue<E> extends LinkedList<E> {

    private final int limit;

    public LimitedQueue(int limit) {
        this.limit = limit;
    }

    @Override
    public synchronized boolean add(E e) {
        super.add(e);
        while (limit > 0 && size() > limit) {
            removeFirst();
        }
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        for (E e : c) {
            add(e);
        }
        return !c.isEmpty();
    }

    /**
     * The mean of the numeric elements, 0 when there are none.
     */
    public synchronized double getAverage() {
        double sum = 0;
        int count = 0;
        for (E e : this) {
            if (e instanceof Number) {
                sum += ((Number) e).doubleValue();
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }
}
