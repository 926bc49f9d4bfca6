package com.baijiayun.liveuibase.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRooms.await;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.devicetesting.DeviceTestingActivity;
import com.baijiayun.liveuibase.graphiclive.GraphicLiveFragment;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;
import com.baijiayun.liveuibase.widgets.PictureWatcherFragment;
import com.baijiayun.liveuibase.widgets.SettingSwitch;
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingMicFragment;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import standin.LiveStandInServer;
import standin.StandInRooms;

/**
 * The in-class settings, the device test and the text-and-image live feed, on rooms of the
 * stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class InClassToolsTest {

    /** The room's screen as far as its pages need it: an activity whose RouterViewModel holds the room. */
    private static FragmentActivity host(LiveRoom room, Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ViewModelProvider(activity).get(RouterViewModel.class).liveRoom = room;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void theMicSwitchDetachesTheRecordersAudio() throws Exception {
        LiveStandInServer server = StandInRooms.server();
        server.addEnterCode("toolsMic", 6161, 1);
        server.getClassData(6161).addProperty("webrtc_type", 3);
        LiveRoom room = StandInRooms.join("toolsMic", "Tess");
        room.requestClassStart();
        await(room::isClassStarted);
        room.getRecorder().attachAudio();
        room.getRecorder().publish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(room.getRecorder()::isAudioAttached);

        SettingMicFragment page = new SettingMicFragment();
        host(room, page);
        SettingSwitch mic = page.requireView().findViewById(R.id.bjy_base_setting_mic_open_switch);
        assertTrue(mic.isEnabled());
        mic.getChildAt(1).performClick();
        await(() -> !room.getRecorder().isAudioAttached());
        room.quitRoom();
    }

    @Test
    public void theLiveFeedShowsTheNewestPageLoadsTheOlderOneAndOpensAPicture() throws Exception {
        LiveStandInServer server = StandInRooms.server();
        server.addEnterCode("toolsFeed", 6262, 0);
        server.getClassData(6262).add("graphic_live_config", JsonParser.parseString("{\"status\":1,\"host_nickname\":\"Host\"}"));
        for (int i = 1; i <= 12; i++) {
            server.addGraphicPost(6262, "g" + i, "<b>post " + i + "</b>", String.format("2026-01-01 10:%02d:00", i), server.getBaseUrl() + "p" + i + ".png");
        }
        LiveRoom room = StandInRooms.join("toolsFeed", "Fay");

        GraphicLiveFragment feed = new GraphicLiveFragment();
        host(room, feed);
        RecyclerView list = feed.requireView().findViewById(R.id.graphic_content_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        TextView newest = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_publish_content);
        assertEquals("post 12", newest.getText().toString());

        SmartRefreshLayout refresh = feed.requireView().findViewById(R.id.smart_refresh_layout);
        assertTrue(refresh.autoLoadMore());
        await(() -> list.getAdapter().getItemCount() == 12);

        FlexboxLayout images = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.flexbox_layout);
        images.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feed.getChildFragmentManager().getFragments().get(0) instanceof PictureWatcherFragment);
        room.quitRoom();
    }

    @Test
    public void theDeviceTestRunsItsStepsAndSavesTheResult() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInRooms.server().startSpeedTest()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        try {
            ActivityController<DeviceTestingActivity> controller = Robolectric.buildActivity(DeviceTestingActivity.class).setup();
            DeviceTestingActivity activity = controller.get();
            Button start = activity.findViewById(R.id.bjy_base_fragment_device_testing_positive_btn);
            running(start::isEnabled);
            start.performClick();
            Button netNext = running(() -> activity.findViewById(R.id.bjy_base_fragment_device_testing_net_next_step_btn));
            running(() -> netNext.getVisibility() == View.VISIBLE);
            assertTrue(netNext.isEnabled());
            TextView upload = activity.findViewById(R.id.bjy_base_fragment_device_testing_upload_tv);
            assertTrue(upload.getText().toString(), upload.getText().toString().endsWith(" Mbps"));
            netNext.performClick();
            for (int step : new int[]{R.id.bjy_base_fragment_device_testing_camera_positive_btn,
                    R.id.bjy_base_fragment_device_testing_speaker_positive_btn, R.id.bjy_base_fragment_device_testing_mic_positive_btn}) {
                // each step's buttons show after its own delay, as the user sees them
                View button = running(() -> activity.<View>findViewById(step));
                running(() -> button.getVisibility() == View.VISIBLE);
                button.performClick();
            }
            running(() -> activity.<View>findViewById(R.id.bjy_base_fragment_device_testing_result_positive_btn)).performClick();

            assertTrue(activity.isFinishing());
            // the mic test's recording stops with the screen
            controller.pause().stop().destroy();
            MMKV saved = MMKV.mmkvWithID("device_testing");
            assertEquals("127.0.0.1", saved.decodeString("ip", null));
            assertTrue(saved.decodeBool("camera_status", false) && saved.decodeBool("mic_status", false));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Runs the main looper, its clock going with the real one, until the value is there (non-null, or true). */
    private static <T> T running(Supplier<T> value) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!ready(value.get()) && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", ready(value.get()));
        return value.get();
    }

    private static boolean ready(Object value) {
        return value != null && !Boolean.FALSE.equals(value);
    }
}
