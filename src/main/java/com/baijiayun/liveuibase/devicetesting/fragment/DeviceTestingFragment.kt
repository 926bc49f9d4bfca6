/*
 * Runs a step-by-step device check (network, then camera, speaker, microphone) and swaps a child
 * fragment into one container for each step. State lives in an activity-scoped
 * DeviceTestingViewModel: its step-change stream drives the camera, speaker, mic and end handlers,
 * and its per-device result flags are copied onto status icons. Each step handler shows the result
 * of the step before it, sets the title, replaces the child fragment, enables that step's icon and
 * colours the connector line leading to it. The net step never comes from the observer; initView
 * starts it directly. In repeat-check mode the step icons also act as buttons to jump between
 * steps.
 */
package com.baijiayun.liveuibase.devicetesting.fragment

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel.TestStep
import io.reactivex.disposables.Disposable

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class DeviceTestingFragment : Fragment() {
    /**
     * Assigned in onViewCreated before initView and initAction run, since both read it. It comes
     * from the activity's ViewModelProvider, so any other code asking the same activity for
     * DeviceTestingViewModel gets this instance and its stored results.
     */
    private lateinit var viewModel: DeviceTestingViewModel
    /**
     * Each step fragment is created once on first use and then reused. Returning to a step
     * replaces the container with the same instance, not a new one.
     */
    private val testNetFragment: DeviceTestingNetFragment by lazy { DeviceTestingNetFragment() }
    private val testCameraFragment: DeviceTestingCameraFragment by lazy { DeviceTestingCameraFragment() }
    private val testSpeakerFragment: DeviceTestingSpeakerFragment by lazy { DeviceTestingSpeakerFragment() }
    private val testMicFragment: DeviceTestingMicFragment by lazy { DeviceTestingMicFragment() }

    private var disposableOfTime: Disposable? = null

    private fun initAction() {
        // The observation is tied to this fragment's lifecycle, so step changes are delivered only
        // while the fragment is at least started.
        viewModel.getTestStepChange().observe(this) {
            // Any step value not listed here is ignored, including whatever value marks the
            // network step.
            when (it) {
                TestStep.TestCamera -> {
                    onTestCamera()
                }
                TestStep.TestSpeaker -> {
                    onTestSpeaker()
                }
                TestStep.TestMic -> {
                    onTestMic()
                }
                TestStep.TestEnd -> {
                    onTestEnd()
                }
                else -> {
                }
            }
        }
    }

    private fun initView() {
        // On a repeat check, every earlier result is shown at once from the stored flags, and all
        // four step icons become enabled buttons. In the first-pass branch no click listeners are
        // set, so the icons are status markers only.
        if (viewModel.isRepeatCheck) {
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_result_iv).let {
                it.visibility = View.VISIBLE
                // The icon's enabled state carries the stored boolean result, e.g. netResult false
                // leaves the net result icon visible but disabled.
                it.isEnabled = viewModel.netResult
            }
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).let {
                it.visibility = View.VISIBLE
                it.isEnabled = viewModel.cameraResult
            }
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_result_iv).let {
                it.visibility = View.VISIBLE
                it.isEnabled = viewModel.speakerResult
            }
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_result_iv).let {
                it.visibility = View.VISIBLE
                it.isEnabled = viewModel.micResult
            }
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_iv).let {
                it.setOnClickListener { _ ->
                    if (testNetFragment.isVisible) return@setOnClickListener
                    onTestNet()
                }
                it.isEnabled = true
            }
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_iv).let {
                it.setOnClickListener { _ ->
                    if (testCameraFragment.isVisible) return@setOnClickListener
                    onTestCamera()
                }
                it.isEnabled = true
            }
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_iv).let {
                it.setOnClickListener { _ ->
                    if (testSpeakerFragment.isVisible) return@setOnClickListener
                    onTestSpeaker()
                }
                it.isEnabled = true
            }
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_iv).let {
                it.setOnClickListener { _ ->
                    if (testMicFragment.isVisible) return@setOnClickListener
                    onTestMic()
                }
                it.isEnabled = true
            }

            // All three connector lines get the main text colour up front, because every step
            // counts as reached in repeat mode.
            requireView().findViewById<View>(R.id.bjy_base_fragment_device_testing_line_1)
                    .setBackgroundColor(ContextCompat.getColor(getContext()!!, R.color.bjy_base_device_testing_main_text_color))
            requireView().findViewById<View>(R.id.bjy_base_fragment_device_testing_line_2)
                    .setBackgroundColor(ContextCompat.getColor(getContext()!!, R.color.bjy_base_device_testing_main_text_color))
            requireView().findViewById<View>(R.id.bjy_base_fragment_device_testing_line_3)
                    .setBackgroundColor(ContextCompat.getColor(getContext()!!, R.color.bjy_base_device_testing_main_text_color))
        } else {
            // INVISIBLE rather than GONE keeps the icons' layout space, so the row does not shift
            // when step handlers later reveal them.
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_result_iv).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_result_iv).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_result_iv).visibility = View.INVISIBLE

            // On a first pass every step icon starts disabled. Each step handler then enables its
            // own icon as the check reaches it, so the enabled icons mark progress.
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_iv).isEnabled = false
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_iv).isEnabled = false
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_iv).isEnabled = false
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_iv).isEnabled = false
        }

        // Both branches end by opening the network step, so the check always begins with the
        // network test.
        onTestNet()
    }

    private fun onTestCamera() {
        // Entering a step reveals the previous step's result. Here the camera step shows the
        // network result, e.g. after netResult is set, moving to TestCamera makes the net result
        // icon visible with that flag.
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_result_iv).let {
            it.visibility = View.VISIBLE
            it.isEnabled = viewModel.netResult
        }
        requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_title_tv).text = getText(R.string.bjy_base_device_testing_check_camera)
        // replace removes whatever child currently fills the container. commit is asynchronous, so
        // the new fragment is attached after this method returns.
        childFragmentManager.beginTransaction().replace(R.id.bjy_base_fragment_device_testing_container, testCameraFragment).commit()
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_iv).isEnabled = true
        requireView().findViewById<View>(R.id.bjy_base_fragment_device_testing_line_1)
                .setBackgroundColor(ContextCompat.getColor(getContext()!!, R.color.bjy_base_device_testing_main_text_color))
    }

    private fun onTestSpeaker() {
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).let {
            it.visibility = View.VISIBLE
            it.isEnabled = viewModel.cameraResult
        }
        requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_title_tv).text = getText(R.string.bjy_base_device_testing_check_speaker)
        childFragmentManager.beginTransaction().replace(R.id.bjy_base_fragment_device_testing_container, testSpeakerFragment).commit()
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_iv).isEnabled = true
        requireView().findViewById<View>(R.id.bjy_base_fragment_device_testing_line_2)
                .setBackgroundColor(ContextCompat.getColor(getContext()!!, R.color.bjy_base_device_testing_main_text_color))
    }

    private fun onTestMic() {
        // Shows the speaker result only now, when the mic step begins, following the same pattern
        // as the other handlers.
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_result_iv).let {
            it.visibility = View.VISIBLE
            it.isEnabled = viewModel.speakerResult
        }
        requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_title_tv).text = getText(R.string.bjy_base_device_testing_check_mic)
        childFragmentManager.beginTransaction().replace(R.id.bjy_base_fragment_device_testing_container, testMicFragment).commit()
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_iv).isEnabled = true
        requireView().findViewById<View>(R.id.bjy_base_fragment_device_testing_line_3)
                .setBackgroundColor(ContextCompat.getColor(getContext()!!, R.color.bjy_base_device_testing_main_text_color))
    }

    private fun onTestEnd() {
        // The last step has no next step to reveal its result, so the end step shows the
        // microphone result and swaps no fragment.
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_result_iv).let {
            it.visibility = View.VISIBLE
            it.isEnabled = viewModel.micResult
        }
    }

    private fun onTestNet() {
        // It neither reveals a result icon nor colours a line, since no step comes before the
        // network test.
        requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_title_tv).text = getText(R.string.bjy_base_device_testing_check_net)
        childFragmentManager.beginTransaction().replace(R.id.bjy_base_fragment_device_testing_container, testNetFragment).commit()
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_iv).isEnabled = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.bjy_base_fragment_device_testing, container, false)
    }

    override fun onPause() {
        super.onPause()
        LPRxUtils.dispose(disposableOfTime)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel must be fetched before initView and initAction. Both run here rather than
        // in onCreateView because they call requireView(), which needs the view to exist already.
        viewModel = ViewModelProvider(requireActivity()).get(DeviceTestingViewModel::class.java)
        initView()
        initAction()
    }
}
