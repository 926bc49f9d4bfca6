/*
 * Runs the preparation stage of device testing: it records network, camera, speaker and microphone
 * results in a four-slot list, then shows per-device marks, a message and an action button.
 * onViewCreated calls initView, which resets the screen and after 200 ms calls checkPermission.
 * That starts a one-second progress animation and fills the list, and the animation's last frame
 * calls showPermissionResult. The button then either restarts initView, asks for missing
 * permissions (the answer comes back through onRequestPermissionsResult, which updates the list
 * and redraws), or sets the activity-scoped view model's step to Start.
 */
package com.baijiayun.liveuibase.devicetesting.fragment

import android.Manifest
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel
import com.baijiayun.liveuibase.utils.NetworkUtils
import com.baijiayun.liveuibase.utils.RxUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**

desc: 检测设备准备阶段的Fragment

 */
class DeviceTestingPrepareFragment : Fragment() {
    /**
     * Assigned in onViewCreated from the activity's ViewModelProvider, so the step set here is
     * seen by whatever else shares that activity's view model.
     */
    private lateinit var viewModel: DeviceTestingViewModel
    /**
     * Kept as a field so showPermissionResult and onDestroyView can cancel the running progress
     * animation.
     */
    private var valueAnimator: ValueAnimator? = null
    /**
     * Holds the 200 ms delay started in initView, so onDestroyView can dispose it.
     */
    private var disposableOfTime: Disposable? = null
    /**
     * Slots by index: 0 network, 1 camera permission, 2 speaker, 3 microphone permission. It is
     * filled only in checkPermission, and every reader uses fixed indices 0 to 3, so reading it
     * before a check has run throws IndexOutOfBoundsException.
     */
    private val deviceCheckResult = mutableListOf<Boolean>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container; all child views are looked up by id through
        // requireView later.
        return inflater.inflate(R.layout.bjy_base_fragment_device_testing_prepare, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing the timer and cancelling the animator stops their callbacks, which call
        // requireView, from running after the view is gone, where requireView would throw.
        RxUtils.dispose(disposableOfTime)
        valueAnimator?.cancel()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 0 matches the request made by the authorize button in showPermissionResult.
        if (requestCode == 0) {
            // grantResults lines up with permissions by index. Only a granted camera or microphone
            // flips its slot to true; a denial leaves the slot false.
            permissions.forEachIndexed { index, permission ->
                if (permission == Manifest.permission.CAMERA && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    deviceCheckResult[1] = true
                }
                if (permission == Manifest.permission.RECORD_AUDIO && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    deviceCheckResult[3] = true
                }
            }
            // Redraws even when nothing was granted, so the failure text and authorize button show
            // again.
            showPermissionResult()
        }

    }

    /**
     * Shows the checking message, animates the progress bar and fills deviceCheckResult with fresh
     * results.
     */
    private fun checkPermission() {
        requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv).text =
            getString(R.string.bjy_base_device_testing_check_permission)
        // Animates integers 0 to 100 over 1000 ms, one value per progress-bar percent.
        valueAnimator = ValueAnimator.ofInt(0, 100).apply {
            duration = 1000
        }
        valueAnimator?.addUpdateListener { valueAnimator ->
            if (requireView().findViewById<ProgressBar>(R.id.bjy_base_device_testing_progress_bar) == null) return@addUpdateListener
            requireView().findViewById<ProgressBar>(R.id.bjy_base_device_testing_progress_bar).progress = valueAnimator.animatedValue as Int
            // animatedValue is a boxed Int, and the final frame equals 100. That frame comes at
            // the end of the one-second run, after the list below has been filled in this same
            // call, so showPermissionResult reads a complete list.
            if (valueAnimator.animatedValue == 100) {
                showPermissionResult()
            }
        }
        valueAnimator?.start()
        // Clearing first means a retry rebuilds exactly four entries in slot order instead of
        // appending to the old ones.
        deviceCheckResult.clear()
        // Network passes when NetworkUtils returns a non-empty IP address string for the activity.
        deviceCheckResult.add(!TextUtils.isEmpty(NetworkUtils.getIPAddress(activity)))
        deviceCheckResult.add(ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        // The speaker slot is always true, so the speaker icon never shows failure and never
        // blocks the start button.
        deviceCheckResult.add(true)
        deviceCheckResult.add(ContextCompat.checkSelfPermission(activity!!, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)

    }

    private fun showPermissionResult() {
        // Stops the animator whether this was reached from its last frame or from a permission
        // result.
        valueAnimator?.cancel()
        requireView().findViewById<ProgressBar>(R.id.bjy_base_device_testing_progress_bar).visibility = View.INVISIBLE
        // Each device icon's enabled state mirrors its slot. The result marks below are first made
        // visible, then set the same way.
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_iv).isEnabled = deviceCheckResult[0]
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_iv).isEnabled = deviceCheckResult[1]
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_iv).isEnabled = deviceCheckResult[2]
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_iv).isEnabled = deviceCheckResult[3]

        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_result_iv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_result_iv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_result_iv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_result_iv).isEnabled = deviceCheckResult[0]
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).isEnabled = deviceCheckResult[1]
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_result_iv).isEnabled = deviceCheckResult[2]
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_result_iv).isEnabled = deviceCheckResult[3]

        // Branch order matters. No network with any device failing comes first, then no network
        // alone, then everything passing, and the else branch covers network ok with camera or
        // microphone missing. Example: slots true, false, true, true skip the first two branches,
        // fail the third and land in else.
        when {
            //没网且设备异常
            !deviceCheckResult[0] && (!deviceCheckResult[1] || !deviceCheckResult[2] || !deviceCheckResult[3]) -> {
                requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv).text =
                    getString(R.string.bjy_base_device_testing_device_and_net_fail)
                requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv).setTextColor(ContextCompat.getColor(context!!, R.color.bjy_base_window_loading_device_check_failed_text_color))
                // Retry calls initView, which restarts the whole sequence, including the 200 ms
                // delay and a fresh check.
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).text = getString(R.string.bjy_base_window_loading_retry)
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).isEnabled = true
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setTextColor(ContextCompat.getColor(context!!, R.color.base_white))
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setOnClickListener {
                    initView()
                }
            }
            //没网
            !deviceCheckResult[0] -> {
                requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv).text = getString(R.string.bjy_base_device_testing_net_fail)
                requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv).setTextColor(ContextCompat.getColor(context!!, R.color.bjy_base_window_loading_device_check_failed_text_color))
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).text = getString(R.string.bjy_base_window_loading_retry)
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).isEnabled = true
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setTextColor(ContextCompat.getColor(context!!, R.color.base_white))
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setOnClickListener {
                    initView()
                }
            }
            //全部检测通过
            deviceCheckResult[1] && deviceCheckResult[2] && deviceCheckResult[3] -> {
                requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv).text = getString(R.string.bjy_base_device_testing_result_ok)
                requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv).setTextColor(ContextCompat.getColor(context!!, R.color.bjy_base_device_testing_description_color))
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).text = getString(R.string.bjy_base_device_testing_start)
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).isEnabled = true
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setTextColor(ContextCompat.getColor(context!!, R.color.base_white))
                // The only place the step moves to Start, so testing begins only after all four
                // slots are true.
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setOnClickListener {
                    //开始测试
                    viewModel.setTestStep(DeviceTestingViewModel.TestStep.Start)
                }
            }
            else -> {
                requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv).text = getString(R.string.bjy_base_device_testing_device_fail)
                requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv).setTextColor(ContextCompat.getColor(context!!, R.color.bjy_base_window_loading_device_check_failed_text_color))
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).text = getString(R.string.bjy_base_device_testing_to_authorize)
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).isEnabled = true
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setTextColor(ContextCompat.getColor(context!!, R.color.base_white))
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setOnClickListener {
                    // Asks only for what is missing. Slot 2 is always true and this branch means
                    // slot 1 or 3 is false, so the list is never empty. For example, a missing
                    // microphone alone requests only RECORD_AUDIO.
                    val permissions = mutableListOf<String>()
                    if (!deviceCheckResult[1]) {
                        permissions.add(Manifest.permission.CAMERA)
                    }
                    if (!deviceCheckResult[3]) {
                        permissions.add(Manifest.permission.RECORD_AUDIO)
                    }
                    // Request code 0 routes the answer to onRequestPermissionsResult.
                    requestPermissions(permissions.toTypedArray(), 0)
                }
            }

        }

    }


    /**
     * Puts the screen back in its unchecked state: marks hidden, icons disabled, button disabled
     * in the tip color, connecting message. Then it schedules the check.
     */
    private fun initView() {
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_result_iv).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_result_iv).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_result_iv).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).isEnabled = false
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setTextColor(ContextCompat.getColor(context!!, R.color.bjy_base_window_loading_tip_text_color))
        // The button reads start while disabled, and showPermissionResult sets its real label.
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setText(R.string.bjy_base_device_testing_start)
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_iv).isEnabled = false
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_iv).isEnabled = false
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_iv).isEnabled = false
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_iv).isEnabled = false
        requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv).text =
            getString(R.string.bjy_base_device_testing_try_to_connect)
        //颜色
        requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv).setTextColor(
                ContextCompat.getColor(context!!, R.color.bjy_base_device_testing_main_text_color)
            )
        // Observable.timer emits off the main thread by default, and observeOn moves the callback
        // to the main thread because it touches views. After 200 ms the progress bar appears and
        // checkPermission runs.
        disposableOfTime = Observable.timer(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                requireView().findViewById<ProgressBar>(R.id.bjy_base_device_testing_progress_bar).visibility = View.VISIBLE
                checkPermission()
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to requireActivity rather than this fragment, so the instance is shared with the
        // host activity.
        viewModel = ViewModelProvider(requireActivity()).get(DeviceTestingViewModel::class.java)
        //界面初始化
        initView()
    }
}
