/*
 * Runs the microphone step of a device test: it records from the microphone on a background
 * thread, turns each buffer into a rough loudness level, and lights a matching number of blocks in
 * a row. The record thread sends each level to mHandler, which draws it through
 * updateMicVolumeView. The volatile isRun flag, shared by both threads, ends the loop, and the
 * thread then releases the recorder. The row of blocks is built only after layout, so
 * volumeBlockNum stays zero until then. Two seconds after the view is created the answer buttons
 * appear, and each answer stores micResult in the shared DeviceTestingViewModel and moves the test
 * to its end step.
 */
package com.baijiayun.liveuibase.devicetesting.fragment

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel
import com.baijiayun.liveuibase.utils.DisplayUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.log10

class DeviceTestingMicFragment : Fragment() {
    /**
     * Taken from the activity's ViewModelProvider, so it is the same instance the other testing
     * steps use.
     */
    lateinit var viewModel: DeviceTestingViewModel

    /**
     * The timer that reveals the description and buttons; it is disposed before a new one starts
     * and in onDestroyView.
     */
    private var disposableOfTime: Disposable? = null
    private var recordThread: Thread? = null
    /**
     * Written on the main thread in initView and onPause and read by the record thread on every
     * pass, so the volatile marker makes a change visible to the loop.
     */
    @Volatile
    private var isRun = false
    /**
     * Created, stopped and released only inside the record thread.
     */
    private var audioRecord: AudioRecord? = null
    private var bufferSize = 0
    private val SAMPLE_RATE_IN_HZ = 8000
    /**
     * Monitor the record thread waits on to pace its readings.
     */
    private val mLock = Object()
    /**
     * Bound to the looper of the thread that constructs the fragment. A message with what 1
     * carries the level as an Int in obj; other values are ignored but still reported as handled
     * by returning true.
     */
    private val mHandler: Handler = Handler(Handler.Callback { msg ->
        if (msg.what == 1) {
            val volume = msg.obj as Int
            updateMicVolumeView(volume)
        }
        true
    })

    private var volumeBlockNum: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bjy_base_fragment_device_testing_mic, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the pending reveal so the buttons do not appear after the view is gone.
        LPRxUtils.dispose(disposableOfTime)
    }

    override fun onPause() {
        super.onPause()
        // Ends the record loop after its current pass; the thread then stops and releases the
        // recorder.
        isRun = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before initView and initAction because both read it.
        viewModel = ViewModelProvider(requireActivity()).get(DeviceTestingViewModel::class.java)
        initView()
        initAction()
    }

    private fun initAction() {
        viewModel.earphoneState.observe(this) {
            val tvValue = if (it) {
                requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_mic_name_tv)
            } else {
                requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_mic_name_tv)

            }
            tvValue.text = getString(if (it) R.string.bjy_base_device_testing_mic_other else R.string.bjy_base_device_testing_mic_default)
        }
    }

    private fun initMicVolumeView() {
        // Posting defers the work until the container has been laid out, so its width is real
        // rather than zero.
        requireView().findViewById<LinearLayout>(R.id.bjy_base_fragment_device_testing_mic_volume_container).post {
            val width = requireView().findViewById<LinearLayout>(R.id.bjy_base_fragment_device_testing_mic_volume_container).width
            val context = requireContext()
            // Each block is 8 dp wide plus a 4 dp end margin, 12 dp in all, so a 300 dp container
            // holds 25 blocks; any leftover width is dropped by integer division.
            volumeBlockNum = width / DisplayUtils.dip2px(context, 12f)
            for (i in 0 until volumeBlockNum) {
                val view = View(context)
                view.background = ContextCompat.getDrawable(context, R.drawable.bjy_base_fragment_device_testing_bg_volume_normal)
                val layoutParams =
                    LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 8f), ViewGroup.LayoutParams.MATCH_PARENT)
                layoutParams.marginEnd = DisplayUtils.dip2px(context, 4f)
                view.layoutParams = layoutParams
                requireView().findViewById<LinearLayout>(R.id.bjy_base_fragment_device_testing_mic_volume_container).addView(view,i)
            }
        }
    }

    private fun initView() {
        initMicVolumeView()
        // INVISIBLE keeps the layout space, so revealing these views later does not shift the
        // screen.
        requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_mic_description_tv).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_mic_positive_btn).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_mic_negative_btn).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_mic_positive_btn).setOnClickListener {
            viewModel.micResult = true
            viewModel.setTestStep(DeviceTestingViewModel.TestStep.TestEnd)
        }
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_mic_negative_btn).setOnClickListener {
            // The negative button asks for confirmation; both dialog answers end the test but
            // record opposite results.
            val fragment = DeviceTestingDialogFragment()
            fragment.title = getString(R.string.bjy_base_device_testing_mic_confirm_question)
            fragment.content = getString(R.string.bjy_base_device_testing_mic_confirm_tip)
            fragment.negativeButtonText = getString(R.string.bjy_base_device_testing_mic_no)
            fragment.positiveButtonText = getString(R.string.bjy_base_device_testing_mic_yes)
            fragment.buttonClickedListener = object : DeviceTestingDialogFragment.OnButtonClickedListener {
                override fun onNegative() {
                    viewModel.micResult = false
                    viewModel.setTestStep(DeviceTestingViewModel.TestStep.TestEnd)
                    fragment.dismissAllowingStateLoss()
                }

                override fun onPositive() {
                    viewModel.micResult = true
                    viewModel.setTestStep(DeviceTestingViewModel.TestStep.TestEnd)
                    fragment.dismissAllowingStateLoss()
                }

            }
            fragment.show(requireActivity().supportFragmentManager, "mic")
        }
        LPRxUtils.dispose(disposableOfTime)
        // After two seconds the controls appear and the first 10 blocks light as a fixed level,
        // which the next reading from the record thread overwrites.
        disposableOfTime = Observable.timer(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_mic_description_tv).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_mic_positive_btn).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_mic_negative_btn).visibility = View.VISIBLE
                    updateMicVolumeView(10)
                }
        // Set before the thread starts so its loop runs.
        isRun = true
        recordThread = Thread {
            // The size from getMinBufferSize serves both as the recorder's buffer size and as the
            // length of the short array read into.
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT)
            audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize)
            audioRecord!!.startRecording()
            val buffer = ShortArray(bufferSize)
            while (isRun) {
                // r is the count of values read and becomes the divisor below, while the sum runs
                // over the whole buffer.
                val r = audioRecord?.read(buffer, 0, bufferSize)
                var v: Long = 0
                // 将 buffer 内容取出，进行平方和运算
                for (i in buffer.indices) {
                    v += (buffer[i] * buffer[i]).toLong()
                }
                // 平方和除以数据总长度，得到音量大小。
                val mean = v / r!!
                // Worked example: a mean of 10000 gives 40, and (40 - 30) / 5 lights 2 blocks; a
                // mean of 1000000 gives 60 and 6 blocks. Results below 35 give zero or less and
                // light nothing.
                val volume = (10 * log10(mean.toDouble())).toInt()
                val msg = Message()
                msg.what = 1
                msg.obj = (volume - 30) / 5
                mHandler.sendMessage(msg)
                synchronized(mLock) {
                    try {
                        // Waits at most 200 ms between readings, which limits how often the view
                        // is redrawn.
                        mLock.wait(200)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                }
            }
            // Runs on the record thread once isRun turns false, so the recorder is released on the
            // thread that created it.
            audioRecord?.stop()
            audioRecord?.release()
            audioRecord = null
        }
        recordThread!!.start()
    }

    private fun updateMicVolumeView(volume: Int) {
        // Readings that arrive before the blocks are built, or after the view is gone (the record
        // thread's last reading can come after the step has moved on), are dropped.
        if (volumeBlockNum == 0 || view == null) {
            return
        }
        // Blocks with an index below volume get the enabled drawable and the rest get the normal
        // one. A volume of 3 lights the first three, zero or a negative value lights none, and a
        // value above the block count lights all.
        for (i in 0 until volumeBlockNum) {
            if (i < volume) {
                requireView().findViewById<LinearLayout>(R.id.bjy_base_fragment_device_testing_mic_volume_container)?.getChildAt(i)
                        ?.also {
                            val context = requireContext()
                            it.background = ContextCompat.getDrawable(context, R.drawable.bjy_base_fragment_device_testing_bg_volume_enable)
                        }
            } else {
                requireView().findViewById<LinearLayout>(R.id.bjy_base_fragment_device_testing_mic_volume_container)?.getChildAt(i)
                        ?.also {
                            val context = requireContext()
                            it.background = ContextCompat.getDrawable(context, R.drawable.bjy_base_fragment_device_testing_bg_volume_normal)
                        }
            }
        }
    }
}
