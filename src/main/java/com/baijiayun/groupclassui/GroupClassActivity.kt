/*
 * Enters a room from the intent's room code and user name with a spinner on screen, then builds
 * the class layout when the launch succeeds. showRoom can run again, and it first tears down
 * whatever an earlier run made. Room streams reach the UI through subscribe, which moves each
 * event to the main thread and adds its disposable to one CompositeDisposable; that set is cleared
 * on a rebuild and disposed on destroy. Windows reach each other through the router methods: a
 * key's BehaviorSubject hands a late subscriber the last value, and a code's PublishSubject passes
 * only later events. The tiles, the chat and the turntable are destroyed before the room is quit.
 */
package com.baijiayun.groupclassui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.baijiayun.groupclassui.chat.ChatWindow
import com.baijiayun.groupclassui.dialog.NoteDialog
import com.baijiayun.groupclassui.dialog.StudyHangDialog
import com.baijiayun.groupclassui.dialog.StudyNoteDialog
import com.baijiayun.groupclassui.dialog.StudyRankDialog
import com.baijiayun.groupclassui.dialog.TimerNoteDialog
import com.baijiayun.groupclassui.global.EventCode
import com.baijiayun.groupclassui.global.EventKey
import com.baijiayun.groupclassui.global.IRouter
import com.baijiayun.groupclassui.global.RouterListener
import com.baijiayun.groupclassui.window.study.DisplayStudyQuestion
import com.baijiayun.groupclassui.window.study.QuestionNewWindow
import com.baijiayun.groupclassui.window.study.QuestionSelectWindow
import com.baijiayun.groupclassui.window.study.StudyModeWindow
import com.baijiayun.groupclassui.window.toolbox.turntable.TurntableWindow
import com.baijiayun.groupclassui.window.video.VideoWindow
import com.baijiayun.live.ui.LiveRoomTripleActivity
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.listener.LPLaunchListener
import com.baijiayun.livecore.listener.OnCountDownListener
import com.baijiayun.livecore.models.LPAwardUserInfo
import com.baijiayun.livecore.models.LPMediaModel
import com.baijiayun.livecore.models.LPStudyUserStatus
import com.baijiayun.livecore.models.LPTurntableModel
import com.baijiayun.livecore.models.LPUserModel
import com.baijiayun.livecore.models.imodels.IMediaModel
import com.baijiayun.livecore.models.imodels.IUserModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.EnumMap

/**
 * The group-class screen, for a group class or a study room: enters the room its intent names
 * (the live-room screen's extras), then shows a video tile for the user and one for each user who
 * publishes, the chat and, in a study room, the study tools. It is the windows' host and router:
 * one subject per EventKey (keeping the last value) and one per EventCode.
 */
class GroupClassActivity : AppCompatActivity(), RouterListener, IRouter {
    /**
     * Set twice: from enterRoom's return value, then from the launched room; it is null until
     * enterRoom returns, so showTile and award use safe calls.
     */
    private var room: LiveRoom? = null
    /**
     * Filled lazily by getSubjectByKey and getSubjectValueByKey; afterNow calls getSubjectByKey
     * before keys.getValue, so the entry always exists when it is read.
     */
    private val keys = EnumMap<EventKey, BehaviorSubject<Any>>(EventKey::class.java)
    /**
     * Filled lazily by getPublishSubjectByKey; these subjects replay nothing to a new subscriber.
     */
    private val codes = EnumMap<EventCode, PublishSubject<Any>>(EventCode::class.java)
    /**
     * clear() in showRoom keeps the set usable for the next build; dispose() in onDestroy ends it
     * for good.
     */
    private val disposables = CompositeDisposable()

    /** The video tiles by user id, the user's own first. */
    val tiles = LinkedHashMap<String, VideoWindow>()
    /**
     * The host's onActivityResult reaches the chat through this field; only this class sets it.
     */
    var chatWindow: ChatWindow? = null
        private set
    /**
     * Null while no turntable is open; showTurntable makes one on demand and its close listener
     * resets this to null.
     */
    private var turntable: TurntableWindow? = null
    // the room's award records by user number, sent whole with each award
    private val awardRecords = HashMap<String, LPAwardUserInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A bare spinner stays as the content until the launch reports success or failure.
        setContentView(ProgressBar(this))
        val user = LPUserModel()
        user.name = intent.getStringExtra(LiveRoomTripleActivity.EXTRA_USER_NAME)
        // Launch callbacks switch to the UI thread before they touch views or call finish.
        room = LiveSDK.enterRoom(this, intent.getStringExtra(LiveRoomTripleActivity.EXTRA_ROOM_CODE), user, object : LPLaunchListener {
            override fun onLaunchSteps(step: Int, totalStep: Int) {
            }

            override fun onLaunchError(error: LPError?) {
                runOnUiThread {
                    Toast.makeText(this@GroupClassActivity, getString(R.string.live_room_enter_failed, error?.message), Toast.LENGTH_LONG).show()
                    finish()
                }
            }

            override fun onLaunchSuccess(liveRoom: LiveRoom) {
                runOnUiThread {
                    // A screen that is already finishing, for example one the user left during
                    // entry, is not built.
                    if (!isFinishing) {
                        room = liveRoom
                        showRoom(liveRoom)
                    }
                }
            }
        })
    }

    /**
     * Builds the whole screen for a launched room; every subscription it makes goes into
     * disposables, so a second call starts from a clean set.
     */
    private fun showRoom(room: LiveRoom) {
        // again after a reconnect: the first run's tiles, chat and subscriptions go with its layout
        disposables.clear()
        chatWindow?.onDestroy()
        turntable?.onDestroy()
        turntable = null
        tiles.values.forEach { it.onDestroy() }
        tiles.clear()
        // Replaces the spinner, or the previous build's layout, with the class layout.
        setContentView(R.layout.bjy_group_activity)
        val own = LPMediaModel()
        // Throws ClassCastException if currentUser is not an LPUserModel.
        own.user = room.currentUser as LPUserModel
        // Made before any other tile, so it comes first in the LinkedHashMap and in the video
        // container.
        val ownTile = showTile(own)
        // a teacher publishes once the class is on
        if (room.isTeacherOrAssistant && room.isClassStarted) {
            ownTile.publishLocalStream()
        } else if (room.isTeacherOrAssistant) {
            // take(1) limits this to the first class start, so later start events do not publish
            // again.
            subscribe(room.observableOfClassStart.take(1)) { ownTile.publishLocalStream() }
        }
        chatWindow = ChatWindow(this).also { findViewById<ViewGroup>(R.id.bjy_group_chat_container).addView(it.view) }
        // Tells windows listening on DisplayChat that the chat is shown.
        getSubjectByKey<Boolean>(EventKey.DisplayChat).onNext(true)
        val speakQueue = room.speakQueueVM
        // The active-user list is split into single media events and merged with later publish
        // changes, so both go through one rule: keep a tile while video or audio is on, and drop
        // it otherwise.
        subscribe(speakQueue.observableOfActiveUsers.flatMap { Observable.fromIterable(it) }.mergeWith(speakQueue.observableOfMediaPublish)) { media ->
            if (media.user.userId == room.currentUser.userId) return@subscribe
            // showTile returns an existing tile, so repeated events for one user update a single
            // tile instead of adding another.
            if (media.isVideoOn || media.isAudioOn) {
                showTile(media).apply { setVideoOn(media.isVideoOn); setAudioOn(media.isAudioOn) }.changeVideoState(media)
            } else {
                tiles.remove(media.user.userId)?.onDestroy()
            }
        }
        // a teacher agrees or refuses from the student's tile; an agreed student publishes
        subscribe(speakQueue.observableOfSpeakApply) { showTile(it).showHandsUpIcon(true) }
        // Only the current user's own agreed response passes; its tile is the own tile made at the
        // start of showRoom.
        subscribe(speakQueue.observableOfSpeakResponse.filter { it.isApplyAgreed && it.user.userId == room.currentUser.userId }) {
            tiles[it.user.userId]?.publishLocalStream(true)
        }
        // Asked only after the subscription above exists, so the users it returns reach that
        // subscription.
        speakQueue.requestActiveUsers()
        // awards: the records the room keeps, and each user's count on the user's tile
        subscribe(room.observableOfAward) { award ->
            award.value.getRecordAward()?.let { awardRecords.putAll(it) }
            // The record maps a user number to a count; each tile whose user has that number gets
            // the count, and numbers with no tile are skipped.
            award.value.getRecord().forEach { (number, count) -> tiles.values.find { it.userModel?.number == number }?.setAwardCount(count) }
        }
        // afterNow leaves out a reminder kept from an earlier build, so a rebuilt screen does not
        // show it again.
        subscribe(Observable.merge(afterNow<Any>(EventKey.ReminderMessage), afterNow<Any>(EventKey.ReminderErrorMessage))) { message ->
            TimerNoteDialog().apply {
                mainText = message.toString()
                hasTimer = true
                // A three-step countdown; when it times out, the dialog dismisses itself.
                setTimerCount(3)
                countDownListener = object : OnCountDownListener {
                    override fun onTimeCountDown(counter: Int, timeOut: Int) {
                        // Shows the remaining steps: with timeOut 3, a counter of 1 shows 2.
                        requireView().findViewById<TextView>(R.id.tvPositive).text = getString(R.string.bjysc_reminder_confirm_countdown, timeOut - counter)
                    }

                    override fun onTimeOut() {
                        // Allows state loss so a timeout after the activity saved its state does
                        // not throw.
                        dismissAllowingStateLoss()
                    }
                }
            }.show(supportFragmentManager, "reminder")
        }
        // Each new network tip opens a one-button note dialog; as with reminders, afterNow keeps
        // an old tip from showing.
        subscribe(afterNow<Any>(EventKey.NetworkTipsDialog)) { tips ->
            NoteDialog().apply {
                mainText = tips.toString()
                hideCheckBox = true
                hideNegativeButton = true
            }.show(supportFragmentManager, "network_tips")
        }
        // a teacher spins the turntable for the room; each screen spins to the sector it drew
        if (room.isTeacherOrAssistant) {
            // Only a teacher or an assistant sees the turntable button; teacherTurn's result goes
            // out as the spin's select.
            findViewById<TextView>(R.id.bjy_group_turntable).apply { visibility = View.VISIBLE }.setOnClickListener {
                val spin = LPTurntableModel()
                spin.select = showTurntable().teacherTurn().toString()
                room.requestTurntable(spin)
            }
        }
        // Every screen spins to the select it receives; showTurntable reuses an open window or
        // opens one.
        subscribe(room.observableOfTurntable) { showTurntable().studentTurn(it.select) }
        // The study bar and its tools appear only in a study room.
        if (room.studyRoomVM.isStudyRoom) {
            showStudyTools(room)
        }
    }

    /**
     * Added to android.R.id.content so it lies over the whole layout; the close listener destroys
     * it and clears the field, so the next call makes a fresh one.
     */
    private fun showTurntable(): TurntableWindow = turntable ?: TurntableWindow(this).also { window ->
        turntable = window
        findViewById<ViewGroup>(android.R.id.content).addView(window.view)
        window.setCloseListener {
            window.onDestroy()
            turntable = null
        }
    }

    /**
     * Wires the study bar: mode switch, questions, hang-up, notes and the study-time rank.
     */
    private fun showStudyTools(room: LiveRoom) {
        val studyRoom = room.studyRoomVM
        findViewById<ViewGroup>(R.id.bjy_group_study_bar).visibility = View.VISIBLE
        val modeButton = findViewById<TextView>(R.id.bjy_group_study_mode)
        modeButton.setOnClickListener {
            // A mode picked in the popup goes to the room; the button label changes only when the
            // room reports the new mode.
            StudyModeWindow(this, this).apply {
                itemClickListener = object : StudyModeWindow.OnItemClickListener {
                    override fun onItemClick(mode: LPConstants.StudyRoomMode) = studyRoom.switchStudyRoomMode(mode)
                }
            }.show(it)
        }
        // The mode is also kept under StudyRoomSwitch, so a window that subscribes later still
        // gets it; any mode other than Tutor and Discuss is labelled as study.
        subscribe(studyRoom.observableOfStudyRoomMode) { mode ->
            getSubjectByKey<LPConstants.StudyRoomMode>(EventKey.StudyRoomSwitch).onNext(mode)
            modeButton.setText(when (mode) {
                LPConstants.StudyRoomMode.Tutor -> R.string.bjysc_study_room_mode_tutor
                LPConstants.StudyRoomMode.Discuss -> R.string.bjysc_study_room_mode_discuss
                else -> R.string.bjysc_study_room_mode_study
            })
        }
        val questionButton = findViewById<TextView>(R.id.bjy_group_study_question)
        // Shared by the question menu and the tutor-answer popup; both open the question record
        // through the router.
        val openRecord = { getSubjectByKey<DisplayStudyQuestion>(EventKey.DisplayStudyQuestion).onNext(DisplayStudyQuestion.Question_Record_Open) }
        questionButton.setOnClickListener {
            QuestionSelectWindow(this, this, false).apply {
                itemClickListener = object : QuestionSelectWindow.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        // Only item 1 acts here; other positions do nothing in this listener.
                        if (position == 1) openRecord()
                    }
                }
                // The popup is destroyed when it is dismissed, so a new one is made for each tap.
                setOnDismissListener { onDestroy() }
            }.show(it)
        }
        // Each tutor answer opens a popup anchored on the question button, and any tap in it opens
        // the record.
        subscribe(studyRoom.observableOfTutorAnswer) {
            QuestionNewWindow(this, this).apply {
                itemClickListener = object : QuestionNewWindow.OnItemClickListener {
                    override fun onItemClick(position: Int) = openRecord()
                }
            }.show(questionButton)
        }
        findViewById<TextView>(R.id.bjy_group_study_hang).setOnClickListener {
            // Hang-up starts before the dialog shows; ending it from the dialog reports false and
            // then dismisses.
            studyRoom.requestHangUp(true)
            val hang = StudyHangDialog()
            hang.router = this
            hang.endHangListener = View.OnClickListener {
                studyRoom.requestHangUp(false)
                hang.dismissAllowingStateLoss()
            }
            hang.show(supportFragmentManager, "hang")
        }
        // Notes with null or empty content are dropped; errors go to the empty handler, so the
        // stream ends quietly.
        disposables.add(studyRoom.observableOfStudyRoomNote.filter { !it.content.isNullOrEmpty() }.subscribe({ note ->
            StudyNoteDialog().apply { studyRoomNote = note }.show(supportFragmentManager, "note")
        }, {}))
        // The latest rank list is kept under StudyRankList for the rank button to read.
        subscribe(studyRoom.observableOfStudyTimeRankList) { getSubjectByKey<List<LPStudyUserStatus>>(EventKey.StudyRankList).onNext(it) }
        findViewById<TextView>(R.id.bjy_group_study_rank).setOnClickListener {
            StudyRankDialog().apply {
                // Before any list arrives this gives an empty list, and filterIsInstance drops
                // anything that is not an LPStudyUserStatus.
                setStudyRankList(this@GroupClassActivity.getSubjectValueByKey(EventKey.StudyRankList, List::class.java, emptyList<Any>()).filterIsInstance<LPStudyUserStatus>())
            }.show(supportFragmentManager, "rank")
        }
    }

    /** The user's tile, made and placed when the user has none yet. */
    private fun showTile(media: IMediaModel): VideoWindow {
        // Keyed by user id; a tile is created and added to the container only on first sight of
        // that id.
        return tiles[media.user.userId] ?: VideoWindow.newInstance(this, this).also {
            tiles[media.user.userId] = it
            findViewById<ViewGroup>(R.id.bjy_group_videos).addView(it.view)
            it.setMediaModel(media)
            // a teacher or an assistant awards the tile's user
            if (room?.isTeacherOrAssistant == true) it.setAwardClickListener(::award)
        }
    }

    /** One more award of the kind to the user, sent with the room's records. */
    private fun award(user: IUserModel, key: String) {
        // Creates a zero record on a user's first award. For example, the first "like" gives count
        // 1 and typeCount {like=1}, and a second gives count 2 and {like=2}.
        val info = awardRecords.getOrPut(user.number) { LPAwardUserInfo(0, HashMap()) }
        info.count++
        info.typeCount = (info.typeCount ?: HashMap()).also { it[key] = (it[key] ?: 0) + 1 }
        // Sends the whole records map along with the award.
        room?.requestAward(user.number, listOf(user.number), key, awardRecords)
    }

    private fun <T : Any> subscribe(observable: Observable<T>, action: (T) -> Unit) {
        // Each event is delivered on the main thread, and the disposable is tracked for clear and
        // dispose.
        disposables.add(observable.observeOn(AndroidSchedulers.mainThread()).subscribe { action(it) })
    }

    /** The key's values from now on: a screen rebuilt after a reconnect shows none from before. */
    private fun <T : Any> afterNow(key: EventKey): Observable<T> =
        getSubjectByKey<T>(key).skip(if (keys.getValue(key).hasValue()) 1L else 0L)

    /**
     * The activity is its own router for every window it hosts.
     */
    override fun getRouter(): IRouter = this

    override fun getLiveRoom(): LiveRoom? = room

    /**
     * T is not checked: all callers of a key share one subject, so they must agree on the key's
     * value type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> getSubjectByKey(key: EventKey): Subject<T> =
        keys.getOrPut(key) { BehaviorSubject.create() } as Subject<T>

    /**
     * Made on first request; an event is lost if no one subscribed before it was sent.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> getPublishSubjectByKey(code: EventCode): PublishSubject<T> =
        codes.getOrPut(code) { PublishSubject.create() } as PublishSubject<T>

    /**
     * Returns defaultValue both when the key has no value yet (null is not an instance of the
     * type) and when the value has another type.
     */
    override fun <T : Any?> getSubjectValueByKey(key: EventKey, type: Class<T>, defaultValue: T): T {
        val value = keys.getOrPut(key) { BehaviorSubject.create() }.value
        return if (type.isInstance(value)) type.cast(value) else defaultValue
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The chat ignores results whose request code is not its own.
        chatWindow?.onPictureResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Disposed first, so no late event reaches a window that is already destroyed; the room is
        // quit last.
        disposables.dispose()
        chatWindow?.onDestroy()
        turntable?.onDestroy()
        tiles.values.forEach { it.onDestroy() }
        super.onDestroy()
        room?.quitRoom()
    }
}
