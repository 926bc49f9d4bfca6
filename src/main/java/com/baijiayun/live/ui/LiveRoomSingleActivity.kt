/*
 * Lays out the single-screen pad live room on top of LiveRoomTripleActivity. initView moves the
 * inherited PPT container into this layout and fills the top menu, main video, chat, PPT and
 * speaker slots with fragments. afterNavigateToMain creates chatViewModel and sizes the two video
 * slots. The observers in afterObserveSuccess need that chatViewModel. They tie the chat badge,
 * the chat panel and the eye-care layer to routerViewModel LiveData, then add the room-dependent
 * overlays. A click on the chat container is the one path that opens the chat, whether it comes
 * from the user or from a tapped message bubble.
 */
package com.baijiayun.live.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.live.ui.mainvideopanel.MainVideoFragment
import com.baijiayun.live.ui.pptpanel.PPTFragment
import com.baijiayun.live.ui.speakpanel.SingleSpeakFragment
import com.baijiayun.live.ui.topmenu.TopMenuFragment
import com.baijiayun.liveuibase.base.BaseViewModelFactory
import com.baijiayun.liveuibase.chat.ChatPadFragment
import com.baijiayun.liveuibase.chat.ChatViewModel
import com.baijiayun.liveuibase.chat.floating.FloatingStudentMessageAdapter
import com.baijiayun.liveuibase.graphiclive.GraphicLiveFragment
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.isAspectRatioLarge
import com.baijiayun.liveuibase.utils.isAspectRatioNormal
import com.baijiayun.liveuibase.utils.removeViewFromParent
import com.baijiayun.liveuibase.widgets.LiveCountdownView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers

class LiveRoomSingleActivity : LiveRoomTripleActivity() {

    private var floatingAdapter: FloatingStudentMessageAdapter? = null

    override fun getContentResId(): Int {
        return R.layout.activity_live_room_pad_single
    }

    override fun initView() {
        // A fresh id lets the transaction below target the container. It is detached first because
        // a view can have only one parent before addView.
        pptContainer.id = View.generateViewId()
        pptContainer.removeViewFromParent()
        toolboxLayer = findViewById(R.id.activity_live_toolbox)
        topMenuLayout = findViewById<ViewGroup>(R.id.activity_live_room_pad_room_top_container)
        pptContainerViewGroup = findViewById<ViewGroup>(R.id.activity_live_room_pad_room_ppt_container)
        // -1, -1 are MATCH_PARENT for width and height.
        pptContainerViewGroup?.addView(pptContainer, -1, -1)
        responderButtonContainer = toolboxLayer

        // The commit runs synchronously, so every fragment is attached before initView returns,
        // and state loss is tolerated.
        supportFragmentManager.beginTransaction()
                .replace(R.id.activity_live_room_pad_room_top_container, TopMenuFragment.newInstance())
                .replace(R.id.activity_live_room_pad_room_main_video_container, MainVideoFragment.newInstance())
                .replace(R.id.activity_live_room_pad_room_interaction_container, ChatPadFragment.newInstance())
                .replace(pptContainer.id, PPTFragment.newInstance())
                .replace(R.id.activity_live_room_pad_room_speaker_video_container, SingleSpeakFragment.newInstance())
                .commitNowAllowingStateLoss()

        // Seeds the flag from the layout's initial visibility, so the observer at 180 starts out
        // consistent with the screen.
        routerViewModel.isShowEyeCare.value = findViewById<View>(R.id.activity_class_eye_care_layer).visibility == View.VISIBLE
    }

    override fun afterNavigateToMain() {
        super.afterNavigateToMain()
        chatViewModel = ViewModelProvider(this, BaseViewModelFactory { ChatViewModel(routerViewModel) }).get(ChatViewModel::class.java)
        chatViewModel.forbidPrivateChat = true
        // Opening the chat also resets the unread count, which the observer at 160 turns back into
        // the plain title.
        findViewById<RelativeLayout>(R.id.activity_live_room_pad_room_chat_container)?.setOnClickListener {
            routerViewModel.action2Chat.value = true
            chatViewModel.redPointNumber.value = 0
        }
        val mainVideoContainerParam = findViewById<View>(R.id.activity_live_room_pad_room_main_video_container).layoutParams
        // Gives a 16:9 height for the single-video width; e.g. 320 px gives 320 * 9 / 16 = 180.
        // The speaker and main video slots share it.
        val height = this.resources.getDimensionPixelSize(R.dimen.main_video_single_width) * 9 / 16
        findViewById<View>(R.id.activity_live_room_pad_room_speaker_video_container).layoutParams.height = height
        mainVideoContainerParam.height = height
    }

    override fun afterObserveSuccess() {
        super.afterObserveSuccess()

        // A count above zero is appended, e.g. 3 gives "name(3)"; zero shows the bare title, and
        // null is ignored.
        chatViewModel.redPointNumber.observe(this) {
            it?.let { num ->
                var name = getString(R.string.chat)
                if (num > 0) {
                    name = "$name($num)"
                }
                findViewById<AppCompatTextView>(R.id.tv_chat_name)?.text = name
            }
        }

        // The interaction panel is shown only while action2Chat is true; null leaves it as it is.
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
        initRoomParts()
    }

    /**
     * What the room's settings call for: the text-and-picture feed over the PPT in a graphic-live
     * room, the countdown to a later class start, and the students' newest messages over the PPT
     * while the chat is closed (tapping one opens it).
     */
    private fun initRoomParts() {
        val room = routerViewModel.liveRoom
        // Status 1 also sets isLiveEE before the fragment is added on top of the PPT container.
        if (room.roomInfo.graphicLiveConfig?.status == 1) {
            routerViewModel.isLiveEE = true
            supportFragmentManager.beginTransaction().add(R.id.activity_live_room_pad_room_ppt_container, GraphicLiveFragment()).commitNowAllowingStateLoss()
        }
        // startTime is compared in seconds; e.g. a start of 1000 s against a current 900 s shows
        // the countdown.
        if (!room.isClassStarted && room.roomInfo.startTime > System.currentTimeMillis() / 1000) {
            val countdown = LiveCountdownView(this)
            countdown.setStartTime(room.roomInfo.startTime)
            // The countdown is removed either when it runs out or when the class start arrives,
            // whichever happens first.
            countdown.setCountdownOverListener { toolboxLayer?.removeView(countdown) }
            toolboxLayer?.addView(countdown, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
            lifecycle.addObserver(countdown)
            countdown.startCountDown()
            // The class-start subscription is disposed at ON_DESTROY, and its handler runs on the
            // main thread because it touches views.
            room.observableOfClassStart.observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe {
                    countdown.onDestroy()
                    toolboxLayer?.removeView(countdown)
                }
        }
        // after a reconnect the first run's bubbles let go of the chat
        floatingAdapter?.unSubscribe()
        // A new list is built on each call and pinned to the bottom of the PPT container.
        val floating = RecyclerView(this)
        floating.layoutManager = LinearLayoutManager(this)
        // The tap reuses the chat container's click listener from afterNavigateToMain, so the chat
        // opens and the unread count clears.
        floating.adapter = FloatingStudentMessageAdapter(this, room) {
            findViewById<View>(R.id.activity_live_room_pad_room_chat_container).performClick()
        }.also { floatingAdapter = it }
        pptContainerViewGroup?.addView(floating, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM))
        floatingAdapter?.subscribe()
        // Bubbles are hidden while the chat panel is open and shown again when it closes.
        routerViewModel.action2Chat.observe(this) { floating.visibility = if (it == true) View.GONE else View.VISIBLE }
    }

    override fun onDestroy() {
        // Stops the bubble feed before the base activity tears down.
        floatingAdapter?.unSubscribe()
        super.onDestroy()
    }

    override fun changeLayoutParams() {
        // Applies only to phones whose aspect ratio is not normal.
        if (DisplayUtils.isPad(this).not() && !this.isAspectRatioNormal()) {
            val pptContainerParam = findViewById<View>(R.id.activity_live_room_pad_background).layoutParams
            // For a large ratio, "W,16:9" makes ConstraintLayout derive the background's width
            // from its height at 16:9.
            if (pptContainerParam is ConstraintLayout.LayoutParams) {
                // 调整背景
                if (this.isAspectRatioLarge()) {
                    pptContainerParam.dimensionRatio = "W,16:9"
                }
            }
        }
    }
}
