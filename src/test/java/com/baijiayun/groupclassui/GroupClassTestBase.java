package com.baijiayun.groupclassui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import com.baijiayun.groupclassui.global.EventCode;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPUserModel;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import standin.LiveStandInServer;
import standin.StandInRooms;

/**
 * Rooms entered on the stand-in servers, each shown in a Host: the group-class activity's part
 * that the windows and dialogs use (the router).
 */
public abstract class GroupClassTestBase {
    protected static LiveStandInServer standIn;

    public static class Host extends FragmentActivity implements RouterListener, IRouter {
        public LiveRoom room;
        private final Map<EventKey, BehaviorSubject<Object>> keys = new EnumMap<>(EventKey.class);
        private final Map<EventCode, PublishSubject<Object>> codes = new EnumMap<>(EventCode.class);

        @Override
        public IRouter getRouter() {
            return this;
        }

        @Override
        public LiveRoom getLiveRoom() {
            return room;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> Subject<T> getSubjectByKey(EventKey key) {
            return (Subject<T>) keys.computeIfAbsent(key, k -> BehaviorSubject.create());
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> PublishSubject<T> getPublishSubjectByKey(EventCode code) {
            return (PublishSubject<T>) codes.computeIfAbsent(code, c -> PublishSubject.create());
        }

        @Override
        public <T> T getSubjectValueByKey(EventKey key, Class<T> type, T defaultValue) {
            Object value = keys.computeIfAbsent(key, k -> BehaviorSubject.create()).getValue();
            return type.isInstance(value) ? type.cast(value) : defaultValue;
        }
    }

    @Before
    public void startStandIn() throws Exception {
        standIn = StandInRooms.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        StandInRooms.await(condition);
    }

    /** Enters the room of the code (one standIn.addEnterCode gave) as the named user. */
    protected static LiveRoom enter(String code, String name) throws InterruptedException {
        LPUserModel user = new LPUserModel();
        user.name = name;
        user.avatar = name + ".png";
        StandInRooms.Launch launch = new StandInRooms.Launch();
        LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), code, user, launch);
        await(() -> launch.room != null || launch.error != null);
        assertNotNull(StandInRooms.describe(launch.error), launch.room);
        return launch.room;
    }

    protected static Host host(LiveRoom room) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.room = room;
        return host;
    }
}
