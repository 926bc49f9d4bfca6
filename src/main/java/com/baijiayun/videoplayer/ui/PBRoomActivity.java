package com.baijiayun.videoplayer.ui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.playback.mocklive.PBRoomImpl;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.ui.playback.ppt.PPTTripleFragment;
import com.baijiayun.videoplayer.ui.viewmodel.VideoPlayTripleViewModel;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

/**
 * The playback screen: plays a recorded class with the PPT outline pane beside the video. The
 * intent gives the class by EXTRA_ROOM_ID (with EXTRA_SESSION_ID) and EXTRA_TOKEN, a mixed class
 * by EXTRA_MIXED_ID and EXTRA_TOKEN, or a downloaded class by EXTRA_DOWNLOAD, the video's
 * DownloadModel whose nextModel is its signal package.
 */
public class PBRoomActivity extends AppCompatActivity implements LPLaunchListener {
    public static final String EXTRA_ROOM_ID = "pb_room_id";
    public static final String EXTRA_SESSION_ID = "pb_session_id";
    public static final String EXTRA_MIXED_ID = "pb_mixed_id";
    public static final String EXTRA_TOKEN = "pb_token";
    public static final String EXTRA_DOWNLOAD = "pb_download";

    public IBJYVideoPlayer player;
    public PBRoomImpl room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bjy_pb_activity_playback);
        player = VideoPlayerFactory.createPlayer(this, getLifecycle());
        player.bindPlayerView((BJYPlayerView) findViewById(R.id.pb_player_view));
        new ViewModelProvider(this).get(VideoPlayTripleViewModel.class).subscribe(player);
        DownloadModel download = (DownloadModel) getIntent().getSerializableExtra(EXTRA_DOWNLOAD);
        String mixedId = getIntent().getStringExtra(EXTRA_MIXED_ID);
        String token = getIntent().getStringExtra(EXTRA_TOKEN);
        room = download != null ? new PBRoomImpl(this, download, download.nextModel)
                : mixedId != null ? new PBRoomImpl(this, mixedId, token)
                : new PBRoomImpl(this, getIntent().getLongExtra(EXTRA_ROOM_ID, 0), getIntent().getLongExtra(EXTRA_SESSION_ID, 0), token);
        room.bindPlayer(player);
        room.enterRoom(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.pb_outline_container, PPTTripleFragment.Companion.newInstance()).commit();
        }
    }

    @Override
    public void onLaunchSteps(int step, int totalStep) {
    }

    @Override
    public void onLaunchError(LPError error) {
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onLaunchSuccess(PBRoom room) {
        player.play();
    }

    @Override
    protected void onDestroy() {
        room.quitRoom();
        super.onDestroy();
    }
}
