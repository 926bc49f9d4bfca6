/*
 * Collects user_in, user_out and user_count_change signals into two lists and serves them by
 * playback time. Join and leave events go into userEvents as TimedJsonItems, each storing the user
 * id through setTimestamp; count changes go into countEvents. Once a count above 200 is seen,
 * maxUserCount is set to that second, and later join or leave events at a greater second are
 * rejected. slice returns the count change nearest the current second, followed by the join and
 * leave events in the elapsed window.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录学生状态的一组数据
 */
public class UserEventSelector extends SignalSelector {

    // 当超过200人时，不记录用户进出的信息
    public int maxUserCount = Integer.MAX_VALUE;
    public List<TimedJsonItem> userEvents = new ArrayList<>();
    public List<JsonItem> countEvents = new ArrayList<>();


    /**
     * Returns a new list copied from userEvents, from the start up to the index findIndex gives
     * for timestamp, so callers can change it without touching userEvents.
     */
    public List<? extends JsonItem> getEventsUntil(int timestamp) {
        int index = SignalIndexSearch.findIndex(userEvents, timestamp, false);
        return new ArrayList<>(SignalIndexSearch.subList(userEvents, 0, index));
    }

    @Override
    public void clear() {
        userEvents.clear();
        countEvents.clear();
    }

    @Override
    public boolean doSelector(String key, int timeInSecond, JsonObject value) {
        if ("user_in".equals(key)) {
            // maxUserCount holds a second, not a count. If a count above 200 is seen at second
            // 300, a join at 301 is dropped and one at 300 is kept.
            if (timeInSecond > maxUserCount) {
                return false;
            }
            TimedJsonItem jsonItem = new TimedJsonItem(value, timeInSecond, key);
            // Nothing is stored when "user" is missing. A user object without "id" throws.
            if (!value.has("user")) {
                return false;
            }
            jsonItem.setTimestamp(value.get("user").getAsJsonObject().get("id").getAsLong());
            userEvents.add(jsonItem);
            return true;
        } else if ("user_out".equals(key)) {
            if (timeInSecond > maxUserCount) {
                return false;
            }
            TimedJsonItem jsonItem = new TimedJsonItem(value, timeInSecond, key);
            if (!value.has("user_id")) {
                return false;
            }
            jsonItem.setTimestamp(value.get("user_id").getAsLong());
            userEvents.add(jsonItem);
            return true;
        } else if ("user_count_change".equals(key)) {
            // Count changes at second -1 are not recorded and do not move the cut-off.
            if (timeInSecond == -1) {
                return false;
            }
            JsonItem jsonItem = new JsonItem(value, timeInSecond, key);
            countEvents.add(jsonItem);
            // Any count above 200 moves the cut-off to this signal's second. A later count at or
            // below 200 does not clear it. A missing user_count throws.
            if (value.get("user_count").getAsInt() > 200) {
                maxUserCount = timeInSecond;
            }
            return true;
        }
        return false;
    }

    @Override
    public List<? extends JsonItem> slice(int prevSecond, int timestamp, boolean isSeeking) {
        int lower, upper;
        if (isSeeking) {
            lower = SignalIndexSearch.findIndex(userEvents, prevSecond, false);
            upper = SignalIndexSearch.findIndex(userEvents, timestamp, false);
            // A seek resets lastIndex, so the next non-seeking slice searches userEvents from the
            // start.
            lastIndex = 0;
        } else {
            lower = SignalIndexSearch.findIndexFrom(userEvents, lastIndex, prevSecond, false);
            upper = SignalIndexSearch.findIndexFrom(userEvents, lastIndex, timestamp, false);
            lastIndex = upper;
        }
        List<TimedJsonItem> userInfoJsonItems = SignalIndexSearch.subList(userEvents, lower, upper);
        List<JsonItem> javaList = new ArrayList<>();


        // 数量变化离当前秒最近的一个元素放入列表中
        int index = SignalIndexSearch.findNearestIndex(countEvents, timestamp);
        // Guards against an index at or past the end of countEvents; such a result adds no count
        // item.
        if (countEvents.size() > index) {
            javaList.add(countEvents.get(index));
        }

        // When a count item is present, it always comes first, ahead of the join and leave events.
        javaList.addAll(userInfoJsonItems);
        return javaList;

    }
}
