/*
 * Shows the live picture of the front camera, or of camera 0 when none faces front, in a
 * TextureView and records the user's yes or no answer. The preview follows the TextureView's
 * surface: the camera opens when the surface becomes available and is stopped and released when
 * the surface is destroyed. Both answer buttons write cameraResult into the view model shared
 * through the activity and move the step on to TestSpeaker.
 */
package com.baijiayun.liveuibase.devicetesting.fragment

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel

/**
 * The front camera's picture; the user says whether it shows, and the test goes on to the speaker.
 */
@Suppress("DEPRECATION")
class DeviceTestingCameraFragment : Fragment(), TextureView.SurfaceTextureListener {
    /**
     * Obtained through requireActivity(), so the test fragments that do the same share one
     * instance and its results.
     */
    private lateinit var viewModel: DeviceTestingViewModel
    private var camera: Camera? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bjy_base_fragment_device_testing_camera, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(DeviceTestingViewModel::class.java)
        view.findViewById<TextureView>(R.id.bjy_base_fragment_device_testing_camera_preview).surfaceTextureListener = this
        view.findViewById<Button>(R.id.bjy_base_fragment_device_testing_camera_positive_btn).setOnClickListener { next(true) }
        view.findViewById<Button>(R.id.bjy_base_fragment_device_testing_camera_negative_btn).setOnClickListener { next(false) }
    }

    /**
     * The answer is stored before the step advances, so it is already set when the step changes.
     */
    private fun next(result: Boolean) {
        viewModel.cameraResult = result
        viewModel.setTestStep(DeviceTestingViewModel.TestStep.TestSpeaker)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        val info = Camera.CameraInfo()
        // Takes the first front-facing id: with the back camera at 0 and the front at 1 this gives
        // 1, and with no front camera it falls back to 0.
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        } ?: 0
        camera = try {
            Camera.open(id)?.apply {
                setPreviewTexture(surface)
                startPreview()
            }
        } catch (e: RuntimeException) {
            // no camera, or another app holds it: the picture stays black for the user to report
            null
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    /**
     * The preview stops before release and the field is cleared, so a second call does nothing;
     * returning true lets the TextureView release the surface texture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        camera?.apply {
            stopPreview()
            release()
        }
        camera = null
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }
}
