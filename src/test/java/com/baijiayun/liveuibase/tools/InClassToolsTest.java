package com.baijiayun.liveuibase.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRooms.await;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;
import com.baijiayun.liveuibase.widgets.SettingSwitch;
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingMicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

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
}
