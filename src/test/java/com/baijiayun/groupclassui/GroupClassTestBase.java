/*
 * Base for Robolectric tests of the group-class screen. Before each test it gets a fresh server
 * from StandInRooms and grants camera, microphone and Bluetooth permissions. open starts the
 * launcher activity with a room code and user name, follows the activity the launcher starts, and
 * waits until that screen has a chat window; enter joins the same room as an extra client through
 * LiveSDK. Every screen and room the helpers create is recorded, so the after-test teardown
 * destroys the screens and quits the rooms.
 */
package com.baijiayun.groupclassui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.baijiayun.live.ui.LiveRoomSingleActivity;
import com.baijiayun.live.ui.LiveRoomTripleActivity;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPUserModel;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.LiveStandInServer;
import standin.StandInRooms;

/**
 * Group-class rooms of the stand-in servers, opened from the launcher, which hands them to the
 * group-class screen; other clients enter through LiveSDK.
 */
public abstract class GroupClassTestBase {
    /**
     * Static so that subclasses' test methods can reach the current server; it is replaced before
     * each test.
     */
    protected static LiveStandInServer standIn;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<LiveRoom> others = new ArrayList<>();

    @Before
    public void startStandIn() throws Exception {
        standIn = StandInRooms.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        for (LiveRoom room : others) {
            room.quitRoom();
        }
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        StandInRooms.await(condition);
    }

    /** Opens the launcher on the room of the code as the user; returns the group-class screen it hands the room to, once it shows the room. */
    protected GroupClassActivity open(String code, String name) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomSingleActivity.class)
                .putExtra(LiveRoomTripleActivity.EXTRA_ROOM_CODE, code)
                .putExtra(LiveRoomTripleActivity.EXTRA_USER_NAME, name);
        ActivityController<LiveRoomSingleActivity> launcher = Robolectric.buildActivity(LiveRoomSingleActivity.class, intent).setup();
        screens.add(launcher);
        // Waits for either outcome: a started activity means the room was accepted, and a toast
        // means entry failed. The next line turns a toast into a failure that shows its text.
        await(() -> shadowOf(launcher.get()).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(GroupClassActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<GroupClassActivity> screen = Robolectric.buildActivity(GroupClassActivity.class, next).setup();
        screens.add(screen);
        // A non-null chat window is taken as the sign that the room is shown.
        await(() -> screen.get().getChatWindow() != null);
        return screen.get();
    }

    /** The screen recreated as the system does on rotation, once it shows the room again. */
    protected GroupClassActivity recreate(GroupClassActivity screen) throws InterruptedException {
        // Finds the controller that owns the given activity; get() throws if the screen was not
        // made by open.
        ActivityController<?> controller = screens.stream().filter(c -> c.get() == screen).findFirst().get();
        GroupClassActivity again = (GroupClassActivity) controller.recreate().get();
        await(() -> again.getChatWindow() != null);
        return again;
    }

    /** Another client of the room, entered through LiveSDK. */
    protected LiveRoom enter(String code, String name) throws InterruptedException {
        LPUserModel user = new LPUserModel();
        user.name = name;
        user.avatar = name + ".png";
        StandInRooms.Launch launch = new StandInRooms.Launch();
        LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), code, user, launch);
        // The Launch callback fills in either room or error; if entry fails, the assertion's
        // message describes the error.
        await(() -> launch.room != null || launch.error != null);
        assertNotNull(StandInRooms.describe(launch.error), launch.room);
        others.add(launch.room);
        return launch.room;
    }
}
