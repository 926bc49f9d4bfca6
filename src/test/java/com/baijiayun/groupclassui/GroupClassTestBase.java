package com.baijiayun.groupclassui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.baijiayun.groupclassui.global.EventCode;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPUserModel;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import standin.LiveStandInServer;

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
        if (standIn == null) {
            standIn = new LiveStandInServer().start();
            System.setProperty("javax.net.ssl.trustStore", standIn.writeTrustStore());
            System.setProperty("javax.net.ssl.trustStorePassword", LiveStandInServer.TRUST_STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", LiveStandInServer.TRUST_STORE_TYPE);
        }
        String[] host = standIn.getHostParts();
        LiveSDK.customEnvironmentPrefix = host[0];
        LiveSDK.customEnvironmentInfix = host[1];
        LiveSDK.customEnvironmentSuffix = host[2];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Enters the room of the code (one standIn.addEnterCode gave) as the named user. */
    protected static LiveRoom enter(String code, String name) throws InterruptedException {
        LPUserModel user = new LPUserModel();
        user.name = name;
        user.avatar = name + ".png";
        LiveRoom[] room = new LiveRoom[1];
        LPError[] error = new LPError[1];
        LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), code, user, new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalStep) {
            }

            @Override
            public void onLaunchError(LPError e) {
                error[0] = e;
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                room[0] = liveRoom;
            }
        });
        await(() -> room[0] != null || error[0] != null);
        assertNotNull(error[0] == null ? "" : error[0].getMessage(), room[0]);
        return room[0];
    }

    protected static Host host(LiveRoom room) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.room = room;
        return host;
    }
}
