/*
 * Enters a live room with a spinner as the content, then either hands group classes and study
 * rooms to their own screen or builds the main layout. navigateToMain runs on each launch success;
 * on a repeat run it first tears down the earlier panels, observers and tools. Camera and mic
 * publishing go through the router view model's attach actions, each waiting for its runtime
 * permission. Teachers and assistants also get the toolbox windows and a screen-share helper, and
 * the activity forwards its results and lifecycle calls to them.
 */
package com.baijiayun.live.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.common.permission.AppPermissions
import com.baijiayun.groupclassui.GroupClassActivity
import com.baijiayun.live.ui.preview.VideoPreviewFragment
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.listener.LPLaunchListener
import com.baijiayun.livecore.models.LPUserModel
import com.baijiayun.livecore.models.imodels.IUserModel
import com.baijiayun.liveuibase.base.BaseWindow
import com.baijiayun.liveuibase.base.RouterListener
import com.baijiayun.liveuibase.chat.ChatViewModel
import com.baijiayun.liveuibase.toolbox.answerer.AdminAnswererWindow
import com.baijiayun.liveuibase.toolbox.responder.ResponderWindow
import com.baijiayun.liveuibase.toolbox.screenshare.ScreenShareHelper
import com.baijiayun.liveuibase.utils.enableVideoPreviewBeforeClass
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import com.baijiayun.liveuibase.widgets.courseware.CourseWareWindow
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The live-room screen: enters the room its intent names (EXTRA_ROOM_CODE, EXTRA_USER_NAME), then
 * shows the layout of getContentResId() with the panels that initView puts in it. A teacher sees
 * the camera preview until the class starts.
 */
abstract class LiveRoomTripleActivity : AppCompatActivity(), RouterListener {

    /**
     * Created on first use and scoped to this activity. onLaunchSuccess stores the room here, and
     * every later step and getLiveRoom read it back from here.
     */
    protected val routerViewModel: RouterViewModel by lazy {
        ViewModelProvider(this).get(RouterViewModel::class.java)
    }

    /**
     * Not set in this class; navigateToMain takes it being initialized as the sign of a repeat
     * run.
     */
    protected lateinit var chatViewModel: ChatViewModel

    /**
     * Holds the PPT panel; initView places it in the layout.
     */
    protected val pptContainer: FrameLayout by lazy { FrameLayout(this) }

    protected var pptContainerViewGroup: ViewGroup? = null
    protected var topMenuLayout: ViewGroup? = null
    /**
     * Containers from the subclass's layout. showTool adds tool windows to toolboxLayer or
     * responderButtonContainer and adds nothing when the container is null.
     */
    protected var toolboxLayer: ViewGroup? = null
    protected var responderButtonContainer: ViewGroup? = null

    /**
     * The room from enterRoom, kept until handToGroupClass drops it, so onDestroy quits only a
     * room this screen still holds.
     */
    private var liveRoom: LiveRoom? = null
    /**
     * Non-null only while the pre-class preview is shown; the class start and afterNavigateToMain
     * remove it.
     */
    private var previewFragment: VideoPreviewFragment? = null

    abstract fun getContentResId(): Int

    abstract fun initView()

    open fun changeLayoutParams() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The spinner stands as content until the launch finishes; navigateToMain replaces it with
        // the real layout.
        setContentView(ProgressBar(this))
        enterRoom()
    }

    private fun enterRoom() {
        val user = LPUserModel()
        user.name = intent.getStringExtra(EXTRA_USER_NAME)
        // The launch callbacks may come off the main thread, so each one posts its work to the UI
        // thread.
        liveRoom = LiveSDK.enterRoom(this, intent.getStringExtra(EXTRA_ROOM_CODE), user, object : LPLaunchListener {
            override fun onLaunchSteps(step: Int, totalStep: Int) {
            }

            override fun onLaunchError(error: LPError?) {
                runOnUiThread {
                    Toast.makeText(this@LiveRoomTripleActivity, getString(R.string.live_room_enter_failed, error?.message), Toast.LENGTH_LONG).show()
                    finish()
                }
            }

            override fun onLaunchSuccess(room: LiveRoom) {
                runOnUiThread {
                    // isFinishing drops a launch that completes after the user has left, and a
                    // room handed to the group-class screen never reaches navigateToMain.
                    if (!isFinishing && !handToGroupClass(room)) {
                        routerViewModel.liveRoom = room
                        navigateToMain()
                    }
                }
            }
        })
        // the room's own errors (chat forbidden, not allowed, room server lost) show their message
        liveRoom?.setErrorListener { error ->
            runOnUiThread {
                // An error with an empty or null message shows no toast.
                if (!error.message.isNullOrEmpty()) Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A group class or a study room has its own screen: it enters the room from this intent's
     * extras, and this screen leaves the room and closes.
     */
    private fun handToGroupClass(room: LiveRoom): Boolean {
        // Only NewSmallGroup rooms and study rooms are handed on; any other room stays here, and
        // the method returns false.
        if (room.roomInfo.roomType != LPConstants.LPRoomType.NewSmallGroup && !room.studyRoomVM.isStudyRoom) return false
        room.quitRoom()
        // Cleared so that onDestroy does not quit this room a second time.
        liveRoom = null
        // Copying the intent carries its extras, so the new screen enters with the same room code
        // and user name.
        startActivity(Intent(intent).setClass(this, GroupClassActivity::class.java))
        finish()
        return true
    }

    private fun navigateToMain() {
        // again after a reconnect: the room has new view models, which the chat follows; the
        // first run's panels, observers and tools go with its layout
        if (::chatViewModel.isInitialized) {
            chatViewModel.subscribe()
            supportFragmentManager.beginTransaction().apply {
                // Fragments with id 0 sit in no container and are kept. The preview is kept as
                // well because afterNavigateToMain removes it itself.
                supportFragmentManager.fragments.filter { it.id != 0 && it !== previewFragment }.forEach { remove(it) }
            }.commitNowAllowingStateLoss()
            // afterObserveSuccess observes the attach actions again, so the first run's observers
            // go first; otherwise each attach would reach the recorder twice.
            with(routerViewModel) { listOf(action2Chat, isShowEyeCare, actionAttachLocalVideo, actionAttachLocalAudio, chatViewModel.redPointNumber) }
                .forEach { it.removeObservers(this) }
            listOf(answererWindow, responderWindow, courseWareWindow).forEach { it?.onDestroy() }
            answererWindow = null
            responderWindow = null
            courseWareWindow = null
        }
        // The order matters: initView places the views and containers that changeLayoutParams, the
        // preview and the teacher tools then use.
        setContentView(getContentResId())
        initView()
        changeLayoutParams()
        afterNavigateToMain()
        afterObserveSuccess()
        observeTeacherTools()
        routerViewModel.liveRoom.speakQueueVM.requestActiveUsers()
    }

    /**
     * The room is entered and the panels are in place. A teacher previews the camera before class.
     */
    open fun afterNavigateToMain() {
        // after a reconnect the earlier preview goes first
        previewFragment?.let { supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss() }
        // The preview is added to android.R.id.content, so it lies over the whole layout until it
        // is removed.
        if (routerViewModel.enableVideoPreviewBeforeClass()) {
            previewFragment = VideoPreviewFragment.newInstance().also {
                supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNowAllowingStateLoss()
            }
        }
    }

    /**
     * Joins the room's events to the screen: the class start ends the preview and publishes what
     * it chose, and the panels' camera and mic actions reach the recorder.
     */
    open fun afterObserveSuccess() {
        val room = routerViewModel.liveRoom
        // Scoped to ON_DESTROY, so the subscription ends with the activity.
        room.observableOfClassStart
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe {
                // Acts only while a preview is still shown; a class start after the preview is
                // gone publishes nothing here. Then a teacher's mic is attached, and the camera
                // only when shouldAttachVideoValue is set.
                previewFragment?.let {
                    supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
                    previewFragment = null
                    if (room.currentUser.type == LPConstants.LPUserType.Teacher) {
                        routerViewModel.actionAttachLocalAudio.value = true
                        if (routerViewModel.shouldAttachVideoValue) {
                            routerViewModel.actionAttachLocalVideo.value = true
                        }
                    }
                }
            }
        // Observed with this activity as owner, so it runs on the main thread and stops at
        // destroy. Attaching publishes first if the recorder is not publishing yet. Detaching
        // needs no permission.
        routerViewModel.actionAttachLocalVideo.observe(this) { attach ->
            if (attach) {
                withPermission(Manifest.permission.CAMERA) {
                    if (!room.recorder.isPublishing) room.recorder.publish()
                    room.recorder.attachVideo()
                }
            } else {
                room.recorder.detachVideo()
            }
        }
        routerViewModel.actionAttachLocalAudio.observe(this) { attach ->
            if (attach) {
                withPermission(Manifest.permission.RECORD_AUDIO) {
                    if (!room.recorder.isPublishing) room.recorder.publish()
                    room.recorder.attachAudio()
                }
            } else {
                room.recorder.detachAudio()
            }
        }
    }

    /**
     * The action runs only once the permission is granted; a refusal drops it without any message.
     */
    private fun withPermission(permission: String, action: () -> Unit) {
        AppPermissions.newPermissions(this).request(permission)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe { granted ->
                if (granted) {
                    action()
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        screenShareHelper?.onDestroy()
        listOf(answererWindow, responderWindow, courseWareWindow).forEach { it?.onDestroy() }
        // Null after handToGroupClass, which has already quit that room.
        liveRoom?.quitRoom()
    }

    // The teacher's in-class tools: the answer card, the responder, screen share and courseware.
    private var answererWindow: AdminAnswererWindow? = null
    private var responderWindow: ResponderWindow? = null
    private var courseWareWindow: CourseWareWindow? = null
    private var screenShareHelper: ScreenShareHelper? = null

    override fun getLiveRoom(): LiveRoom = routerViewModel.liveRoom

    override fun onDismissAnswerer() {
        // Clearing the field lets the next answer start or menu pick open a new card.
        answererWindow?.onDestroy()
        answererWindow = null
    }

    override fun inviteToSpeak(user: IUserModel) {
        routerViewModel.liveRoom.speakQueueVM.sendSpeakInviteReq(user.userId, true)
    }

    /**
     * A teacher's or assistant's tools: a card that another teacher starts is shown running, a
     * racer start shows the responder publishing, and one helper shares the screen.
     */
    private fun observeTeacherTools() {
        val room = routerViewModel.liveRoom
        // Students get neither these tools nor a screen-share helper.
        if (!room.isTeacherOrAssistant) return
        // A repeat run replaces the helper of the earlier run.
        screenShareHelper?.onDestroy()
        screenShareHelper = ScreenShareHelper(this, room).apply {
            screenShareListener = object : ScreenShareHelper.ScreenShareListener {
                override fun onScreenShareState(state: LPConstants.LPScreenShareState) {
                }

                override fun onScreenShareStop() {
                    stopScreenCapture()
                }
            }
        }
        room.toolBoxVM.observableOfAnswerStart
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe { if (answererWindow == null) answererWindow = showTool(AdminAnswererWindow(this, it), toolboxLayer) }
        room.toolBoxVM.observableOfAnswerRacerStart
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe { responderWindow?.changeStatus(ResponderWindow.ResponderStatus.PUBLISHING, "") }
        room.toolBoxVM.observableOfComponentDestroy
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe {
                // Destroy events for other components leave the responder alone.
                if (it.value?.component == LPConstants.ComponentType.Responder.componentType) {
                    responderWindow?.onDestroy()
                    responderWindow = null
                }
            }
    }

    /**
     * The toolbox menu of the top bar: opens a tool, or starts the screen share.
     */
    fun showTeacherTools(anchor: View) {
        PopupMenu(this, anchor).apply {
            menuInflater.inflate(R.menu.live_teacher_tools, menu)
            setOnMenuItemClickListener {
                when (it.itemId) {
                    // Each tool opens once, and a pick while its window exists does nothing.
                    // Courseware instead checks whether its view is still attached, so a closed
                    // courseware window can open again.
                    R.id.live_tool_answerer -> if (answererWindow == null) answererWindow = showTool(AdminAnswererWindow(this@LiveRoomTripleActivity), toolboxLayer)
                    R.id.live_tool_responder -> if (responderWindow == null) responderWindow = showTool(ResponderWindow(this@LiveRoomTripleActivity), responderButtonContainer)
                    R.id.live_tool_screen_share -> screenShareHelper?.startScreenCapture()
                    R.id.live_tool_courseware -> if (courseWareWindow?.view?.parent == null) courseWareWindow = showTool(CourseWareWindow(this@LiveRoomTripleActivity), toolboxLayer)
                }
                // Returns true for every item, including ids with no branch.
                true
            }
        }.show()
    }

    private fun <T : BaseWindow> showTool(window: T, container: ViewGroup?): T {
        // With a null container the window is still returned and stored, but its view is added
        // nowhere.
        container?.addView(window.view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        return window
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Upload results go to the courseware window; every other request code goes to the
        // screen-share helper.
        if (requestCode == CourseWareWindow.REQUEST_CODE_UPLOAD) {
            courseWareWindow?.onActivityResult(resultCode, data)
        } else {
            screenShareHelper?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        screenShareHelper?.onResume()
    }

    override fun onStop() {
        super.onStop()
        screenShareHelper?.onStop()
    }

    companion object {
        /**
         * Intent extras that enterRoom reads and that handToGroupClass passes on unchanged.
         */
        const val EXTRA_ROOM_CODE = "room_code"
        const val EXTRA_USER_NAME = "user_name"
    }
}
