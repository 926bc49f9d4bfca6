package standin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPUserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

/**
 * Test side of the stand-in servers: one server (and so one certificate) for the run, trusted by
 * the JVM, with LiveSDK pointed at it; rooms entered from LiveSDK as the app enters them.
 */
public final class StandInRooms {
    private static LiveStandInServer server;

    public static class Launch implements LPLaunchListener {
        public LiveRoom room;
        public LPError error;

        @Override
        public void onLaunchSteps(int step, int totalStep) {
        }

        @Override
        public void onLaunchError(LPError error) {
            this.error = error;
        }

        @Override
        public void onLaunchSuccess(LiveRoom liveRoom) {
            room = liveRoom;
        }
    }

    private StandInRooms() {
    }

    public static LiveStandInServer server() throws Exception {
        if (server == null) {
            server = new LiveStandInServer().start();
            System.setProperty("javax.net.ssl.trustStore", server.writeTrustStore());
            System.setProperty("javax.net.ssl.trustStorePassword", LiveStandInServer.TRUST_STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", LiveStandInServer.TRUST_STORE_TYPE);
            String[] host = server.getHostParts();
            LiveSDK.customEnvironmentPrefix = host[0];
            LiveSDK.customEnvironmentInfix = host[1];
            LiveSDK.customEnvironmentSuffix = host[2];
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static String describe(LPError error) {
        return error == null ? "" : error.getCode() + " " + error.getMessage() + " " + error.getException();
    }

    /** Enters by code and waits for the launch to succeed or fail. */
    public static Launch enter(String code, String name) throws Exception {
        server();
        LPUserModel user = new LPUserModel();
        user.name = name;
        Launch launch = new Launch();
        LiveSDK.enterRoom(org.robolectric.RuntimeEnvironment.getApplication(), code, user, launch);
        await(() -> launch.room != null || launch.error != null);
        return launch;
    }

    /**
     * A room entered by the code, once its chat has logged in too (the launch does not wait for
     * the chat queue).
     */
    public static LiveRoom join(String code, String name) throws Exception {
        Launch launch = enter(code, name);
        assertNotNull(describe(launch.error), launch.room);
        List<?> chat = record(launch.room.getChatVM().getObservableOfNotifyDataChange().toObservable());
        await(() -> !chat.isEmpty());
        return launch.room;
    }

    /** What the observable emits, kept in a list that the reader threads may add to. */
    public static <T> List<T> record(Observable<T> observable) {
        List<T> list = Collections.synchronizedList(new ArrayList<>());
        observable.subscribe(list::add);
        return list;
    }
}
