/*
 * Shows a centered dialog during screen sharing that has stop, go-home and audio-toggle buttons,
 * and passes each tap to a ScreenShareListener set by the caller. The caller sets isAudioOn before
 * showing the dialog. onViewCreated applies that value to the audio icon's selected state and
 * label, and updateScreenShareAudioState refreshes them later while the view exists. The throttled
 * audio-click subscription is kept in disposables and released in onDestroyView.
 */
package com.baijiayun.liveuibase.toolbox.screenshare

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BaseDialogFragment
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.RxUtils
import com.baijiayun.liveuibase.utils.getDp
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit
import kotlin.math.min

class ScreenShareDialog : BaseDialogFragment() {

    /**
     * Set this before showing the dialog; while it is null, every button tap does nothing.
     */
    var screenShareListener: ScreenShareListener? = null
    /**
     * This is read once, in onViewCreated; later changes must go through
     * updateScreenShareAudioState.
     */
    var isAudioOn: Boolean = true

    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun getLayoutId(): Int {
        return R.layout.bjy_base_dialog_screen_share
    }

    override fun onStart() {
        super.onStart()
        hideTitleBar()
        // Neither the back key nor a touch outside the dialog closes it, so only code can dismiss
        // it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        val window = dialog?.window
        window?.let {
            val drawable = DrawableBuilder()
                    .rectangle()
                    .solidColor(ContextCompat.getColor(context!!, R.color.base_main_color_layer_10))
                    .cornerRadius(resources.getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                    .build()
            window.setBackgroundDrawable(drawable)
        }
    }

    override fun setWindowParams(params: WindowManager.LayoutParams?) {
        super.setWindowParams(params)
        params?.apply {
            // The width is capped at 480dp but never exceeds the screen width; on a screen
            // narrower than 480dp, the screen width is used.
            width = min(getDp(480f).toInt(), DisplayUtils.getScreenWidth(context))
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
            // A dim amount of 1 fully darkens whatever is behind the dialog.
            dimAmount = 1f
        }
    }

    override fun init(bundle: Bundle?, savedInstanceState: Bundle?) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatImageView>(R.id.screen_share_audio_iv)
                .setImageDrawable(
                        AppCompatResources.getDrawable(context!!, R.drawable.bjy_base_sel_audio_state)
                )
        // This runs after the selector drawable is set, so the selected flag picks the right state
        // image.
        updateScreenShareAudioState(isAudioOn)

        view.findViewById<AppCompatImageView>(R.id.screen_share_stop_iv).setOnClickListener {
            screenShareListener?.onScreenShareStop()
        }
        view.findViewById<AppCompatImageView>(R.id.screen_share_home_iv).setOnClickListener {
            screenShareListener?.onScreenShareBackToHome()
        }

        // throttleFirst lets only the first click in each 500 ms window through, so rapid taps do
        // not send repeated on/off requests.
        val disposable = RxUtils.clicks(view.findViewById<AppCompatImageView>(R.id.screen_share_audio_iv))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Selected means audio is off, because it is set to !isAudioOn, so a tap on a
                    // selected icon asks for audio on. The tap does not flip the icon itself; it
                    // changes only when updateScreenShareAudioState is called.
                    if (view.findViewById<AppCompatImageView>(R.id.screen_share_audio_iv).isSelected) {
                        screenShareListener?.onScreenShareAudioOn()
                    } else {
                        screenShareListener?.onScreenShareAudioOff()
                    }
                }
        disposables.add(disposable)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The click subscription captures the view, so it is disposed together with the view.
        LPRxUtils.dispose(disposables)
    }

    fun updateScreenShareAudioState(isAudioOn: Boolean) {
        // Before the view is created or after it is destroyed, view is null and this call does
        // nothing.
        view?.run {
            findViewById<AppCompatImageView>(R.id.screen_share_audio_iv).isSelected = !isAudioOn
            findViewById<TextView>(R.id.screen_share_audio_tv).text = if (!isAudioOn) getString(R.string.bjy_base_share_screen_audio_off) else getString(R.string.bjy_base_share_screen_audio_on)
        }
    }

    interface ScreenShareListener {
        fun onScreenShareStop()
        fun onScreenShareBackToHome()
        fun onScreenShareAudioOn()
        fun onScreenShareAudioOff()
    }
}
