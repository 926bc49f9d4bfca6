/*
 * Shows an award image with a timed pop-up animation. startAnim first clears any earlier run, then
 * spins the light image without end and scales the whole view in from zero. It also posts a
 * runnable that scales the view back out two seconds later and then stops the spin and the
 * scale-in. Detaching from the window tears down every animator and the pending runnable, and
 * hides the view.
 */
package com.baijiayun.videoplayer.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import com.baijiayun.videoplayer.ui.R
import com.baijiayun.videoplayer.ui.databinding.BjyPbLayoutAwardBinding

class CustomerGiftView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var binding: BjyPbLayoutAwardBinding
    private var scaleOutAnimatorSet: AnimatorSet? = null
    internal var scaleInAnimatorSet: AnimatorSet? = null
    internal var rotationAnimator: ObjectAnimator? = null
    fun setImageResource(resoure: Int) {
        binding.ivGift.setImageResource(resoure)
    }

    // Scales the view out and stops the running animations once that finishes
    private val animtorRunnable = Runnable {

        scaleOutAnimatorSet = AnimatorSet()
        val animatorX = ObjectAnimator.ofFloat(this@CustomerGiftView, "scaleX", 1f, 0f)
        val animatorY = ObjectAnimator.ofFloat(this@CustomerGiftView, "scaleY", 1f, 0f)
        scaleOutAnimatorSet!!.duration = 300
        scaleOutAnimatorSet!!.interpolator = DecelerateInterpolator()
        scaleOutAnimatorSet!!.play(animatorX).with(animatorY)
        // Once the scale-out ends, the spin and scale-in are cancelled and dropped.
        // scaleOutAnimatorSet itself is kept, so a later cancelAnim can still stop it.
        scaleOutAnimatorSet!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                rotationAnimator?.cancel()
                rotationAnimator = null
                scaleInAnimatorSet?.cancel()
                scaleInAnimatorSet?.removeAllListeners()
                scaleInAnimatorSet = null
            }
        })
        scaleOutAnimatorSet!!.start()
    }

    private var userName: String = ""

    fun setUserName(userName: String) {
        this.userName = userName
        invalidate()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.bjy_pb_layout_award, this)
        binding = BjyPbLayoutAwardBinding.bind(this)
        // FrameLayout skips its own drawing by default; this lets the invalidate in setUserName
        // redraw the view.
        setWillNotDraw(false)
    }


    fun startAnim() {
        // Clearing first keeps a repeated call from stacking a second spin. It also removes the
        // pending scale-out, so the two-second timer starts again.
        cancelAnim()
        rotationAnimator = ObjectAnimator.ofFloat(binding.ivLight, "rotation", 0f, 360f)
        rotationAnimator?.apply {
            duration = 2600
            repeatCount = ValueAnimator.INFINITE
            // With REVERSE, each 2600 ms cycle alternates: 0 to 360 degrees, then 360 back to 0.
            repeatMode = ValueAnimator.REVERSE
            start()
        }
        scaleInAnimatorSet = AnimatorSet()
        val scaleX = ObjectAnimator.ofFloat(this, "scaleX", 0f, .8f, 1f)
        val scaleY = ObjectAnimator.ofFloat(this, "scaleY", 0f, .8f, 1f)
        scaleInAnimatorSet?.apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            playTogether(scaleX, scaleY)
            start()
        }

        // The 300 ms scale-in ends at 300 ms, so the view stays at full size for about 1700 ms
        // before the 300 ms scale-out begins.
        postDelayed(animtorRunnable, 2000)
    }

    private fun cancelAnim() {
        scaleOutAnimatorSet?.cancel()
        scaleInAnimatorSet?.cancel()
        rotationAnimator?.cancel()
        removeCallbacks(animtorRunnable)
    }

    /**
     * Unlike cancelAnim, this also removes listeners, nulls the animators and sets GONE. startAnim
     * does not restore visibility, so the caller must show the view again.
     */
    private fun destroyAnim() {
        scaleOutAnimatorSet?.cancel()
        scaleOutAnimatorSet?.removeAllListeners()
        scaleOutAnimatorSet = null
        scaleInAnimatorSet?.cancel()
        scaleInAnimatorSet?.removeAllListeners()
        scaleInAnimatorSet = null
        rotationAnimator?.cancel()
        rotationAnimator?.removeAllListeners()
        rotationAnimator = null
        removeCallbacks(animtorRunnable)
        visibility = View.GONE

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        destroyAnim()
    }

}
