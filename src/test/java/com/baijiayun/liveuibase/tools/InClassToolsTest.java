/*
 * Drives the live-room screen and the device-testing screen under Robolectric against rooms set up
 * on the server from StandInRooms, by clicking real views and waiting for the room or the UI to
 * reach an expected state. Each test registers enter codes, class data, posts or reports on the
 * server before opening the screen, because entering the room reads them. The controller field and
 * the others list hold what a test starts, so tearDown closes it after every test, whether it
 * passed or failed. Conditions driven by the room are waited on with StandInRooms.await. Delayed
 * UI steps use running, which advances the main looper's clock in step with real time.
 */
package com.baijiayun.liveuibase.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRooms.await;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.live.ui.LiveRoomSingleActivity;
import com.baijiayun.live.ui.LiveRoomTripleActivity;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.devicetesting.DeviceTestingActivity;
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel;
import com.baijiayun.liveuibase.graphiclive.GraphicLiveFragment;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;
import com.baijiayun.liveuibase.widgets.LiveCountdownView;
import com.baijiayun.liveuibase.widgets.PictureWatcherFragment;
import com.baijiayun.liveuibase.widgets.SettingSwitch;
import com.baijiayun.liveuibase.widgets.StudyReportDetailFragment;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import standin.LiveStandInServer;
import standin.StandInRooms;

/**
 * The live-room screen's in-class parts (settings, device test, text-and-image live feed, class
 * countdown, floating chat, study reports), reached from the screen on rooms of the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class InClassToolsTest {
    /**
     * Set by open and left null by the tests that build only DeviceTestingActivity, so tearDown
     * skips it then. JUnit makes a new instance per test, so it never carries over from an earlier
     * test.
     */
    private ActivityController<LiveRoomSingleActivity> controller;
    /**
     * Every room entered through join, so tearDown can quit the extra users after each test.
     */
    private final List<LiveRoom> others = new ArrayList<>();

    @After
    public void tearDown() {
        if (controller != null) {
            // Reverses the create, start and resume that setup ran, so the screen leaves its room
            // before the other users quit.
            controller.pause().stop().destroy();
        }
        // Runs after the screen is destroyed; on an empty list it does nothing.
        others.forEach(LiveRoom::quitRoom);
    }

    /** The live-room screen, started as the launcher on the room of the code, once it shows the room. */
    private LiveRoomSingleActivity open(String code, String name) throws Exception {
        // The returned server is not used here; the call is made before the screen is built and
        // enters the room.
        StandInRooms.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomSingleActivity.class)
                .putExtra(LiveRoomTripleActivity.EXTRA_ROOM_CODE, code)
                .putExtra(LiveRoomTripleActivity.EXTRA_USER_NAME, name);
        // setup takes the activity through create, start and resume, so its views exist before the
        // wait below.
        controller = Robolectric.buildActivity(LiveRoomSingleActivity.class, intent).setup();
        LiveRoomSingleActivity activity = controller.get();
        // The top menu title appears once the room is shown, so callers can look up the room's
        // views as soon as this returns.
        await(() -> activity.findViewById(R.id.live_top_menu_title) != null);
        return activity;
    }

    /**
     * Enters a second user with no screen of its own, recorded in others for tearDown.
     */
    private LiveRoom join(String code, String name) throws Exception {
        LiveRoom room = StandInRooms.join(code, name);
        others.add(room);
        return room;
    }

    /**
     * Providers with the same activity share its store, so this returns the RouterViewModel
     * instance the screen itself uses, and its liveRoom is the room the screen entered.
     */
    private static RouterViewModel router(LiveRoomSingleActivity activity) {
        return new ViewModelProvider(activity).get(RouterViewModel.class);
    }

    @Test
    public void theSettingsNavigateBetweenPagesAndTheMicPageTurnsTheMicOffAndOn() throws Exception {
        LiveStandInServer server = StandInRooms.server();
        server.addEnterCode("toolsMic", 8161, 1);
        server.getClassData(8161).addProperty("webrtc_type", 3);
        // Permissions are granted before the screen opens so that starting the class can attach
        // the audio the test later turns off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveRoomSingleActivity activity = open("toolsMic", "Tess");
        LiveRoom room = router(activity).liveRoom;
        await(() -> activity.findViewById(R.id.start_class_btn) != null);
        activity.findViewById(R.id.start_class_btn).performClick();
        // The mic step below needs a started class with audio attached, or there would be nothing
        // for the switch to detach.
        await(() -> room.isClassStarted() && room.getRecorder().isAudioAttached());

        activity.findViewById(R.id.live_top_menu_setting).performClick();
        // Lets the click's posted work run so the settings dialog exists before it is read as the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.bjy_base_setting_type_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.findViewById(R.id.bjy_base_setting_camera_quality_switch) != null);
        settings.findViewById(R.id.bjy_base_setting_type_mic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null here shows the mic page replaced the camera page's views inside the same dialog,
        // not just covered them.
        assertTrue(settings.findViewById(R.id.bjy_base_setting_camera_quality_switch) == null);
        SettingSwitch mic = settings.findViewById(R.id.bjy_base_setting_mic_open_switch);
        assertTrue(mic.isEnabled());
        // The same child, at index 1, is clicked twice: the first click detaches the audio and the
        // second attaches it again, each checked on the room's recorder.
        mic.getChildAt(1).performClick();
        await(() -> !room.getRecorder().isAudioAttached());
        mic.getChildAt(1).performClick();
        await(() -> room.getRecorder().isAudioAttached());
    }

    @Test
    public void theRoomControlPageForbidsTheRoomsChatAndAllowsItAgain() throws Exception {
        LiveStandInServer server = StandInRooms.server();
        server.addEnterCode("controlTeach", 3601, 1);
        server.addEnterCode("controlStudy", 3601, 0);
        LiveRoomSingleActivity activity = open("controlTeach", "Tess");
        LiveRoom student = join("controlStudy", "Sue");
        List<Integer> refused = new ArrayList<>();
        // Collects every error code the student's room reports, so the refused message can be seen
        // without a screen.
        student.setErrorListener(error -> refused.add(error.getCode()));

        activity.findViewById(R.id.live_top_menu_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.bjy_base_setting_type_room_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingSwitch forbidAll = settings.findViewById(R.id.bjy_base_setting_forbid_all_switch);
        // In this switch child 0 turns forbidding on, and child 1 below turns it off.
        forbidAll.getChildAt(0).performClick();
        // Waiting until the student's room sees the ban before sending makes the refusal below
        // certain, not a race.
        await(student::getForbidAllChatStatus);
        student.getChatVM().sendMessage("hi");
        // The refusal arrives through the error listener as code -19.
        await(() -> refused.contains(-19));
        forbidAll.getChildAt(1).performClick();
        await(() -> !student.getForbidAllChatStatus());
    }

    @Test
    public void aGraphicLiveRoomShowsItsFeedThatLoadsTheOlderPageAndOpensAPicture() throws Exception {
        LiveStandInServer server = StandInRooms.server();
        server.addEnterCode("toolsFeed", 8262, 0);
        server.getClassData(8262).add("graphic_live_config", JsonParser.parseString("{\"status\":1,\"host_nickname\":\"Host\"}"));
        // Twelve posts, each with one image on the server; the time rises with i, so post 12 is
        // the newest and comes first in the list.
        for (int i = 1; i <= 12; i++) {
            server.addGraphicPost(8262, "g" + i, "<b>post " + i + "</b>", String.format("2026-01-01 10:%02d:00", i), server.getBaseUrl() + "p" + i + ".png");
        }
        LiveRoomSingleActivity activity = open("toolsFeed", "Fay");
        assertTrue(router(activity).isLiveEE());
        GraphicLiveFragment feed = (GraphicLiveFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GraphicLiveFragment).findFirst().get();
        RecyclerView list = feed.requireView().findViewById(R.id.graphic_content_recycler);
        // With 12 posts the first load shows 2; with 11 posts in the next test it shows 1, and
        // loading more brings each count up to all posts.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Position 0 holds the newest post, and its bold markup is shown as plain text, so only
        // "post 12" remains.
        TextView newest = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_publish_content);
        assertEquals("post 12", newest.getText().toString());

        SmartRefreshLayout refresh = feed.requireView().findViewById(R.id.smart_refresh_layout);
        // autoLoadMore returns true when it starts loading the older page, which the wait then
        // sees as all 12 items.
        assertTrue(refresh.autoLoadMore());
        await(() -> list.getAdapter().getItemCount() == 12);

        // Position 0 is still the newest post after the older page is added at the end; the first
        // child of its flexbox is its image.
        FlexboxLayout images = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.flexbox_layout);
        images.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picture opens as a child fragment of the feed, not of the activity.
        assertTrue(feed.getChildFragmentManager().getFragments().get(0) instanceof PictureWatcherFragment);
    }

    @Test
    public void theFeedKeepsAPostsLineBreakWhenItLoadsTheOlderPage() throws Exception {
        LiveStandInServer server = StandInRooms.server();
        server.addEnterCode("toolsFeedLines", 3381, 0);
        server.getClassData(3381).add("graphic_live_config", JsonParser.parseString("{\"status\":1,\"host_nickname\":\"Host\"}"));
        for (int i = 1; i <= 11; i++) {
            // Each post holds a line break tag between "post" and its number, and no image.
            server.addGraphicPost(3381, "g" + i, "post<br>" + i, String.format("2026-01-01 10:%02d:00", i));
        }
        LiveRoomSingleActivity activity = open("toolsFeedLines", "Fay");
        GraphicLiveFragment feed = (GraphicLiveFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GraphicLiveFragment).findFirst().get();
        RecyclerView list = feed.requireView().findViewById(R.id.graphic_content_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(((SmartRefreshLayout) feed.requireView().findViewById(R.id.smart_refresh_layout)).autoLoadMore());
        await(() -> list.getAdapter().getItemCount() == 11);
        // Lets the list rebind its holders after the older page arrives, so position 0 is read as
        // drawn after the load.
        shadowOf(Looper.getMainLooper()).idle();
        TextView newest = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_publish_content);
        // The break tag must come through as a newline, so post 11 reads "post\n11".
        assertEquals("post\n11", newest.getText().toString());
    }

    @Test
    public void theCountdownShowsTheTimeToTheClassStartAndGoesAtTheStart() throws Exception {
        LiveStandInServer server = StandInRooms.server();
        server.addEnterCode("toolsLater", 9301, 0);
        server.addEnterCode("toolsLaterTeach", 9301, 1);
        // start_time is in seconds: now plus 3600, one hour ahead.
        server.getClassData(9301).addProperty("start_time", System.currentTimeMillis() / 1000 + 3600);
        LiveRoomSingleActivity activity = open("toolsLater", "Kim");
        ViewGroup toolbox = activity.findViewById(R.id.activity_live_toolbox);
        // The countdown is expected as the first child of the toolbox.
        LiveCountdownView countdown = (LiveCountdownView) toolbox.getChildAt(0);
        // The second child of the text container holds the remaining time.
        TextView time = (TextView) ((LinearLayout) countdown.findViewById(R.id.bjy_base_live_countdown_text_container)).getChildAt(1);
        shadowOf(Looper.getMainLooper()).idle();
        // An hour ahead shows 01 : 00 : 00 if no whole second passed, else 00 : 59 : ss, such as
        // 00 : 59 : 58 two seconds later; the text is also the failure message.
        assertTrue(time.getText().toString(), time.getText().toString().matches("00 : 59 : [0-5][0-9]|01 : 00 : 00"));

        // The second enter code of the room asks for the class to start; the countdown view is
        // removed from its parent at that start.
        join("toolsLaterTeach", "Tom").requestClassStart();
        await(() -> countdown.getParent() == null);
    }

    @Test
    public void bubblesShowAStudentsMessagesWhileTheChatIsClosedAndOpenIt() throws Exception {
        StandInRooms.server().addEnterCode("toolsBubble", 9302, 0);
        LiveRoomSingleActivity activity = open("toolsBubble", "Ann");
        // the chat has logged in once it has given its messages
        List<?> chat = StandInRooms.record(router(activity).liveRoom.getChatVM().getObservableOfNotifyDataChange().toObservable());
        await(() -> !chat.isEmpty());
        ViewGroup ppt = activity.findViewById(R.id.activity_live_room_pad_room_ppt_container);
        // The bubble list is the last child of the slide container.
        RecyclerView bubbles = (RecyclerView) ppt.getChildAt(ppt.getChildCount() - 1);

        join("toolsBubble", "Bob").getChatVM().sendMessage("hello");
        await(() -> bubbles.getAdapter().getItemCount() == 1);
        // The holder is built and bound by hand, so the check reads what the adapter binds for
        // item 0 whatever the list has laid out.
        RecyclerView.ViewHolder bubble = bubbles.getAdapter().createViewHolder(bubbles, bubbles.getAdapter().getItemViewType(0));
        bubbles.getAdapter().bindViewHolder(bubble, 0);
        assertEquals("hello", ((TextView) bubble.itemView.findViewById(R.id.floating_content_tv)).getText().toString());

        // Clicking a bubble shows the chat's container and hides the bubble list, which the two
        // asserts check.
        bubble.itemView.findViewById(R.id.floating_real_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_live_room_pad_room_interaction_container).getVisibility());
        assertEquals(View.GONE, bubbles.getVisibility());
    }

    @Test
    public void theStudyReportEntryListsTheRoomsReportsAndOpensOne() throws Exception {
        LiveStandInServer server = StandInRooms.server();
        server.addEnterCode("toolsReport", 9303, 0);
        server.addStudyReport(9303, "r1");
        server.addStudyReport(9303, "r2");
        LiveRoomSingleActivity activity = open("toolsReport", "Rita");

        activity.findViewById(R.id.live_top_menu_study_report).performClick();
        // The list dialog shows only after the reports are fetched, hence a wait and not an idle.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog reports = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, reports.getListView().getAdapter().getCount());
        // Index 1 is the second report, r2, which the loaded address below must name.
        shadowOf(reports).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment report = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StudyReportDetailFragment).findFirst().get();
        // The web view is the first child of the detail container.
        WebView page = (WebView) ((ViewGroup) report.requireView().findViewById(R.id.detail_web_view)).getChildAt(0);
        assertEquals(server.getBaseUrl() + "study_report/view?report_no=r2&is_webview=1&argType=1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theDeviceTestRunsItsStepsAndSavesTheResult() throws Exception {
        // Plain HTTP is sent through the port startSpeedTest returns; the finally block clears
        // both properties so later tests do not inherit the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInRooms.server().startSpeedTest()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        try {
            StandInRooms.server().addEnterCode("toolsDevice", 9304, 0);
            LiveRoomSingleActivity room = open("toolsDevice", "Dan");
            room.findViewById(R.id.live_top_menu_device_test).performClick();
            // The click only records the intent under Robolectric, so the testing screen is built
            // from that intent here.
            Intent started = shadowOf(room).getNextStartedActivity();
            ActivityController<DeviceTestingActivity> controller = Robolectric.buildActivity(DeviceTestingActivity.class, started).setup();
            // the give-up question the system restores with the screen closes; back asks it again
            controller.get().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            DeviceTestingActivity activity = controller.recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            // After recreate no give-up dialog is present, so the one shown before did not come
            // back.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("DeviceTestingDialogFragment"));
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            // The second back press shows the dialog under the same tag, read through its
            // fragment.
            Dialog giveUp = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeviceTestingDialogFragment")).requireDialog();
            assertEquals(activity.getString(R.string.bjy_base_device_testing_quit_give_up),
                    ((TextView) giveUp.findViewById(R.id.bjy_base_device_testing_dialog_title_tv)).getText().toString());
            // The positive button dismisses the dialog and the screen stays, since the following
            // steps run on it.
            giveUp.findViewById(R.id.bjy_base_device_testing_dialog_positive_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("DeviceTestingDialogFragment"));
            Button start = activity.findViewById(R.id.bjy_base_fragment_device_testing_positive_btn);
            // The start button is enabled only after a delay, so running advances the looper until
            // then.
            running(start::isEnabled);
            start.performClick();
            Button netNext = running(() -> activity.findViewById(R.id.bjy_base_fragment_device_testing_net_next_step_btn));
            running(() -> netNext.getVisibility() == View.VISIBLE);
            assertTrue(netNext.isEnabled());
            TextView upload = activity.findViewById(R.id.bjy_base_fragment_device_testing_upload_tv);
            // The net step has measured an upload speed through the proxy, shown as a value ending
            // in " Mbps".
            assertTrue(upload.getText().toString(), upload.getText().toString().endsWith(" Mbps"));
            netNext.performClick();
            // The camera, speaker and mic steps are answered in order, each with its positive
            // button.
            for (int step : new int[]{R.id.bjy_base_fragment_device_testing_camera_positive_btn,
                    R.id.bjy_base_fragment_device_testing_speaker_positive_btn, R.id.bjy_base_fragment_device_testing_mic_positive_btn}) {
                // each step's buttons show after its own delay, as the user sees them
                View button = running(() -> activity.<View>findViewById(step));
                running(() -> button.getVisibility() == View.VISIBLE);
                button.performClick();
            }
            // The last step's positive button finishes the screen, checked by isFinishing.
            running(() -> activity.<View>findViewById(R.id.bjy_base_fragment_device_testing_result_positive_btn)).performClick();

            assertTrue(activity.isFinishing());
            // the mic test's recording stops with the screen
            controller.pause().stop().destroy();
            MMKV saved = MMKV.mmkvWithID("device_testing");
            // The saved ip matches the proxy host set above, and both statuses are true because
            // the camera and mic steps were answered yes.
            assertEquals("127.0.0.1", saved.decodeString("ip", null));
            assertTrue(saved.decodeBool("camera_status", false) && saved.decodeBool("mic_status", false));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void theNetStepTestsTheSpeedWhenTheNetworkComesBack() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInRooms.server().startSpeedTest()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network is kept so it can be restored; null makes the device look offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            ActivityController<DeviceTestingActivity> controller = Robolectric.buildActivity(DeviceTestingActivity.class).setup();
            // The step is set on the view model directly, starting the test without the start
            // button.
            new ViewModelProvider(controller.get()).get(DeviceTestingViewModel.class).setTestStep(DeviceTestingViewModel.TestStep.Start);
            Button next = running(() -> controller.get().findViewById(R.id.bjy_base_fragment_device_testing_net_next_step_btn));
            // While offline the net step's next button stays disabled.
            assertFalse(next.isEnabled());

            shadowOf(connectivity).setActiveNetworkInfo(online);
            // Restoring the network alone notifies nobody; the broadcast lets the screen's
            // receivers see the change and test the speed.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            running(() -> next.getVisibility() == View.VISIBLE && next.isEnabled());
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void theMicStepShowsItsAnswersWhenAPromptPausedItAtTheStart() throws Exception {
        StandInRooms.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        ActivityController<DeviceTestingActivity> controller = Robolectric.buildActivity(DeviceTestingActivity.class).setup();
        DeviceTestingViewModel steps = new ViewModelProvider(controller.get()).get(DeviceTestingViewModel.class);
        // The Start step is run to idle before moving to the mic step, as the steps follow each
        // other on the screen.
        steps.setTestStep(DeviceTestingViewModel.TestStep.Start);
        shadowOf(Looper.getMainLooper()).idle();
        steps.setTestStep(DeviceTestingViewModel.TestStep.TestMic);
        View yes = running(() -> controller.get().<View>findViewById(R.id.bjy_base_fragment_device_testing_mic_positive_btn));
        // a prompt over the screen within the step's first two seconds
        controller.pause().resume();
        // After the pause and resume the answer buttons still show, and the step did not stay
        // paused.
        running(() -> yes.getVisibility() == View.VISIBLE);
        controller.pause().stop().destroy();
    }

    /** Runs the main looper, its clock going with the real one, until the value is there (non-null, or true). */
    private static <T> T running(Supplier<T> value) throws InterruptedException {
        // Gives up after 20 seconds of real time, then fails with "timed out".
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!ready(value.get()) && System.nanoTime() < end) {
            // idleFor moves the looper's clock 10 ms and runs what came due, and the sleep lets
            // real time pass by the same amount. Delays timed by either clock therefore elapse
            // together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", ready(value.get()));
        // The supplier is called again, so the value returned is a fresh read, not the one checked
        // above.
        return value.get();
    }

    private static boolean ready(Object value) {
        // Any non-null value other than Boolean.FALSE counts, so a found view or Boolean.TRUE ends
        // the wait, while null or false keep it going.
        return value != null && !Boolean.FALSE.equals(value);
    }
}
