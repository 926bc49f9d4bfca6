package com.baijiayun.live.ui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.live.ui.mainvideopanel.MainVideoFragment
import com.baijiayun.live.ui.pptpanel.PPTFragment
import com.baijiayun.live.ui.speakpanel.SingleSpeakFragment
import com.baijiayun.live.ui.topmenu.TopMenuFragment
import com.baijiayun.liveuibase.base.BaseViewModelFactory
import com.baijiayun.liveuibase.chat.ChatPadFragment
import com.baijiayun.liveuibase.chat.ChatViewModel
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.isAspectRatioLarge
import com.baijiayun.liveuibase.utils.isAspectRatioNormal
import com.baijiayun.liveuibase.utils.removeViewFromParent

class LiveRoomSingleActivity : LiveRoomTripleActivity() {

    override fun getContentResId(): Int {
        return R.layout.activity_live_room_pad_single
    }

    override fun initView() {
        // The replace() call below needs a container id. The view must also be detached from its
        // old parent first, because addView throws if it still has one.
        pptContainer.id = View.generateViewId()
        pptContainer.removeViewFromParent()
        toolboxLayer = findViewById(R.id.activity_live_toolbox)
        topMenuLayout = findViewById<ViewGroup>(R.id.activity_live_room_pad_room_top_container)
        pptContainerViewGroup = findViewById<ViewGroup>(R.id.activity_live_room_pad_room_ppt_container)
        // -1, -1 is MATCH_PARENT for both width and height.
        pptContainerViewGroup?.addView(pptContainer, -1, -1)
        responderButtonContainer = toolboxLayer

        // commitNow creates the fragments synchronously, so they exist before initView returns.
        supportFragmentManager.beginTransaction()
                .replace(R.id.activity_live_room_pad_room_top_container, TopMenuFragment.newInstance())
                .replace(R.id.activity_live_room_pad_room_main_video_container, MainVideoFragment.newInstance())
                .replace(R.id.activity_live_room_pad_room_interaction_container, ChatPadFragment.newInstance())
                .replace(pptContainer.id, PPTFragment.newInstance())
                .replace(R.id.activity_live_room_pad_room_speaker_video_container, SingleSpeakFragment.newInstance())
                .commitNowAllowingStateLoss()

        // Seeds the LiveData from the layout's initial visibility. The observer added later then
        // keeps the two in sync.
        routerViewModel.isShowEyeCare.value = findViewById<View>(R.id.activity_class_eye_care_layer).visibility == View.VISIBLE
    }

    override fun afterNavigateToMain() {
        super.afterNavigateToMain()
        chatViewModel = ViewModelProvider(this, BaseViewModelFactory { ChatViewModel(routerViewModel) }).get(ChatViewModel::class.java)
        chatViewModel.forbidPrivateChat = true
        // Opening chat also resets the unread counter that drives the title badge.
        findViewById<RelativeLayout>(R.id.activity_live_room_pad_room_chat_container)?.setOnClickListener {
            routerViewModel.action2Chat.value = true
            chatViewModel.redPointNumber.value = 0
        }
        val mainVideoContainerParam = findViewById<View>(R.id.activity_live_room_pad_room_main_video_container).layoutParams
        // Both video containers get a 16:9 height derived from the same width. For example, a
        // width of 320px gives 320 * 9 / 16 = 180px.
        val height = this.resources.getDimensionPixelSize(R.dimen.main_video_single_width) * 9 / 16
        findViewById<View>(R.id.activity_live_room_pad_room_speaker_video_container).layoutParams.height = height
        mainVideoContainerParam.height = height
    }

    override fun afterObserveSuccess() {
        super.afterObserveSuccess()

        chatViewModel.redPointNumber.observe(this) {
            it?.let { num ->
                var name = getString(R.string.chat)
                if (num > 0) {
                    // For example, 3 unread messages show as "Chat(3)". A count of 0 shows the
                    // plain title.
                    name = "$name($num)"
                }
                findViewById<AppCompatTextView>(R.id.tv_chat_name)?.text = name
            }
        }

        routerViewModel.action2Chat.observe(this) {
            it?.let { action ->
                if (action) {
                    findViewById<FrameLayout>(R.id.activity_live_room_pad_room_interaction_container).visibility = View.VISIBLE
                } else {
                    findViewById<FrameLayout>(R.id.activity_live_room_pad_room_interaction_container).visibility = View.GONE
                }
            }
        }

        routerViewModel.isShowEyeCare.observe(this) {
            it?.let { showEyeCare ->
                findViewById<View>(R.id.activity_class_eye_care_layer).visibility = if (showEyeCare) View.VISIBLE else View.GONE
            }
        }
    }

    override fun changeLayoutParams() {
        // Only phones whose aspect ratio is not normal are adjusted. Pads keep the layout as it
        // is.
        if (DisplayUtils.isPad(this).not() && !this.isAspectRatioNormal()) {
            val pptContainerParam = findViewById<View>(R.id.activity_live_room_pad_background).layoutParams
            if (pptContainerParam is ConstraintLayout.LayoutParams) {
                // 调整背景
                if (this.isAspectRatioLarge()) {
                    // "W,16:9" makes ConstraintLayout compute the width from the height at 16:9.
                    pptContainerParam.dimensionRatio = "W,16:9"
                }
            }
        }
    }
}
