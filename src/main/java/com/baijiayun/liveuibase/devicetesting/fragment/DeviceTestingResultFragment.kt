/*
 * Shows the summary page at the end of device testing. It reads the activity-scoped
 * DeviceTestingViewModel and fills the result layout with the OS and client version, IP, network
 * type, upload and download speeds with quality ratings, and the camera, speaker and mic outcomes.
 * onViewCreated fetches the view model and then calls initView, which must come second because it
 * reads LiveData values directly once instead of observing them. The two buttons are styled and
 * wired by whether all four checks passed. Finishing saves results to an MMKV store and closes the
 * activity, retrying sends the view model back to TestStep.Start, and on failure finishing goes
 * through a confirmation dialog.
 */
package com.baijiayun.liveuibase.devicetesting.fragment

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.utils.LPReportUtil
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel
import com.tencent.mmkv.MMKV
import java.text.DateFormat
import java.util.Date

class DeviceTestingResultFragment : Fragment() {
    /**
     * Labels indexed by the result of getNetQuality, 0 to 4 from worst to best, so their order
     * must stay in step with that mapping.
     */
    private val netQualityText = arrayOf(
        R.string.bjy_base_device_testing_result_net_terrible,
        R.string.bjy_base_device_testing_result_net_bad,
        R.string.bjy_base_device_testing_result_net_normal,
        R.string.bjy_base_device_testing_result_net_good,
        R.string.bjy_base_device_testing_result_net_very_good
    )
    /**
     * Indexed the same way as netQualityText; the last two entries share the good color, so levels
     * 3 and 4 differ only in their label.
     */
    private val netQualityColor = arrayOf(
        R.color.bjy_base_device_testing_net_terrible,
        R.color.bjy_base_device_testing_net_bad,
        R.color.bjy_base_device_testing_net_normal,
        R.color.bjy_base_device_testing_net_good,
        R.color.bjy_base_device_testing_net_good
    )
    /**
     * Assigned in onViewCreated before initView runs; reading it any earlier throws because it is
     * lateinit.
     */
    private lateinit var viewModel: DeviceTestingViewModel
    /**
     * Created lazily, so the store with this ID is first opened when saveResult runs.
     */
    private val mmkv by lazy {
        MMKV.mmkvWithID("device_testing")
    }

    /**
     * Takes a one-time snapshot of the view model, so later changes to its values are not shown
     * unless this runs again.
     */
    private fun initView() {
        requireView().run {
            // The four category icons are always enabled; only the *_enable_iv icons further down
            // follow the pass or fail flags.
            findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_result_net_iv).isEnabled = true
            findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_result_camera_iv).isEnabled = true
            findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_result_speaker_iv).isEnabled = true
            findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_result_mic_iv).isEnabled = true
            // These OS and client strings match the ones saveResult stores under "os" and
            // "client", so change both together.
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_oc_tv).text = "Android ${Build.VERSION.RELEASE}"
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_client_tv).text = "V ${LPReportUtil.getVersionName(this@DeviceTestingResultFragment.context)}"
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_net_ip_tv).apply {
                // The IP turns red only when it equals the localized unknown string exactly; any
                // other value, null included, gets the main text color.
                setTextColor(
                    if (getString(R.string.bjy_base_device_testing_ip_unknown) == viewModel.netIp.value) {
                        Color.RED
                    } else {
                        ContextCompat.getColor(requireContext(), R.color.bjy_base_device_testing_main_text_color)
                    }
                )
                text = viewModel.netIp.value
            }
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_net_name_tv).text = viewModel.netType
            // The quality lines below unwrap both speeds with !!, so these values must be non-null
            // by the time this page is shown.
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_upload_speed_tv).text = "${viewModel.uploadSpeed.value} Mbps"
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_download_speed_tv).text = "${viewModel.downloadSpeed.value} Mbps"
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_upload_quality_tv).apply {
                // Example: an upload speed of 5.0 gives level 2, so the text and color both come
                // from index 2, the normal entry.
                text = getText(netQualityText[getNetQuality(viewModel.uploadSpeed.value!!)])
                setTextColor(ContextCompat.getColor(context, netQualityColor[getNetQuality(viewModel.uploadSpeed.value!!)]))
            }
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_download_quality_tv).apply {
                text = getText(netQualityText[getNetQuality(viewModel.downloadSpeed.value!!)])
                setTextColor(ContextCompat.getColor(context, netQualityColor[getNetQuality(viewModel.downloadSpeed.value!!)]))
            }
            // Each of these icons tracks one boolean result, so a failed check leaves its icon
            // disabled.
            findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_result_net_enable_iv).isEnabled = viewModel.netResult
            findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_result_camera_enable_iv).isEnabled = viewModel.cameraResult
            findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_result_speaker_enable_iv).isEnabled = viewModel.speakerResult
            findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_result_mic_enable_iv).isEnabled = viewModel.micResult
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_camera_tv).apply {
                // A failed camera, speaker or mic check gets its own message but shares the
                // failure text color.
                text = getText(if (viewModel.cameraResult) R.string.bjy_base_device_testing_result_good else R.string.bjy_base_device_testing_camera_no_look)
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (viewModel.cameraResult) R.color.bjy_base_device_testing_main_text_color else R.color.bjy_base_window_loading_device_check_failed_text_color
                    )
                )
            }
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_speaker_tv).apply {
                text = getText(if (viewModel.speakerResult) R.string.bjy_base_device_testing_result_good else R.string.bjy_base_device_testing_speaker_no)
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (viewModel.speakerResult) R.color.bjy_base_device_testing_main_text_color else R.color.bjy_base_window_loading_device_check_failed_text_color
                    )
                )
            }
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_mic_tv).apply {
                text = if (viewModel.micResult) getText(R.string.bjy_base_device_testing_result_good) else getString(R.string.bjy_base_device_testing_mic_no)
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (viewModel.micResult) R.color.bjy_base_device_testing_main_text_color else R.color.bjy_base_window_loading_device_check_failed_text_color
                    )
                )
            }
            // Passing needs all four flags true; the speed ratings shown above play no part in
            // this decision.
            if (viewModel.netResult && viewModel.cameraResult && viewModel.speakerResult && viewModel.micResult) {
                // pass
                findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_result_image_view).setImageResource(R.drawable.bjy_base_device_testing_result_pass)
                findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_text1).apply {
                    text = getText(R.string.bjy_base_device_testing_result_good_tip1)
                    setTextColor(ContextCompat.getColor(context, R.color.bjy_base_device_testing_main_text_color))
                }
                findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_text2).apply {
                    text = getText(R.string.bjy_base_device_testing_result_good_tip2)
                    setTextColor(ContextCompat.getColor(context, R.color.bjy_base_device_testing_main_text_color))
                }
                // On a pass the positive button gets the filled style and finishes right away
                // after saving, with no confirmation.
                findViewById<Button>(R.id.bjy_base_fragment_device_testing_result_positive_btn).run {
                    background = ContextCompat.getDrawable(context, R.drawable.bjy_base_window_loading_positive_button_bg)
                    setTextColor(ContextCompat.getColor(context, R.color.base_white))
                    setOnClickListener {
                        saveResult()
                        activity?.finish()
                    }
                }
                findViewById<Button>(R.id.bjy_base_fragment_device_testing_result_negative_btn).run {
                    background = ContextCompat.getDrawable(context, R.drawable.bjy_base_window_loading_negative_button_bg)
                    setTextColor(ContextCompat.getColor(context, R.color.base_theme_live_product))
                    setOnClickListener {
                        // The repeat flag is set before the step change, so it is already true
                        // when the view model moves to Start.
                        viewModel.isRepeatCheck = true
                        viewModel.setTestStep(DeviceTestingViewModel.TestStep.Start)
                    }
                }
            } else {
                // fail
                findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_result_image_view).setImageResource(R.drawable.bjy_base_device_testing_result_fail)
                findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_text1).apply {
                    text = getText(R.string.bjy_base_device_testing_result_fail_tip1)
                    setTextColor(ContextCompat.getColor(context, R.color.bjy_base_window_loading_device_check_failed_text_color))
                }
                findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_text2).apply {
                    text = getText(R.string.bjy_base_device_testing_result_fail_tip2)
                    setTextColor(ContextCompat.getColor(context, R.color.bjy_base_window_loading_device_check_failed_text_color))
                }
                // On a failure the two styles are swapped: retry gets the filled look, and
                // finishing is routed through showConfirmDialog.
                findViewById<Button>(R.id.bjy_base_fragment_device_testing_result_positive_btn).run {
                    background = ContextCompat.getDrawable(context, R.drawable.bjy_base_window_loading_negative_button_bg)
                    setTextColor(ContextCompat.getColor(context, R.color.base_theme_live_product))
                    setOnClickListener {
                        showConfirmDialog()
                    }
                }
                findViewById<Button>(R.id.bjy_base_fragment_device_testing_result_negative_btn).run {
                    background = ContextCompat.getDrawable(context, R.drawable.bjy_base_window_loading_positive_button_bg)
                    setTextColor(ContextCompat.getColor(context, R.color.base_white))
                    setOnClickListener {
                        viewModel.isRepeatCheck = true
                        viewModel.setTestStep(DeviceTestingViewModel.TestStep.Start)
                    }
                }
            }
            // The timestamp is taken when initView runs and uses the device's default date and
            // time format.
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_result_time_tv).text = DateFormat.getDateTimeInstance().format(Date())
        }
    }

    /**
     * Writes under fixed keys, so each save overwrites the previous run; netResult and the speeds
     * are never stored.
     */
    private fun saveResult() {
        mmkv.encode("camera_status", viewModel.cameraResult)
        mmkv.encode("mic_status", viewModel.micResult)
        mmkv.encode("speaker_status", viewModel.speakerResult)
        mmkv.encode("os", "Android ${Build.VERSION.RELEASE}")
        mmkv.encode("client", "V ${LPReportUtil.getVersionName(context)}")
        // Stores whatever the IP LiveData holds, which can be the unknown placeholder text shown
        // in red above.
        mmkv.encode("ip", viewModel.netIp.value)
    }

    /**
     * The dialog's negative button ends testing the same way the pass page's finish button does,
     * and its positive button restarts like the retry button.
     */
    private fun showConfirmDialog() {
        val fragment = DeviceTestingDialogFragment()
        fragment.setTitle(getString(R.string.bjy_base_device_testing_result_confirm_question))
        fragment.setContent(getString(R.string.bjy_base_device_testing_result_confirm_tip))
        fragment.setNegativeButtonText(getString(R.string.bjy_base_device_testing_result_end))
        fragment.setPositiveButtonText(getString(R.string.bjy_base_device_testing_result_retry))
        fragment.setButtonClickedListener(object : DeviceTestingDialogFragment.OnButtonClickedListener {
                override fun onNegative() {
                    saveResult()
                    // dismissAllowingStateLoss lets the dismissal go through even if the activity
                    // has already saved its state.
                    fragment.dismissAllowingStateLoss()
                    activity?.finish()
                }

                override fun onPositive() {
                    viewModel.isRepeatCheck = true
                    viewModel.setTestStep(DeviceTestingViewModel.TestStep.Start)
                    fragment.dismissAllowingStateLoss()
                }
            })
        // Shown on the activity's fragment manager under the tag "result", not on this fragment's
        // child manager.
        fragment.show(requireActivity().supportFragmentManager, "result")
    }

    /**
     * Maps a speed in Mbps to a level 0 to 4 with strict less-than checks, so a boundary value
     * moves up a level: 0.4 gives 0, exactly 1.64 gives 2, and 100 gives 4.
     */
    private fun getNetQuality(speed: Float): Int {
        val value = speed.toDouble()
        return when {
            value < 0.41 -> 0
            value < 1.64 -> 1
            value < 8.39 -> 2
            value < 83.89 -> 3
            else -> 4
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.bjy_base_fragment_device_testing_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Using the activity as the ViewModelStoreOwner shares one view model with the activity
        // and any fragment that asks the same way, so earlier testing steps' results are visible
        // here.
        requireActivity().run {
            viewModel = ViewModelProvider(this).get(DeviceTestingViewModel::class.java)
            initView()
        }
    }
}
