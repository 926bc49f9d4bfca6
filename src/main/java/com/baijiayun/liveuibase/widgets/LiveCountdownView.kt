/*
 * Shows a countdown to a start time as a tip line and a large time readout, next to a button that
 * toggles between an expanded and a compact layout. startCountDown runs a one-second Rx interval
 * on the main thread. Each tick redraws the remaining time through updateTime; once the start time
 * is reached, the interval stops itself and calls the countdown-over listener. If the hosting
 * context is a RouterListener, the view observes its lifecycle so the timer is disposed on
 * destroy. max and min rewrite padding, text size and layout params, then report the new state to
 * the size listener.
 */
package com.baijiayun.liveuibase.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.RouterListener
import com.baijiayun.liveuibase.utils.dp

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Date
import java.util.concurrent.TimeUnit

class LiveCountdownView(context: Context, attributeSet: AttributeSet?, defStyle: Int) : ConstraintLayout(context, attributeSet, defStyle), LifecycleObserver {

    private val tipTv = TextView(context)
    private val timeTv = TextView(context)
    private val arrowIv = AppCompatImageView(context)
    private val textContainer = LinearLayout(context)
    private val buttonContainer = RelativeLayout(context)
    private var sizeChangeListener: ((Boolean) -> Unit)? = null
    private var countdownOverListener: (() -> Unit)? = null

    /**
     * Start moment in epoch seconds, compared against the current time divided by 1000. It stays 0
     * until setStartTime is called.
     */
    private var startTime: Long = 0
    private var disposableOfLiveCountDown: Disposable? = null
    /**
     * Kept so onDestroy can unregister from the same lifecycle it was added to.
     */
    private var lifecycle: Lifecycle? = null

    private fun init(context: Context) {
        if (context is RouterListener) {
            lifecycle = context.getLifecycle()
            lifecycle?.addObserver(this)
        }

        tipTv.apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            text = context.getString(R.string.bjy_base_live_countdown_tip)
        }

        timeTv.apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
        }

        textContainer.apply {
            // The id is required because buttonContainer constrains its start to this container's
            // end.
            id = R.id.bjy_base_live_countdown_text_container
            background = AppCompatResources.getDrawable(context, R.drawable.bjy_base_live_count_down_bg)
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            setPadding(12f.dp.toInt(), 10f.dp.toInt(), 12f.dp.toInt(), 5f.dp.toInt())
            // Clearing first means running init again re-adds the text views instead of attaching
            // a child that still has a parent.
            removeAllViews()
            addView(tipTv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(timeTv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        arrowIv.apply {
            setImageResource(R.drawable.bjy_base_ic_live_countdown_min)
        }
        buttonContainer.apply {
            background = AppCompatResources.getDrawable(context, R.drawable.bjy_base_live_count_down_bg)
            val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            removeAllViews()
            addView(arrowIv, params)
            // Chooses the layout from isMax, which max and min keep current.
            setOnClickListener {
                if (isMax) {
                    min()
                } else {
                    max()
                }
            }
        }


        removeAllViews()
        // The initial 200dp width is replaced by wrap-content the first time max or min runs.
        LayoutParams(200f.dp.toInt(), LayoutParams.WRAP_CONTENT).also {
            it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            addView(textContainer, it)
        }

        // A height of 0 with top and bottom constraints stretches the button to the full height of
        // this layout.
        LayoutParams(LayoutParams.WRAP_CONTENT, 0).also {
            it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            it.startToEnd = R.id.bjy_base_live_countdown_text_container
            it.marginStart = 4f.dp.toInt()
            addView(buttonContainer, it)
        }
        // With startTime still 0, this shows 00 : 00 : 00.
        updateTime(startTime)
    }

    /**
     * Set by updateTime. min reads it to give the compact container a fixed 100dp width while only
     * days are shown.
     */
    private var isShowDay: Boolean = false

    /**
     * remainTime is in seconds. Example: 3725 gives 01 : 02 : 05. 90000 gives a day count of 1,
     * which replaces the clock entirely.
     */
    private fun updateTime(remainTime: Long) {
        val seconds = remainTime % 60
        val minutes = remainTime / 60 % 60
        // Not reduced modulo 24, because the day branch below returns first whenever hours reach
        // 24.
        val hours = remainTime / 60 / 60
        val days = remainTime / 60 / 60 / 24


        if (days > 0) {
            isShowDay = true
            timeTv.text = "${days}天"
            return
        }
        isShowDay = false
        val stringBuilder = StringBuilder()
        if (hours < 10) {
            stringBuilder.append(0).append(hours)
        } else {
            stringBuilder.append(hours)
        }
        stringBuilder.append(" : ")
        if (minutes < 10) {
            stringBuilder.append(0).append(minutes)
        } else {
            stringBuilder.append(minutes)
        }
        stringBuilder.append(" : ")
        if (seconds < 10) {
            stringBuilder.append(0).append(seconds)
        } else {
            stringBuilder.append(seconds)
        }

        timeTv.text = stringBuilder
    }


    /**
     * true means the expanded layout, which matches what init builds.
     */
    private var isMax = true

    init {
        init(context)
    }

    fun max() {
        tipTv.visibility = View.VISIBLE
        textContainer.setPadding(12f.dp.toInt(), 10f.dp.toInt(), 12f.dp.toInt(), 5f.dp.toInt())
        arrowIv.setImageResource(R.drawable.bjy_base_ic_live_countdown_min)
        timeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also {
            it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            textContainer.layoutParams = it
        }
        isMax = true
        // The listener receives true for expanded and false for compact.
        sizeChangeListener?.invoke(true)
    }

    fun min() {
        tipTv.visibility = View.GONE
        textContainer.setPadding(5f.dp.toInt(), 4f.dp.toInt(), 5f.dp.toInt(), 4f.dp.toInt())
        arrowIv.setImageResource(R.drawable.bjy_base_ic_live_countdown_max)
        timeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        (if (isShowDay) LayoutParams(100f.dp.toInt(), LayoutParams.WRAP_CONTENT) else LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)).also {
            it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            textContainer.layoutParams = it
        }
        isMax = false
        sizeChangeListener?.invoke(false)
    }

    /**
     * Called by the observed lifecycle on destroy. It disposes the timer, then detaches so no
     * further lifecycle callbacks arrive.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        stopCountDown()
        lifecycle?.removeObserver(this)
    }

    /**
     * 直播开始监听
     */
    fun setCountdownOverListener(listener: () -> Unit) {
        countdownOverListener = listener
    }

    /**
     * 尺寸变化监听
     */
    fun setSizeChangeListener(listener: (isMax: Boolean) -> Unit) {
        sizeChangeListener = listener
    }

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
        // Shows the remaining seconds right away, without waiting for startCountDown.
        updateTime(startTime - Date().time / 1000)
    }

    /**
     * 开始倒计时
     */
    fun startCountDown() {
        // Disposes any running timer first, so repeated calls do not leave two intervals updating
        // the view.
        stopCountDown()
        // An initial delay of 0 makes the first tick fire at once. observeOn moves each tick to
        // the main thread before it touches the TextView.
        disposableOfLiveCountDown = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val now = Date().time / 1000
                    // Once the start moment is reached or passed, the timer is stopped before the
                    // listener runs, so the listener fires once per startCountDown.
                    if (startTime <= now) {
                        stopCountDown()
                        countdownOverListener?.invoke()

                    } else {
                        // The difference is in seconds, matching what updateTime expects.
                        updateTime(startTime - now)
                    }
                }
    }

    fun stopCountDown() {
        LPRxUtils.dispose(disposableOfLiveCountDown)
    }

    constructor(context: Context) : this(context, null) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0) {
        init(context)
    }
}
