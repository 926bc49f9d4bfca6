/*
 * Shows the room's courseware and whiteboard in a PPTView, which init ties to the view lifecycle
 * and to the live room. When the partner config allows a handwriting pad, observeActions sets up
 * the pad's view model and subscribes to its connection status and pen data on the main thread.
 * These subscriptions end when the view is destroyed. On connect, the pad's work region is mapped
 * onto the view and the view switches to freehand drawing; on disconnect it returns to normal
 * mode. Each pen packet is wrapped as an LPMotionEvent and handed to the view.
 */
package com.baijiayun.live.ui.pptpanel

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.baijiayun.live.ui.R
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.LPMotionEvent
import com.baijiayun.livecore.ppt.PPTView
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The room's courseware and whiteboard. Where the room allows a handwriting pad, a connected pad
 * draws on the whiteboard with its pen.
 */
class PPTFragment : BasePadFragment() {

    lateinit var pptView: PPTView
        private set

    override fun getLayoutId() = R.layout.live_fragment_ppt

    override fun init(view: View) {
        pptView = view.findViewById(R.id.live_ppt_view)
        // The view follows the view lifecycle, which ends before the fragment's own lifecycle
        // does.
        pptView.addLifecycle(viewLifecycleOwner.lifecycle)
        // pptView is lateinit, so any use before init has run throws.
        pptView.attachLiveRoom(routerViewModel.liveRoom)
    }

    override fun observeActions() {
        val liveRoom = routerViewModel.liveRoom
        // With the option off, the pad is never initialised and nothing is subscribed.
        if (!liveRoom.partnerConfig.liveEnableUseHandWritingBoard) {
            return
        }
        val zxybVM = liveRoom.getZXYBVM()
        zxybVM.initZXYB(contextReference)
        // Scoped to the view, so both subscriptions stop when pptView goes away.
        val scope = AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
        zxybVM.observableOfConnectStatus
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scope))
            .subscribe { status ->
                when (status) {
                    LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SUCCESS -> {
                        // the pad's pen maps onto the whole whiteboard and draws freehand
                        zxybVM.setWorkRegion(0, 0, pptView.width, pptView.height, !DisplayUtils.isPortrait(contextReference))
                        zxybVM.setWorkState(true)
                        pptView.setPPTEditMode(LPConstants.PPTEditMode.ShapeMode)
                        pptView.setShapeType(LPConstants.ShapeType.Doodle)
                        Toast.makeText(contextReference, R.string.live_zxyb_connected, Toast.LENGTH_SHORT).show()
                    }
                    // Status 0; the sleep and unknown states fall through to else and change
                    // nothing.
                    LPConstants.ZXYBConnectStatus.CONNECT_STATUS_UNIT -> {
                        pptView.setPPTEditMode(LPConstants.PPTEditMode.Normal)
                        Toast.makeText(contextReference, R.string.live_zxyb_disconnected, Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                    }
                }
            }
        // Every packet is drawn as a motion event on the whiteboard, whatever the current
        // connection status.
        zxybVM.observableOfXYDataPacket
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scope))
            .subscribe { packet -> pptView.onZXYBMotionEvent(LPMotionEvent(packet)) }
    }

    companion object {
        fun newInstance() = PPTFragment()
    }
}
