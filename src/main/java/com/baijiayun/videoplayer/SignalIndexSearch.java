package com.baijiayun.videoplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Binary searches over signal lists kept in time order.
 */
public class SignalIndexSearch {

    /**
     * The index of the latest signal at or before timeMs, comparing offsetTimestampMs; the list
     * size when every signal is later. With times 0, 5000 and 9000 ms, 6000 gives 1 and -1 gives 3.
     */
    public static int findIndex(List<? extends JsonItem> list, int timeMs) {
        int count = upperBound(list, 0, timeMs, true);
        return count == 0 ? list.size() : count - 1;
    }

    /**
     * The number of signals at or before time, which is also the index of the first later one.
     * Seconds are compared unless inMs is true. With times 0, 5 and 9 s, 5 gives 2.
     */
    public static int findIndex(List<? extends JsonItem> list, int time, boolean inMs) {
        return upperBound(list, 0, time, inMs);
    }

    /**
     * Like findIndex(list, time, inMs), searching only from index from on; from itself when the
     * signal there is already later.
     */
    public static int findIndexFrom(List<? extends JsonItem> list, int from, int time, boolean inMs) {
        return upperBound(list, Math.max(0, Math.min(from, list.size())), time, inMs);
    }

    /**
     * The index of the latest signal at or before time, in seconds; the list size when there is
     * none.
     */
    public static int findNearestIndex(List<? extends JsonItem> list, int time) {
        int count = upperBound(list, 0, time, false);
        return count == 0 ? list.size() : count - 1;
    }

    /**
     * A copy of the signals from index from up to, not including, to; indexes are clamped to the
     * list, and an empty range gives an empty list.
     */
    public static <T extends JsonItem> List<T> subList(List<T> list, int from, int to) {
        int start = Math.max(0, from);
        int end = Math.min(list.size(), to);
        if (start >= end) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(start, end));
    }

    private static int upperBound(List<? extends JsonItem> list, int from, int time, boolean inMs) {
        int low = from;
        int high = list.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            JsonItem item = list.get(mid);
            int itemTime = inMs ? item.offsetTimestampMs : item.offsetTimestamp;
            if (itemTime <= time) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }
}
