/*
 * Plays a three-second tone at full volume on the music stream each time the play button is
 * tapped, and records whether the user heard it. Either answer button writes speakerResult to the
 * activity-shared view model and moves the step on to TestMic.
 */
package com.baijiayun.liveuibase.devicetesting.fragment

import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel

/**
 * Plays a test tone; the user says whether it is heard, and the test goes on to the mic.
 */
class DeviceTestingSpeakerFragment : Fragment() {
    private lateinit var viewModel: DeviceTestingViewModel
    private var toneGenerator: ToneGenerator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bjy_base_fragment_device_testing_speaker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(DeviceTestingViewModel::class.java)
        view.findViewById<Button>(R.id.bjy_base_fragment_device_testing_speaker_play_btn).setOnClickListener {
            if (toneGenerator == null) {
                // Created on the first tap, so no audio resource is held until the tone is first
                // played, and reused for later taps.
                toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME)
            }
            toneGenerator?.startTone(ToneGenerator.TONE_DTMF_1, 3000)
        }
        view.findViewById<Button>(R.id.bjy_base_fragment_device_testing_speaker_positive_btn).setOnClickListener { next(true) }
        view.findViewById<Button>(R.id.bjy_base_fragment_device_testing_speaker_negative_btn).setOnClickListener { next(false) }
    }

    private fun next(result: Boolean) {
        viewModel.speakerResult = result
        viewModel.setTestStep(DeviceTestingViewModel.TestStep.TestMic)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulling the field after release makes a recreated view build a fresh generator instead
        // of reusing the released one.
        toneGenerator?.release()
        toneGenerator = null
    }
}
