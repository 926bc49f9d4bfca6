/*
 * Runs the network step of the device test and shows its results. On view creation it fills in the
 * OS and client version, starts spinners, and asks the activity-scoped DeviceTestingViewModel to
 * run an upload and a download test using files in the cache directory. Four LiveData observers
 * fill in the IP, network type and speeds as values arrive. Whichever speed result arrives second
 * enables the next-step button. A change to Wifi or Mobile restarts the spinners and reruns the
 * test. The button saves an overall verdict on the view model and moves on to the camera step.
 */
package com.baijiayun.liveuibase.devicetesting.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.utils.LPReportUtil
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel
import com.baijiayun.liveuibase.utils.NetworkUtils

class DeviceTestingNetFragment : Fragment() {

    /**
     * Set in onViewCreated and read again in onDestroy to unregister the observers.
     */
    private lateinit var viewModel: DeviceTestingViewModel

    /**
     * Lazy, so the path is built once from the cache directory seen on first use and then kept.
     */
    private val uploadFilePath: String by lazy {
        "${context?.cacheDir?.absolutePath ?: ""}/upload_net_test.txt"
    }

    private val downloadFilePath: String by lazy {
        "${context?.cacheDir?.absolutePath ?: ""}/download_net_test.txt"
    }

    /**
     * One animation instance is shared by all four spinners. It pivots on each view's centre
     * because both pivots are 0.5 relative to self. Its timing is set in startLoading.
     */
    private val rotateAnimator: RotateAnimation by lazy {
        RotateAnimation(
            0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
    }

    /**
     * Held lazily so that the exact same Observer instance is passed to observeForever and to
     * removeObserver. A fresh lambda at either call would not match, and the observer would stay
     * registered.
     */
    private val netStateObserver: Observer<DeviceTestingViewModel.NetState> by lazy {
        Observer {
            when (it) {
                // None restarts the spinners. Wifi and Mobile restart the spinners, rerun the speed
                // test and refresh the network type label.
                DeviceTestingViewModel.NetState.None -> startLoading()
                // 网络切换
                DeviceTestingViewModel.NetState.Wifi, DeviceTestingViewModel.NetState.Mobile -> {
                    startLoading()
                    testNetworkSpeed()
                    onNetworkChange()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Hides the upload spinner and shows the rate. For example, 12.5 is shown as "12.5 Mbps", and
     * 0 is shown in red as a failed test.
     */
    private val netUploadSpeedObserver: Observer<Float> by lazy {
        Observer {
            requireView().apply {
                findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_upload_loading).apply {
                    clearAnimation()
                    visibility = View.GONE
                }

                findViewById<TextView>(R.id.bjy_base_fragment_device_testing_upload_tv).apply {
                    if (it == 0F) {
                        setTextColor(Color.RED)
                    } else {
                        setTextColor(
                            ContextCompat.getColor(
                                context, R.color.bjy_base_device_testing_main_text_color
                            )
                        )
                    }
                    text = "$it Mbps"
                    visibility = View.VISIBLE
                }

                // A gone download spinner means the download result has already arrived, so this
                // upload result is the second one and the step is finished. startLoading makes
                // both spinners visible again, so a rerun has to wait for two fresh results.
                if (findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_download_loading)
                        .visibility == View.GONE) {
                    testFinish()
                }
            }
        }
    }

    /**
     * Mirror of the upload observer for the download rate: 0 turns red, and any other value uses
     * the normal text colour.
     */
    private val netDownloadSpeedObserver: Observer<Float> by lazy {
        Observer {
            requireView().apply {
                findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_download_loading).apply {
                    clearAnimation()
                    visibility = View.GONE
                }

                findViewById<TextView>(R.id.bjy_base_fragment_device_testing_download_tv).apply {
                    if (it == 0F) {
                        setTextColor(Color.RED)
                    } else {
                        setTextColor(
                            ContextCompat.getColor(
                                context, R.color.bjy_base_device_testing_main_text_color
                            )
                        )
                    }
                    text = "$it Mbps"
                    visibility = View.VISIBLE
                }

                // Finishes the step only if the upload spinner is already hidden, meaning the
                // upload result came first.
                if (findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_upload_loading)
                        .visibility == View.GONE) {
                    testFinish()
                }
            }
        }
    }

    /**
     * The IP is shown in red when it equals the localized unknown-IP string. Any other value is
     * shown in the normal colour.
     */
    private val netIpObserver: Observer<String> by lazy {
        Observer {
            requireView().apply {
                findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_ip_tv).apply {
                    if (getString(R.string.bjy_base_device_testing_ip_unknown) == it) {
                        setTextColor(Color.RED)
                    } else {
                        setTextColor(
                            ContextCompat.getColor(
                                context, R.color.bjy_base_device_testing_main_text_color
                            )
                        )
                    }
                    visibility = View.VISIBLE
                    text = it
                }

                findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_ip_loading).apply {
                    clearAnimation()
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * The layout is not attached here (attachToRoot is false). The fragment manager adds the
     * returned view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.bjy_base_fragment_device_testing_net, container, false)

    /**
     * observeForever ignores the lifecycle, so each observer must be removed explicitly. Otherwise
     * the view model would keep calling into this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.apply {
            netState.removeObserver(netStateObserver)
            uploadSpeed.removeObserver(netUploadSpeedObserver)
            downloadSpeed.removeObserver(netDownloadSpeedObserver)
            netIp.removeObserver(netIpObserver)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so the same instance, with its stored results, is shared with
        // whatever else uses it in that activity.
        viewModel = ViewModelProvider(requireActivity()).get(DeviceTestingViewModel::class.java)

        // Registering first means a netState value already held is delivered right away, while the
        // view exists. initView depends on this when it decides whether to start the speed test
        // itself.
        initAction()
        initView()
    }

    private fun initAction() {
        viewModel.apply {
            netState.observeForever(netStateObserver)
            uploadSpeed.observeForever(netUploadSpeedObserver)
            downloadSpeed.observeForever(netDownloadSpeedObserver)
            netIp.observeForever(netIpObserver)
        }
    }

    private fun initView() {
        requireView().apply {
            // The button and the status text stay hidden until the test finishes, or until the
            // offline branch below shows them.
            findViewById<Button>(R.id.bjy_base_fragment_device_testing_net_next_step_btn).visibility =
                View.INVISIBLE

            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_description_tv).visibility =
                View.INVISIBLE

            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_operating_system_tv).text =
                "Android ${Build.VERSION.RELEASE}"

            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_client_tv).text =
                "V " + LPReportUtil.getVersionName(this@DeviceTestingNetFragment.context)

            // Stores the verdict from the current LiveData values, then advances the shared step
            // state to the camera test.
            findViewById<Button>(R.id.bjy_base_fragment_device_testing_net_next_step_btn).setOnClickListener {
                viewModel.netResult = isNetworkFine()
                viewModel.setTestStep(DeviceTestingViewModel.TestStep.TestCamera)
            }

            startLoading()

            // Offline case: shows the reconnect message and a visible but disabled button, and
            // leaves the spinners running. return@apply leaves only the apply lambda, but since
            // that lambda is the last statement, initView ends there too, skipping the speed test.
            if (!NetworkUtils.isNetConnected(this@DeviceTestingNetFragment.context)) {
                findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_description_tv).apply {
                    text = getText(R.string.bjy_base_device_testing_net_reconnect)
                    setTextColor(
                        ContextCompat.getColor(
                            context, R.color.bjy_base_window_loading_device_check_failed_text_color
                        )
                    )
                    visibility = View.VISIBLE
                }

                findViewById<Button>(R.id.bjy_base_fragment_device_testing_net_next_step_btn).apply {
                    visibility = View.VISIBLE
                    isEnabled = false
                    setTextColor(
                        ContextCompat.getColor(
                            context, R.color.bjy_base_window_loading_tip_text_color
                        )
                    )
                }

                return@apply
            }

            // The speed test starts before the type label is filled, so the label is not left
            // waiting on the speed results. A Wifi or Mobile state already held when initAction
            // registered netStateObserver has started it there.
            if (viewModel.netState.value != DeviceTestingViewModel.NetState.Wifi &&
                viewModel.netState.value != DeviceTestingViewModel.NetState.Mobile) {
                testNetworkSpeed()
            }
            onNetworkChange()
        }
    }

    /**
     * Returns false if the IP is the unknown-IP string or either speed is exactly 0. For example,
     * upload 3.2 with download 0 gives false. A speed that has never been set (null) does not
     * count as a failure, because null != 0f.
     */
    private fun isNetworkFine(): Boolean {
        if (getString(R.string.bjy_base_device_testing_ip_unknown) == viewModel.netIp.value) {
            return false
        }
        if (viewModel.uploadSpeed.value == 0f) {
            return false
        }
        return viewModel.downloadSpeed.value != 0f
    }

    @SuppressLint("NewApi")
    private fun onNetworkChange() {
        requireView().apply {
            // A network change invalidates any finished result, so the status text and button are
            // hidden again until both new speeds arrive.
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_description_tv).visibility =
                View.INVISIBLE
            findViewById<Button>(R.id.bjy_base_fragment_device_testing_net_next_step_btn).visibility =
                View.INVISIBLE

            findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_type_loading).apply {
                clearAnimation()
                visibility = View.GONE
            }

            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_type_tv).apply {
                visibility = View.VISIBLE
                // network state codes as returned by NetworkUtils.getNetworkState
                text = when (NetworkUtils.getNetworkState(context)) {
                    5 -> "5G"
                    4 -> "4G"
                    3 -> "3G"
                    1 -> "WIFI"
                    else -> getText(R.string.bjy_base_device_testing_net_unknown)
                }
                // Saves the label exactly as shown, either a type name or the localized unknown
                // text, on the shared view model.
                viewModel.netType = text as String
            }
        }
    }

    private fun startLoading() {
        // Reapplied on every call: 500 ms per turn, repeating indefinitely, with fillAfter keeping
        // the final rotation.
        rotateAnimator.apply {
            duration = 500
            repeatCount = Animation.INFINITE
            fillAfter = true
        }

        requireView().apply {
            // All four result texts are hidden and all four spinners are shown. This resets the
            // state that the speed observers check before calling testFinish.
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_ip_tv).visibility =
                View.GONE
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_type_tv).visibility =
                View.GONE
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_upload_tv).visibility =
                View.GONE
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_download_tv).visibility =
                View.GONE

            findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_ip_loading).apply {
                visibility = View.VISIBLE
                startAnimation(rotateAnimator)
            }
            findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_type_loading).apply {
                visibility = View.VISIBLE
                startAnimation(rotateAnimator)
            }
            findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_upload_loading).apply {
                visibility = View.VISIBLE
                startAnimation(rotateAnimator)
            }
            findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_download_loading).apply {
                visibility = View.VISIBLE
                startAnimation(rotateAnimator)
            }
        }
    }

    /**
     * Called only from the speed observers, after both the upload and download spinners are gone.
     * It shows the done message and enables the button in white.
     */
    private fun testFinish() {
        requireView().apply {
            findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_description_tv).apply {
                text = getText(R.string.bjy_base_device_testing_net_check_done)
                setTextColor(
                    ContextCompat.getColor(
                        context, R.color.bjy_base_device_testing_main_text_color
                    )
                )
                visibility = View.VISIBLE
            }

            findViewById<Button>(R.id.bjy_base_fragment_device_testing_net_next_step_btn).apply {
                visibility = View.VISIBLE
                isEnabled = true
                setTextColor(ContextCompat.getColor(context, R.color.base_white))
            }
        }
    }

    /**
     * Starts both tests one after the other. Their results come back only through the uploadSpeed
     * and downloadSpeed observers, which then decide when the step is complete.
     */
    private fun testNetworkSpeed() {
        viewModel.apply {
            uploadNetTest(uploadFilePath)
            downloadTest(downloadFilePath)
        }
    }
}
