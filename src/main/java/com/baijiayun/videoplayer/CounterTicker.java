/*
 * Counts ticks on the main thread while the player is buffering: onPlayerEvent sets the buffering
 * flag and starts or stops counting, and the handler re-posts a single message every intervalMs,
 * calling the listener on each delivery only while both running and buffering are true.
 */
package com.baijiayun.videoplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.videoplayer.event.OnCounterListener;

public class CounterTicker {
    public final int messageId = 1;

    public int intervalMs;
    public boolean running;
    public boolean buffering;

    public OnCounterListener counterListener;

    public CounterTicker(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    public void setCounterListener(OnCounterListener counterListener) {
        this.counterListener = counterListener;
    }

    /**
     * Removing first keeps at most one pending tick, so repeated calls reset the delay instead of
     * stacking ticks.
     */
    public final void scheduleDelayedTick() {
        handler.removeMessages(messageId);
        handler.sendEmptyMessageDelayed(messageId, intervalMs);
    }

    public final void startCounting() {
        // A second start while already running is ignored, so the first tick is not posted twice.
        if(running) return;
        running = true;
        handler.removeMessages(messageId);
        handler.sendEmptyMessage(messageId);
    }

    /**
     * Events outside the two groups below change neither flag nor the counter.
     */
    public void onPlayerEvent(int event, Bundle bundle) {
        boolean shouldStartCounter = false;
        boolean shouldStopCounter = false;

        switch (event) {
            // 开始计时的播放器事件
            case -99001:
            case -99006:
            case -99004:
                buffering = true;
                shouldStartCounter = true;
                break;
            // 停止计时的播放器事件
            case -99016:
            case -99009:
            case -99008:
            case -99007:
            case -99005:
                buffering = false;
                shouldStartCounter = false;
                shouldStopCounter = true;
                break;
        }

        if(shouldStartCounter) {
            startCounting();
        }
        if(shouldStopCounter) {
            stopCounting();
        }
    }

    public final void stopCounting() {
        running = false;
        handler.removeMessages(messageId);
    }

    public void setInterval(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    //自定义Handle类
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // When either flag is false the message is dropped without re-posting, which ends the
            // tick chain until startCounting posts again.
            if (msg.what == messageId && running && buffering) {
                if(counterListener != null) counterListener.onCounterUpdated();
                scheduleDelayedTick();
            }
        }
    };
}
