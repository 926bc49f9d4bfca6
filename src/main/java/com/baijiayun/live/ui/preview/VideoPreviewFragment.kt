/*
 * Shows the camera preview before class starts, with buttons to start the class and to open the
 * beauty and camera setting dialogs. Each time the speak queue's active-user stream emits, it asks
 * for camera permission. Once permission is granted, it sets shouldAttachVideo and starts local
 * preview into cameraView. The shouldAttachVideo observer then shows or hides that view. Button
 * clicks are throttled, and all subscriptions end with the lifecycle's ON_DESTROY event.
 */
package com.baijiayun.live.ui.preview

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import com.baijiahulian.common.permission.AppPermissions
import com.baijiayun.live.ui.R
import com.baijiayun.live.ui.databinding.BjyFragmentVideoPreviewBinding
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.utils.PermissionTipBuilderFactory
import com.baijiayun.liveuibase.utils.RxUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class VideoPreviewFragment : BasePadFragment() {

    private var _binding: BjyFragmentVideoPreviewBinding? = null

    private val binding
        get() = _binding!!

    /**
     * Lazy, so each dialog is created on first click and the same instance is shown again
     * afterwards.
     */
    private val settingBeautyDialogFragment by lazy {
        SettingBeautyDialogFragment.newInstance()
    }
    private val settingCameraDialogFragment by lazy {
        SettingCameraDialogFragment.newInstance()
    }

    override fun getLayoutId() = R.layout.bjy_fragment_video_preview

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Starts preview only when the permission request reports true; on denial, nothing changes and
     * the camera view keeps its current visibility.
     */
    private fun startLocalPreView() {
        AppPermissions.newPermissions(activity)
            .request(
                PermissionTipBuilderFactory.createPermissionTipsView(context, Manifest.permission.CAMERA),
                Manifest.permission.CAMERA
            )
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)))
            .subscribe { b ->
                if (b) {
                    // Setting the flag first makes the shouldAttachVideo observer show cameraView
                    // before preview is attached to it.
                    routerViewModel.shouldAttachVideo.value = true
                    routerViewModel.liveRoom.recorder.startLocalPreview(binding.cameraView)
                }
            }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = BjyFragmentVideoPreviewBinding.bind(view)
        // Returns true to consume every touch, so touches do not reach views behind this fragment.
        view.setOnTouchListener { _, _ ->
            true
        }

        // throttleFirst keeps only the first click in each one-second window, so a double tap
        // sends one class-start request.
        RxUtils.clicks(binding.startClassBtn)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe {
                routerViewModel.liveRoom.requestClassStart()
            }

        RxUtils.clicks(binding.beautyTv)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe {
                showDialogFragment(settingBeautyDialogFragment)
            }

        RxUtils.clicks(binding.cameraSettingTv)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe {
                showDialogFragment(settingCameraDialogFragment)
            }

        // Every emission triggers startLocalPreView, so the permission request and preview start
        // can run more than once.
        routerViewModel.liveRoom.speakQueueVM.observableOfActiveUsers
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)))
            .subscribe { startLocalPreView() }

        // Visibility follows the shared flag, so another component setting it to false hides the
        // preview here.
        routerViewModel.shouldAttachVideo.observe(viewLifecycleOwner) { attached ->
            binding.cameraView.visibility = if (attached) View.VISIBLE else View.GONE
        }
        // The beauty entry is shown only when the room's webRTCType is 3 or higher.
        binding.beautyTv.visibility = if (routerViewModel.liveRoom.roomInfo.webRTCType < 3) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    companion object {
        /**
         * Gives the fragment an empty arguments bundle.
         */
        fun newInstance(): VideoPreviewFragment {
            val fragment = VideoPreviewFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

}
