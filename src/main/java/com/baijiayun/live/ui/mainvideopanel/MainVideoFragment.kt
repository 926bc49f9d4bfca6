/*
 * Shows one chosen user's video in a container, with that user's name above it. For another user
 * it plays the remote stream; when the current user is the one shown, it shows the local camera
 * preview instead. observeActions plays the first matching user from each active-user list and
 * reacts to media publish events: it plays when video or audio is on, and stops when both are off
 * for the user now playing. It also follows the recorder's camera state when the current user is
 * the shown user. Video views are created lazily and removed when playback stops. All
 * subscriptions run on the main thread and end at ON_DESTROY.
 */
package com.baijiayun.live.ui.mainvideopanel

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.baijiayun.live.ui.R
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.imodels.IMediaModel
import com.baijiayun.livecore.models.imodels.IUserModel
import com.baijiayun.livecore.wrapper.impl.LPCameraView
import com.baijiayun.livecore.wrapper.impl.LPVideoView
import com.baijiayun.liveuibase.base.BasePadFragment
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The teacher's video: the teacher's own camera on the teacher's screen, the teacher's stream on
 * the others'. SingleSpeakFragment shows a speaking student the same way.
 */
open class MainVideoFragment : BasePadFragment() {

    private lateinit var container: FrameLayout
    private lateinit var nameTv: TextView
    /**
     * Null whenever no remote stream view is in the container; play creates it and stopPlaying
     * removes it.
     */
    private var videoView: LPVideoView? = null
    /**
     * Null whenever the local preview is off; showLocalCamera creates it and removes it.
     */
    private var cameraView: LPCameraView? = null

    /**
     * The media now played, null when none is.
     */
    var playingMedia: IMediaModel? = null
        /**
         * Changed only by play and stopPlaying; the publish handler compares against it to tell
         * whether a switch-off concerns the stream now shown.
         */
        private set

    /**
     * The layout must contain live_video_container and live_video_name, which init looks up.
     */
    override fun getLayoutId() = R.layout.live_fragment_video

    /**
     * Whose video this panel shows.
     */
    open fun isShownUser(user: IUserModel?) = user?.type == LPConstants.LPUserType.Teacher

    override fun init(view: View) {
        container = view.findViewById(R.id.live_video_container)
        nameTv = view.findViewById(R.id.live_video_name)
    }

    override fun observeActions() {
        val liveRoom = routerViewModel.liveRoom
        // Tied to the fragment's own ON_DESTROY, so all three subscriptions below end together.
        val scope = AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
        // The first matching user in each emitted list is played; an empty list or a list with no
        // match leaves the current playback as it is.
        liveRoom.speakQueueVM.observableOfActiveUsers
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scope))
            .subscribe { list -> list.firstOrNull { isShownUser(it.user) }?.let { play(it) } }
        liveRoom.speakQueueVM.observableOfMediaPublish
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scope))
            .subscribe { media ->
                if (!isShownUser(media.user)) {
                    // Publishes by users this panel does not show are ignored entirely.
                    return@subscribe
                }
                // Either track being on is enough to play; a repeated publish by the same user
                // calls play again, which reuses the existing view.
                if (media.isVideoOn || media.isAudioOn) {
                    play(media)
                } else if (media.user.userId == playingMedia?.user?.userId) {
                    stopPlaying()
                }
            }
        // Only the shown user sees their own camera here; play skips the current user's own media,
        // so the local preview comes from the recorder instead.
        if (isShownUser(liveRoom.currentUser)) {
            liveRoom.recorder.observableOfCameraOn
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scope))
                .subscribe { on -> showLocalCamera(on) }
        }
    }

    private fun play(media: IMediaModel) {
        val liveRoom = routerViewModel.liveRoom
        // The current user's own stream is never pulled as a remote video.
        if (media.user.userId == liveRoom.currentUser.userId) {
            return
        }
        // Reuses the existing view; only the first call creates one and adds it to fill the
        // container.
        val view = videoView ?: LPVideoView(contextReference).also {
            videoView = it
            container.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Stored before playVideo so that stopPlaying can later close this mediaId.
        playingMedia = media
        nameTv.text = media.user.name
        liveRoom.player.playVideo(media.mediaId, view)
    }

    private fun stopPlaying() {
        // Closes the stream by its mediaId before forgetting it; if nothing is playing, nothing is
        // closed.
        playingMedia?.let { routerViewModel.liveRoom.player.playAVClose(it.mediaId) }
        playingMedia = null
        nameTv.text = ""
        // The view is dropped as well as removed, so the next play creates a fresh one.
        videoView?.let { container.removeView(it) }
        videoView = null
    }

    private fun showLocalCamera(on: Boolean) {
        val liveRoom = routerViewModel.liveRoom
        if (on) {
            // Repeated camera-on events reuse the one preview view.
            val view = cameraView ?: LPCameraView(contextReference).also {
                cameraView = it
                container.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            nameTv.text = liveRoom.currentUser.name
            // The recorder is given the preview each time the camera turns on.
            liveRoom.recorder.setPreview(view)
        } else {
            cameraView?.let { container.removeView(it) }
            cameraView = null
            nameTv.text = ""
        }
    }

    companion object {
        fun newInstance() = MainVideoFragment()
    }
}
