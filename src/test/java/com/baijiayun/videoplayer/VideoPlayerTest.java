package com.baijiayun.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadManager;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.download.constant.TaskStatus;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.player.PlayerStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.LiveStandInServer;
import standin.StandInRooms;

/**
 * The video player, its reports and downloads against the stand-in server. The platform's media
 * player is Robolectric's, which plays any source as a two-minute video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Created by the first setUp and then shared by every test in the class.
     */
    private static LiveStandInServer standIn;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // MediaInfo takes the duration in milliseconds and a preparation delay, so every source
        // plays as 120 s with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(120_000, 0));
        // A connected Wi-Fi network is set as the active one for each test.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        if (standIn == null) {
            standIn = StandInRooms.server();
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
        // idleFor moves the looper's clock forward and runs everything due in that span, so play
        // time moves by that many seconds without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The watched segments reported for the video, as "event begin-end". */
    static List<String> segments(long videoId) {
        synchronized (standIn.playReports) {
            return standIn.playReports.stream().filter(report -> String.valueOf(videoId).equals(report.get("video_id")))
                    .map(report -> report.get("event") + " " + report.get("play_begin_time") + "-" + report.get("play_end_time")).collect(Collectors.toList());
        }
    }

    @Test
    public void playsAndSeeksAVideoFromTheStandIn() throws Exception {
        standIn.addVideo(9507, 120, new byte[1024]);
        IBJYVideoPlayer player = VideoPlayerFactory.createPlayer(app, null);
        List<Integer> times = new ArrayList<>();
        List<Integer> seeks = new ArrayList<>();
        player.addOnPlayingTimeChangeListener((current, duration) -> times.add(current));
        player.addOnSeekCompleteListener((from, to) -> seeks.add(to));
        player.setupOnlineVideoWithId(9507, "token");
        // Video info loads on another thread; play() is called only once it is in.
        await(() -> player.getVideoInfo() != null);

        player.play();
        playFor(5);
        assertEquals(PlayerStatus.STATE_STARTED, player.getPlayerStatus());
        assertEquals(120, player.getDuration());
        // After 5 s of play from 0, the reported times include 4.
        assertTrue(String.valueOf(times), times.contains(4));
        player.seek(60);
        playFor(1);
        assertTrue(String.valueOf(seeks), seeks.contains(60));
        // The seek lands at 60 s and one more second of play gives 61.
        assertEquals(61, player.getCurrentPosition());
        player.release();
    }

    @Test
    public void aPartOfAMixedClassPlaysOnlyOncePlayIsCalled() throws Exception {
        standIn.addVideo(3700, 120, new byte[1024]);
        List<VideoItem> items = new ArrayList<>();
        new PlayerDataLoader().getVideoInfo(3700, "token", null).subscribe(items::add);
        await(() -> !items.isEmpty());
        VideoItem part = items.get(0);
        // The part spans 100 s to 220 s of a 300 s mixed timeline, and that 120 s span equals the
        // video's own duration.
        part.mixedStartTime = 100;
        part.mixedEndTime = 220;
        part.mixedDuration = 300;
        IBJYVideoPlayer player = VideoPlayerFactory.createPlayer(app, null);
        player.setupOnlineVideoWithVideoItem(part);
        playFor(1);
        // Setting up the part does not start playback: after a second it is still not playing, and
        // only play() starts it.
        assertFalse(player.isPlaying());
        player.play();
        playFor(1);
        assertTrue(player.isPlaying());
        player.release();
    }

    @Test
    public void theStatisticsReporterPostsTheWatchedSegmentsAroundEachSeek() throws Exception {
        standIn.addVideo(9509, 120, new byte[1024]);
        IBJYVideoPlayer player = VideoPlayerFactory.createPlayer(app, null);
        player.setupOnlineVideoWithId(9509, "token");
        await(() -> player.getVideoInfo() != null);
        player.play();
        playFor(5);
        // The watched spans are 0–5 s, then 100–103 s after the first seek, then 30–34 s ending at
        // pause; this gives the three expected reports in milliseconds.
        player.seek(100);
        playFor(3);
        player.seek(30);
        playFor(4);
        player.pause();
        await(() -> segments(9509).size() == 3);
        // the reports are posted at once, so they may arrive in any order
        assertEquals(Set.of("ext_normal 0-5000", "ext_normal 100000-103000", "ext_normal 30000-34000"), Set.copyOf(segments(9509)));
        player.release();
    }

    @Test
    public void aStoppedDownloadResumesWhereItStoppedAndPlaysOffline() throws Exception {
        // The 512 KiB of seeded random bytes are the same on every run, so the byte comparison
        // after resuming catches data written at the wrong offset.
        byte[] bytes = new byte[512 * 1024];
        new Random(8).nextBytes(bytes);
        standIn.addVideo(9508, 60, bytes);
        List<VideoItem> items = new ArrayList<>();
        new PlayerDataLoader().getVideoInfo(9508, "token", null).subscribe(items::add);
        await(() -> !items.isEmpty());
        File folder = new File(app.getFilesDir(), "downloads");
        DownloadManager manager = new DownloadManager(folder);
        DownloadModel model = manager.newVideoDownloadTask(items.get(0), VideoDefinition.HD);

        manager.startTask(model);
        // Pausing after more than 64 KiB, but before the end, makes the resume start in the middle
        // of the file.
        await(() -> model.downloadLength > 64 * 1024);
        manager.pauseTask(model);
        await(() -> model.status == TaskStatus.Pause);
        long stoppedAt = model.downloadLength;
        File file = new File(model.targetFolder, model.targetName);
        assertTrue(stoppedAt < bytes.length);
        // The file on disk holds exactly the bytes the model counted.
        assertEquals(stoppedAt, file.length());

        manager.startTask(model);
        await(() -> model.status == TaskStatus.Finish);
        assertEquals("bytes=" + stoppedAt + "-", standIn.getLastRange("/video/9508.mp4"));
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));

        // A fresh manager on the same folder lists the finished task, and offline play uses that
        // restored model.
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
}
