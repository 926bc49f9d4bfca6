package com.baijiayun.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadManager;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.download.constant.TaskStatus;
import com.baijiayun.playback.bean.models.LPMessageModel;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.videoplayer.ui.PBRoomActivity;
import com.baijiayun.videoplayer.ui.R;
import com.baijiayun.videoplayer.ui.viewmodel.VideoPlayTripleViewModel;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.LiveStandInServer;
import standin.StandInRooms;

/**
 * Recorded classes played on the playback screen from the stand-in's playback API and file CDN, and
 * from a download.
 */
@RunWith(RobolectricTestRunner.class)
public class PBRoomTest {
    /**
     * Shared by all tests; once it is non-null, setUp knows the replies are already registered and
     * only refreshes the media.
     */
    private static LiveStandInServer standIn;
    /**
     * Every video address created by addRoom, kept so each test can register them with the media
     * shadow again.
     */
    private static final List<String> videos = new ArrayList<>();
    /**
     * Every test assigns this, either through open or directly, so closeScreen always has a
     * controller to tear down.
     */
    private ActivityController<PBRoomActivity> controller;

    /** The chat and the document pages that reach a room's view models. */
    static class Replay {
        final List<String> chat = new ArrayList<>();
        final List<LPAnimChangeModel> pages = new ArrayList<>();

        Replay(PBRoom room) {
            // the notify stream hands over the whole pool of messages shown
            room.getChatVM().getObservableOfNotifyDataChange().subscribe(messages -> {
                // Each emission is the whole pool of shown messages, so the list is cleared and
                // refilled; chat then mirrors the screen instead of piling up repeats.
                chat.clear();
                for (IMessageModel message : messages) {
                    // Every message is cast to LPMessageModel to read its text.
                    chat.add(((LPMessageModel) message).content);
                }
            });
            // Collects every page event in arrival order; page() reads only the newest.
            room.getDocListVM().getObservableOfDocPageIndex().subscribe(pages::add);
        }

        int page() {
            // The newest page number, or -1 before any page event has arrived.
            return pages.isEmpty() ? -1 : pages.get(pages.size() - 1).page;
        }
    }

    /**
     * A class of 60 s: document d1 on page 1, at 20 s on page 2; the chat "<name> early" at 5 s and
     * "<name> late" at 40 s.
     */
    private static String signals(String name) {
        // Events carry offset_timestamp in seconds. A seek to 30 s therefore has page 2 (set at 20
        // s) and only the early message (5 s), while a seek past 40 s adds the late one.
        return "[{\"message_type\":\"doc_add\",\"offset_timestamp\":0,\"doc\":{\"id\":\"d1\",\"name\":\"lesson\","
                + "\"page_info\":{\"total_pages\":3,\"is_doc\":true,\"width\":800,\"height\":600,\"url\":\"x\",\"url_prefix\":\"x\"}}},"
                + "{\"message_type\":\"page_change\",\"offset_timestamp\":1,\"doc_id\":\"d1\",\"page\":1,\"page_id\":0},"
                + message(name + " early", 5)
                + ",{\"message_type\":\"page_change\",\"offset_timestamp\":20,\"doc_id\":\"d1\",\"page\":2,\"page_id\":0},"
                + message(name + " late", 40) + "]";
    }

    private static String message(String content, int time) {
        // The message id is the time as text, so the early and late messages get distinct ids; the
        // sender is the same in each.
        return "{\"message_type\":\"message_receive\",\"offset_timestamp\":" + time + ",\"id\":\"" + time
                + "\",\"content\":\"" + content + "\",\"from\":{\"id\":\"7\",\"name\":\"Tom\",\"type\":1}}";
    }

    /** The device's media player (Robolectric's) plays the address as a video of 60 s. */
    private static String playable(String address) {
        // MediaInfo takes the duration in milliseconds and a preparation delay, so the address
        // plays as 60 s with no delay, matching the duration of 60 in the room info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        return address;
    }

    /** The signal package of a class, as a download gets it: all.json in a gzipped tar. */
    private static byte[] signalPackage(String classId, String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the tar stream in try-with-resources writes the tar and gzip trailers, which
        // must happen before toByteArray or the package bytes would be incomplete.
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(bytes))) {
            byte[] all = signals(name).getBytes(StandardCharsets.UTF_8);
            TarArchiveEntry entry = new TarArchiveEntry(classId + "/all.json");
            // The tar header stores the size ahead of the data, so it is set before
            // putArchiveEntry and must equal the bytes written before closeArchiveEntry.
            entry.setSize(all.length);
            tar.putArchiveEntry(entry);
            tar.write(all);
            tar.closeArchiveEntry();
        }
        return bytes.toByteArray();
    }

    /** Registers the room info of classId with its outline's rows, its signal files and its video on the stand-in. */
    private static void addRoom(String classId, String name, String outline) throws IOException {
        addRoom(classId, name, outline, signals(name));
    }

    private static JsonObject addRoom(String classId, String name, String outline, String signals) throws IOException {
        String base = "/pb/" + classId;
        String all = standIn.addPlaybackFile(base + "/all.json", signals.getBytes(StandardCharsets.UTF_8));
        String signalPackage = standIn.addPlaybackFile(base + "/signal.tar.gz", signalPackage(classId, name));
        // The video is 16 zero bytes, matching size 16 in play_info; playback itself comes from
        // the media shadow, which plays the address as 60 s of video.
        String video = standIn.addPlaybackFile(base + "/video.mp4", new byte[16]);
        videos.add(video);
        // The room info offers one definition, low, with a single CDN entry. It also gives the
        // signal and package addresses, puts the outline rows under tripartite_screen, and sets
        // the watermark and a marquee whose value is the class name with interval 30; the online
        // test checks these last values.
        JsonObject info = JsonParser.parseString("{\"video_id\":" + classId + ",\"duration\":60,"
                + "\"video_info\":{\"title\":\"class\",\"partner_id\":1,\"video_id\":" + classId + "},"
                + "\"definition\":[{\"type\":\"low\",\"name\":\"low\"}],"
                + "\"play_info\":{\"low\":{\"definition\":\"low\",\"size\":16,\"cdn_list\":[{\"cdn\":\"standin\",\"url\":\"" + video + "\"}]}},"
                + "\"signal\":{\"all\":{\"url\":\"" + all + "\"}},\"package_signal\":{\"package_url\":\"" + signalPackage + "\"},"
                + "\"tripartite_screen\":{\"txt\":{\"content\":[" + outline + "]},"
                + "\"ppt\":{\"fid\":\"f\",\"sn\":\"s\",\"url\":{\"base_url\":\"" + standIn.getBaseUrl() + "pb\"}}},"
                + "\"watermark\":{\"url\":\"" + standIn.getBaseUrl() + "mark.png\",\"pos\":\"1\"},\"horse_lamp\":{\"value\":\"" + name + "\",\"interval\":30},"
                + "\"partner_config\":{\"report_sdk_url\":\"" + standIn.getBaseUrl() + "report\"}}").getAsJsonObject();
        // Replies are matched on the class_id parameter, and each room's outline reply is empty.
        standIn.addPlaybackReply("/appapi/playback/getRoomInfo", "class_id", classId, info);
        standIn.addPlaybackReply("/appapi/playback/getRoomOutline", "room_id", classId, JsonParser.parseString("{\"room_outline\":[]}"));
        // The info object is returned so a test can edit it after registration and before opening
        // the screen, as chatInPartsReplaysEachPart does with its signal entry.
        return info;
    }

    @Before
    public void setUp() throws Exception {
        if (standIn != null) {
            // Robolectric forgets the media of the previous test
            videos.forEach(PBRoomTest::playable);
            return;
        }
        standIn = StandInRooms.server();
        String[] host = standIn.getPlayerHostParts();
        BJYPlayerSDK.customAPIPrefix = host[0];
        BJYPlayerSDK.customEnvironmentSuffix = host[1];
        standIn.addPlaybackReply("/appapi/playback/getExpression", null, null, JsonParser.parseString("{\"expression\":[]}"));
        // The rows are out of time order, but the screen lists them by time. For 9501, row 0 is
        // Intro at 0 s, row 1 is Part two at 45 s and row 2 is End at 50 s; 9502 has only the
        // first two rows.
        String outline = "{\"time\":45,\"page\":2,\"outline\":\"Part two\"},{\"time\":0,\"page\":1,\"outline\":\"Intro\"}";
        addRoom("9501", "one", outline + ",{\"time\":50,\"page\":3,\"outline\":\"End\"}");
        addRoom("9502", "two", outline);
        // Both parts of the mixed class last 60 s, so part 2 covers 60 to 120 s on the mixed
        // timeline.
        standIn.addPlaybackReply("/appapi/playback/getMixedInfo", "id", "9555", JsonParser.parseString("{\"id\":\"9555\",\"title\":\"both\","
                + "\"sub_info\":[{\"room_id\":\"9501\",\"session_id\":\"0\",\"token\":\"t1\"},{\"room_id\":\"9502\",\"session_id\":\"0\",\"token\":\"t2\"}]}"));
        videos.forEach(PBRoomTest::playable);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    /** Opens the playback screen with the intent's extras and waits until it plays. */
    private PBRoomActivity open(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(PBRoomActivity.class, intent).setup();
        PBRoomActivity screen = controller.get();
        // The wait also ends if the screen finishes, so a failed load fails fast with the latest
        // toast as the assertion's message.
        await(() -> screen.player.isPlaying() || screen.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast(), screen.player.isPlaying());
        return screen;
    }

    @Test
    public void onlinePlaybackReplaysChatAndPagesAndItsOutlineSeeks() throws Exception {
        PBRoomActivity screen = open(new Intent().putExtra(PBRoomActivity.EXTRA_ROOM_ID, 9501L).putExtra(PBRoomActivity.EXTRA_TOKEN, "t1"));
        Replay replay = new Replay(screen.room);

        // At 30 s the early message (5 s) is in but the late one (40 s) is not, and the page
        // change at 20 s has moved to page 2; hence exactly one chat message.
        screen.player.seek(30);
        await(() -> replay.chat.contains("one early") && replay.page() == 2);
        assertEquals(1, replay.chat.size());
        RecyclerView outline = screen.findViewById(R.id.recycler_view);
        // The row's holder exists only once the list has laid it out, so clicking earlier would
        // hit null.
        await(() -> outline.findViewHolderForAdapterPosition(1) != null);
        // Row 1 is the 45 s row, so the tap seeks past 40 s and the late message appears.
        outline.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> replay.chat.contains("one late"));
        BJYPlayerView playerView = screen.findViewById(R.id.pb_player_view);
        // The watermark, marquee text and marquee interval all come from the room info registered
        // in addRoom.
        assertEquals(View.VISIBLE, playerView.watermarkView.getVisibility());
        assertEquals("one", screen.player.getHorseLamp().value);
        assertEquals(30, screen.player.getVideoMarqueeInterval());
    }

    @Test
    public void aClassDownloadedWithItsSignalPackageReplaysOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "downloads");
        DownloadManager manager = new DownloadManager(folder);
        List<DownloadModel> models = new ArrayList<>();
        // The playback task for class 9501, session 0, emits models. The first one is the video,
        // and its nextModel is the signal package, so both must finish before offline play.
        manager.newPlaybackDownloadTask(9501, 0, "t1", VideoDefinition.SD).subscribe(models::add);
        await(() -> !models.isEmpty());
        DownloadModel video = models.get(0);
        manager.startTask(video);
        await(() -> video.status == TaskStatus.Finish && video.nextModel.status == TaskStatus.Finish);

        // A second manager on the same folder is asked for its tasks, so playback uses the model
        // as that manager restores it, not the one held in memory.
        DownloadModel saved = new DownloadManager(folder).getAllTasks().get(0);
        // The downloaded file's path is a new data source, so it is registered with the media
        // shadow before the screen opens.
        playable(new File(saved.targetFolder, saved.targetName).getAbsolutePath());
        PBRoomActivity screen = open(new Intent().putExtra(PBRoomActivity.EXTRA_DOWNLOAD, saved));
        Replay replay = new Replay(screen.room);

        // At 45 s the late message (40 s) and page 2 (from 20 s) must both come from the
        // downloaded signal package.
        screen.player.seek(45);
        await(() -> replay.chat.contains("one late") && replay.page() == 2);
        assertTrue(screen.player.isPlayLocalVideo());
    }

    @Test
    public void mixedPlaybackSwitchesRecordingOnASeekPastTheFirst() throws Exception {
        PBRoomActivity screen = open(new Intent().putExtra(PBRoomActivity.EXTRA_MIXED_ID, "9555").putExtra(PBRoomActivity.EXTRA_TOKEN, "mix"));
        Replay replay = new Replay(screen.room);

        RecyclerView outline = screen.findViewById(R.id.recycler_view);
        // Row 2 is End at 50 s in part 1; checking it here sets up the later check that it is
        // cleared on the return to part 1.
        await(() -> outline.findViewHolderForAdapterPosition(2) != null);
        outline.findViewHolderForAdapterPosition(2).itemView.performClick();

        // from part 1's third row into part 2 (60 s to 120 s): its two rows, the first checked
        screen.player.seek(70);
        await(() -> replay.chat.contains("two early"));
        // At 70 s the room becomes 9502, 10 s into part 2. There row 0 (0 s) is the current one
        // and row 1 (45 s) is not yet reached.
        assertEquals(9502L, screen.room.getRoomId());
        await(() -> outline.getAdapter().getItemCount() == 2 && outline.findViewHolderForAdapterPosition(1) != null);
        assertTrue(outline.findViewHolderForAdapterPosition(0).itemView.isSelected());
        assertFalse(outline.findViewHolderForAdapterPosition(1).itemView.isSelected());
        // a tap on each row of part 2 seeks to that row's time in part 2
        for (int row : new int[] {1, 0}) {
            outline.findViewHolderForAdapterPosition(row).itemView.performClick();
            // Row times are offset by part 2's start at 60 s: row 1 at 45 s is 105 s on the mixed
            // timeline, and row 0 is 60 s.
            int time = row == 1 ? 60 + 45 : 60;
            await(() -> screen.player.getCurrentPosition() == time);
            assertEquals(9502L, screen.room.getRoomId());
            assertTrue(outline.findViewHolderForAdapterPosition(row).itemView.isSelected());
        }
        // the pane gets the time within part 2, once a tick
        List<Integer> times = new ArrayList<>();
        // ViewModelProvider on the screen returns the screen's own instance, so this observer sees
        // the times the screen publishes.
        new ViewModelProvider(screen).get(VideoPlayTripleViewModel.class).getPlayingTimeLiveData().observeForever(times::add);
        // idleFor moves the looper's clock three seconds ahead and runs the ticks due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Four values, each between 0 and 3, show the time within part 2 after the tap on row 0,
        // not 60 to 63 on the mixed timeline.
        assertTrue(times.toString(), times.size() == 4 && times.stream().allMatch(time -> time >= 0 && time <= 3));

        // back in part 1, whose third row was checked: only the row of the time, then a seek back checks the first
        screen.player.seek(47);
        await(() -> screen.room.getRoomId() == 9501L && outline.getAdapter().getItemCount() == 3
                && outline.findViewHolderForAdapterPosition(1) != null && outline.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertFalse(outline.findViewHolderForAdapterPosition(2).itemView.isSelected());
        screen.player.seek(7);
        await(() -> outline.findViewHolderForAdapterPosition(0).itemView.isSelected());
        assertFalse(outline.findViewHolderForAdapterPosition(1).itemView.isSelected());
    }

    @Test
    public void pagesTurnPastADocumentWithoutPagesAndAPageAddedBeyondTheLast() throws Exception {
        // replaceFirst swaps the array's opening bracket, putting two events at 0 s ahead of the
        // normal ones. The first adds document d0, which has no page_info; the second adds page 9
        // to a document with id "0". The outline is empty.
        addRoom("3550", "three", "", signals("three").replaceFirst("\\[", "[{\"message_type\":\"doc_add\",\"offset_timestamp\":0,"
                + "\"doc\":{\"id\":\"d0\",\"name\":\"blank\"}},{\"message_type\":\"page_add\",\"offset_timestamp\":0,\"doc_id\":\"0\",\"page_id\":9},"));
        // Class 3550 adds a new video address, which must be registered with the media shadow
        // before the screen opens.
        videos.forEach(PBRoomTest::playable);
        PBRoomActivity screen = open(new Intent().putExtra(PBRoomActivity.EXTRA_ROOM_ID, 3550L).putExtra(PBRoomActivity.EXTRA_TOKEN, "t3"));
        Replay replay = new Replay(screen.room);

        screen.player.seek(30);
        // Despite the extra events, the page change at 20 s still brings the pages to 2 by 30 s.
        await(() -> replay.page() == 2);
        // After these events the room's document list holds three entries.
        assertEquals(3, screen.room.getDocListVM().getDocList().size());
    }

    @Test
    public void chatInPartsReplaysEachPart() throws Exception {
        // the commands beside the chat, which comes in two parts: the second is fetched after the first
        JsonObject signal = addRoom("3552", "four", "", "[]").getAsJsonObject("signal");
        signal.add("command", signal.get("all"));
        com.google.gson.JsonArray chat = new com.google.gson.JsonArray();
        for (String part : new String[]{message("four early", 5), message("four late", 40)}) {
            JsonObject url = new JsonObject();
            // chat.size() is read before the add, so the files are 0.json and 1.json, each a
            // one-message array.
            url.addProperty("url", standIn.addPlaybackFile("/pb/3552/" + chat.size() + ".json", ("[" + part + "]").getBytes(StandardCharsets.UTF_8)));
            chat.add(url);
        }
        signal.add("chat", chat);
        videos.forEach(PBRoomTest::playable);
        PBRoomActivity screen = open(new Intent().putExtra(PBRoomActivity.EXTRA_ROOM_ID, 3552L).putExtra(PBRoomActivity.EXTRA_TOKEN, "t4"));
        Replay replay = new Replay(screen.room);

        // a seek once the second part is in shows its chat
        await(() -> {
            screen.player.seek(45);
            shadowOf(Looper.getMainLooper()).idle();
            return replay.chat.contains("four late");
        });
    }

    @Test
    public void aMixedClassWithoutRecordingsClosesTheScreen() throws Exception {
        // A mixed class with an empty sub_info list has no recording to play.
        standIn.addPlaybackReply("/appapi/playback/getMixedInfo", "id", "3551", JsonParser.parseString("{\"id\":\"3551\",\"title\":\"none\",\"sub_info\":[]}"));
        controller = Robolectric.buildActivity(PBRoomActivity.class, new Intent().putExtra(PBRoomActivity.EXTRA_MIXED_ID, "3551").putExtra(PBRoomActivity.EXTRA_TOKEN, "mix")).setup();
        await(controller.get()::isFinishing);
    }

    @Test
    public void aMixedClassWithoutATokenClosesTheScreen() throws Exception {
        // Mixed class 9555 exists, but the token is empty.
        controller = Robolectric.buildActivity(PBRoomActivity.class, new Intent().putExtra(PBRoomActivity.EXTRA_MIXED_ID, "9555").putExtra(PBRoomActivity.EXTRA_TOKEN, "")).setup();
        PBRoomActivity screen = controller.get();
        await(screen::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("token missing"));
    }

    @Test
    public void aClassThatDoesNotExistClosesTheScreen() throws Exception {
        controller = Robolectric.buildActivity(PBRoomActivity.class,
                new Intent().putExtra(PBRoomActivity.EXTRA_ROOM_ID, 9599L).putExtra(PBRoomActivity.EXTRA_TOKEN, "t")).setup();
        PBRoomActivity screen = controller.get();
        await(screen::isFinishing);
        // the server's code and reason, not the timeout a lost connection gives
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("（1）：no such class or video"));
    }
}
