/*
 * A NoteDialog with only the positive button, plus an optional countdown. hasTimer, counter,
 * positiveTextWidth and countDownListener are read in onViewCreated, so they are set before the
 * view is created. With a timer running, a tick goes to countDownListener once per second on the
 * main thread, and onTimeOut fires at the last tick. The tick subscription is disposed in
 * onDestroyView.
 */
package com.baijiayun.groupclassui.dialog

import android.os.Bundle
import android.view.View

import com.baijiayun.groupclassui.R
import com.baijiayun.livecore.listener.OnCountDownListener
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.widgets.StateTextView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class TimerNoteDialog : NoteDialog() {
    private var disposableOfTimer: Disposable? = null

    var hasTimer = false
    /**
     * Number of seconds in the countdown. With the default of 5, ticks 0 through 5 arrive, which
     * is six callbacks, and the last one also triggers onTimeOut.
     */
    var counter = 5L
    /**
     * -1 means no explicit width. The button is then 140 dp wide with a timer and 120 dp without
     * one.
     */
    var positiveTextWidth = -1
    var countDownListener: OnCountDownListener? = null

    override fun onDestroyView() {
        super.onDestroyView()
        disposableOfTimer?.apply {
            LPRxUtils.dispose(this)
        }
    }

    init {
        this.hideNegativeButton = true
        this.hideCheckBox = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (positiveTextWidth != -1) {
            requireView().findViewById<StateTextView>(R.id.tvPositive).width = positiveTextWidth
        } else {
            if (hasTimer) {
                requireView().findViewById<StateTextView>(R.id.tvPositive).width = DisplayUtils.dip2px(view.context, 140f)
            } else {
                requireView().findViewById<StateTextView>(R.id.tvPositive).width = DisplayUtils.dip2px(view.context, 120f)
            }
        }
        if (hasTimer) {
            // The first tick fires immediately, and take(counter + 1) stops the stream after the
            // tick equal to counter. For counter = 3, onTimeCountDown receives (0,3), (1,3), (2,3)
            // and (3,3), then onTimeOut fires about 3 s after the view is created.
            disposableOfTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .take(counter.plus(1))
                    .subscribe {
                        countDownListener?.onTimeCountDown(it.toInt(), counter.toInt())
                        if (it == counter) {
                            countDownListener?.onTimeOut()
                        }
                    }
        }
    }

    /**
     * take() reads counter once, when the subscription is made. A call after onViewCreated changes
     * the total passed to the listener but not how many ticks arrive.
     */
    fun setTimerCount(counter: Long) {
        this.counter = counter
    }

}
