package com.nj.baijiayun.module_public.helper;

import android.os.SystemClock;

import com.nj.baijiayun.logger.core.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Start-up timing: begin starts the clock, and each step that marks itself is logged and kept, in
 * the order the steps finished.
 */
public final class PerfTracker {
    private static long start;
    private static final List<String> steps = Collections.synchronizedList(new ArrayList<>());

    private PerfTracker() {
    }

    public static void begin(String section) {
        start = SystemClock.elapsedRealtime();
        steps.clear();
        Logger.d(section + " begins");
    }

    public static void mark(String step) {
        steps.add(step);
        Logger.d(step + " done after " + (SystemClock.elapsedRealtime() - start) + " ms");
    }

    public static List<String> getSteps() {
        synchronized (steps) {
            return new ArrayList<>(steps);
        }
    }
}
