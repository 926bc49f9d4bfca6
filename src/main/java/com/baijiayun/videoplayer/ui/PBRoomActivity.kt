/*
 * Builds the player, binds it to the player view and to the outline view model, then opens a
 * playback room from the intent and starts playing once the room reports launch success. A
 * download extra is used before a mixed id, which is used before the room and session ids; absent
 * ids read as 0. A launch error shows a long toast with its code and message and closes the
 * screen, and the room is quit on destroy.
 */
package com.baijiayun.videoplayer.ui

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.baijiayun.download.DownloadModel
import com.baijiayun.playback.PBRoom
import com.baijiayun.playback.context.LPError
import com.baijiayun.playback.mocklive.LPLaunchListener
import com.baijiayun.playback.mocklive.PBRoomImpl
import com.baijiayun.videoplayer.IBJYVideoPlayer
import com.baijiayun.videoplayer.VideoPlayerFactory
import com.baijiayun.videoplayer.ui.playback.ppt.PPTTripleFragment
import com.baijiayun.videoplayer.ui.viewmodel.VideoPlayTripleViewModel

/**
 * The playback screen: plays a recorded class with the PPT outline pane beside the video. The
 * intent gives the class by EXTRA_ROOM_ID (with EXTRA_SESSION_ID) and EXTRA_TOKEN, a mixed class
 * by EXTRA_MIXED_ID and EXTRA_TOKEN, or a downloaded class by EXTRA_DOWNLOAD, the video's
 * DownloadModel whose nextModel is its signal package.
 */
class PBRoomActivity : AppCompatActivity(), LPLaunchListener {
    companion object {
        const val EXTRA_ROOM_ID = "pb_room_id"
        const val EXTRA_SESSION_ID = "pb_session_id"
        const val EXTRA_MIXED_ID = "pb_mixed_id"
        const val EXTRA_TOKEN = "pb_token"
        const val EXTRA_DOWNLOAD = "pb_download"
    }

    lateinit var player: IBJYVideoPlayer
    lateinit var room: PBRoomImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bjy_pb_activity_playback)
        player = VideoPlayerFactory.createPlayer(this, lifecycle)
        player.bindPlayerView(findViewById(R.id.pb_player_view))
        ViewModelProvider(this).get(VideoPlayTripleViewModel::class.java).subscribe(player)
        val download = intent.getSerializableExtra(EXTRA_DOWNLOAD) as DownloadModel?
        val mixedId = intent.getStringExtra(EXTRA_MIXED_ID)
        val token = intent.getStringExtra(EXTRA_TOKEN)
        room = if (download != null) PBRoomImpl(this, download, download.nextModel)
            else if (mixedId != null) PBRoomImpl(this, mixedId, token)
            else PBRoomImpl(this, intent.getLongExtra(EXTRA_ROOM_ID, 0), intent.getLongExtra(EXTRA_SESSION_ID, 0), token)
        room.bindPlayer(player)
        room.enterRoom(this)
        // Added only on first creation; after recreation the fragment manager restores the
        // existing outline fragment, and adding again would put a second one in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.pb_outline_container, PPTTripleFragment.newInstance()).commit()
        }
    }

    /**
     * Launch progress is not shown.
     */
    override fun onLaunchSteps(step: Int, totalStep: Int) {
    }

    override fun onLaunchError(error: LPError) {
        Toast.makeText(this, getString(R.string.bjy_player_playback_failed, error.code, error.message), Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onLaunchSuccess(room: PBRoom) {
        player.play()
    }

    override fun onDestroy() {
        // The room is quit before the activity's own teardown runs.
        room.quitRoom()
        super.onDestroy()
    }
}
