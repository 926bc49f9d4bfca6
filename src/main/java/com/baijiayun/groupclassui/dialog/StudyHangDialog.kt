/*
 * Shows a non-cancellable panel counting the seconds since it opened, with one button whose click
 * is handed to endHangListener. On view creation it starts a one-second timer and, through the
 * router, publishes false for audio and video attachment if the live room's recorder currently has
 * them attached. The timer is disposed in onDestroyView, and the window is sized from the screen
 * height.
 */
package com.baijiayun.groupclassui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.base.BaseDialogFragment
import com.baijiayun.groupclassui.global.EventCode
import com.baijiayun.groupclassui.global.IRouter
import com.baijiayun.groupclassui.util.InteractiveUtils
import com.baijiayun.groupclassui.util.convertTime
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class StudyHangDialog : BaseDialogFragment() {

    private var standardTimer: Disposable? = null

    var endHangListener: View.OnClickListener? = null

    var router: IRouter? = null

    override fun getLayout() = R.layout.bjysc_dialog_study_hang

    override fun initView(view: View) {

    }

    @SuppressLint("DefaultLocale")
    private fun startTimer() {
        LPRxUtils.dispose(standardTimer)
        // interval starts at 0 and ticks every second, so the value passed to convertTime is the
        // number of whole seconds elapsed; disposing first keeps only one timer running.
        standardTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val timeText = convertTime(it)
                requireView().findViewById<TextView>(R.id.tvHangDuration).text = timeText
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LPRxUtils.dispose(standardTimer)
    }

    override fun onStart() {
        super.onStart()

        dialog?.setCanceledOnTouchOutside(false)
        // With both set to false, neither the back key nor an outside tap closes the dialog.
        dialog?.setCancelable(false)
        view?.let {
            InteractiveUtils.setRoundCorner(it, DisplayUtils.dip2px(it.context, 4f))
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvEndHang)
            .background = DrawableBuilder()
            .solidColor(ContextCompat.getColor(view.context, R.color.base_warning_color))
            .cornerRadius(view.context.resources.getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
            .build()

        startTimer()

        router?.run {
            if (liveRoom.recorder.isAudioAttached) {
                getPublishSubjectByKey<Boolean>(EventCode.AttachAudio).onNext(false)
            }
            if (liveRoom.recorder.isVideoAttached) {
                getPublishSubjectByKey<Boolean>(EventCode.AttachVideo).onNext(false)
            }
        }

        // The listener gets the root view and the dialog does not dismiss itself here, so closing
        // is left to the listener's owner.
        requireView().findViewById<TextView>(R.id.tvEndHang).setOnClickListener {
            endHangListener?.onClick(view)
        }

    }

    override fun setWindowParams(attrs: WindowManager.LayoutParams) {
        super.setWindowParams(attrs)
        // Height is 300/376 of the screen height and width keeps a 440:300 ratio; on a
        // 1080-pixel-tall screen that gives 861 by 1262.
        attrs.height =
            (DisplayUtils.getScreenHeightPixels(context) * 300f / 376).toInt()
        attrs.width = (attrs.height * 440f / 300).toInt()
        attrs.gravity = Gravity.CENTER
    }
}
