package com.baijiayun.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadManager;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.download.constant.TaskStatus;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.ui.R;
import com.baijiayun.videoplayer.ui.playback.ppt.PPTTripleFragment;
import com.baijiayun.videoplayer.ui.viewmodel.VideoPlayTripleViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.LiveStandInServer;

/**
 * The video player, its reports and downloads against the stand-in server. The platform's media
 * player is Robolectric's, which plays any source as a two-minute video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static LiveStandInServer standIn;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(120_000, 0));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        if (standIn == null) {
            standIn = new LiveStandInServer().start();
            System.setProperty("javax.net.ssl.trustStore", standIn.writeTrustStore());
            System.setProperty("javax.net.ssl.trustStorePassword", LiveStandInServer.TRUST_STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", LiveStandInServer.TRUST_STORE_TYPE);
        }
        BJYPlayerSDK.customEnvironmentSuffix = standIn.getPlayerHostSuffix();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void playFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playsAndSeeksAVideoFromTheStandIn() throws Exception {
        standIn.addVideo(7, 120, new byte[1024]);
        IBJYVideoPlayer player = VideoPlayerFactory.createPlayer(app, null);
        List<Integer> times = new ArrayList<>();
        List<Integer> seeks = new ArrayList<>();
        player.addOnPlayingTimeChangeListener((current, duration) -> times.add(current));
        player.addOnSeekCompleteListener((from, to) -> seeks.add(to));
        player.setupOnlineVideoWithId(7, "token");
        await(() -> player.getVideoInfo() != null);

        player.play();
        playFor(5);
        assertEquals(PlayerStatus.STATE_STARTED, player.getPlayerStatus());
        assertEquals(120, player.getDuration());
        assertTrue(String.valueOf(times), times.contains(4));
        player.seek(60);
        playFor(1);
        assertTrue(String.valueOf(seeks), seeks.contains(60));
        assertEquals(61, player.getCurrentPosition());
        player.release();
    }

    @Test
    public void theStatisticsReporterPostsTheWatchedSegment() throws Exception {
        standIn.addVideo(9, 120, new byte[1024]);
        IBJYVideoPlayer player = VideoPlayerFactory.createPlayer(app, null);
        player.setupOnlineVideoWithId(9, "token");
        await(() -> player.getVideoInfo() != null);
        player.play();
        playFor(5);
        player.pause();
        await(() -> !standIn.playReports.isEmpty());
        Map<String, String> report = standIn.playReports.get(0);
        assertEquals("9", report.get("video_id"));
        assertEquals("ext_normal", report.get("event"));
        assertEquals("0", report.get("play_begin_time"));
        assertEquals("5000", report.get("play_end_time"));
        player.release();
    }

    @Test
    public void aStoppedDownloadResumesWhereItStoppedAndPlaysOffline() throws Exception {
        byte[] bytes = new byte[512 * 1024];
        new Random(8).nextBytes(bytes);
        standIn.addVideo(8, 60, bytes);
        List<VideoItem> items = new ArrayList<>();
        new PlayerDataLoader().getVideoInfo(8, "token", null).subscribe(items::add);
        await(() -> !items.isEmpty());
        File folder = new File(app.getFilesDir(), "downloads");
        DownloadManager manager = new DownloadManager(folder);
        DownloadModel model = manager.newVideoDownloadTask(items.get(0), VideoDefinition.HD);

        manager.startTask(model);
        await(() -> model.downloadLength > 64 * 1024);
        manager.pauseTask(model);
        await(() -> model.status == TaskStatus.Pause);
        long stoppedAt = model.downloadLength;
        File file = new File(model.targetFolder, model.targetName);
        assertTrue(stoppedAt < bytes.length);
        assertEquals(stoppedAt, file.length());

        manager.startTask(model);
        await(() -> model.status == TaskStatus.Finish);
        assertEquals("bytes=" + stoppedAt + "-", standIn.getLastRange("/video/8.mp4"));
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));

        DownloadModel saved = new DownloadManager(folder).getAllTasks().get(0);
        IBJYVideoPlayer player = VideoPlayerFactory.createPlayer(app, null);
        player.setupLocalVideoWithDownloadModel(saved);
        player.play();
        playFor(2);
        assertTrue(player.isPlayLocalVideo());
        assertEquals(PlayerStatus.STATE_STARTED, player.getPlayerStatus());
        assertEquals(file.getAbsolutePath(), player.getMediaPlayerDebugInfo().playUrl);
        player.release();
    }

    @Test
    public void tappingAnOutlineRowSeeksThePlayer() throws Exception {
        String url = standIn.addVideo(11, 120, new byte[1024]);
        VideoItem item = PBJsonUtils.gson.fromJson("{\"video_id\":11,\"duration\":120,\"video_info\":{\"video_id\":11},"
                + "\"play_info\":{\"high\":{\"size\":1024,\"cdn_list\":[{\"cdn\":\"standin\",\"url\":\"" + url + "\"}]}},"
                + "\"tripartite_screen\":{\"txt\":{\"content\":[{\"time\":30,\"page\":2,\"outline\":\"Part two\"},"
                + "{\"time\":0,\"page\":1,\"outline\":\"Intro\"}]},\"ppt\":{\"fid\":\"f\",\"sn\":\"s\",\"url\":{\"base_url\":\"" + url + "\"}}}}", VideoItem.class);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IBJYVideoPlayer player = VideoPlayerFactory.createPlayer(activity, activity.getLifecycle());
        new ViewModelProvider(activity).get(VideoPlayTripleViewModel.class).subscribe(player);
        List<Integer> seeks = new ArrayList<>();
        player.addOnSeekCompleteListener((from, to) -> seeks.add(to));
        player.setupOnlineVideoWithVideoItem(item);
        player.play();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PPTTripleFragment.Companion.newInstance()).commitNow();
        playFor(1);

        RecyclerView outline = activity.findViewById(R.id.recycler_view);
        outline.findViewHolderForAdapterPosition(1).itemView.performClick();
        playFor(1);
        assertEquals(List.of(30), seeks);
    }
}
