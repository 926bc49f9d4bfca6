package com.baijiayun.livecore.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPUserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.LiveStandInServer;

/**
 * PPTView attached to rooms on the stand-in server: documents, page turns, drawing.
 */
@RunWith(RobolectricTestRunner.class)
public class PPTViewTest {
    private static LiveStandInServer standIn;

    @Before
    public void setUp() throws Exception {
        if (standIn != null) {
            return;
        }
        standIn = new LiveStandInServer().start();
        System.setProperty("javax.net.ssl.trustStore", standIn.writeTrustStore());
        System.setProperty("javax.net.ssl.trustStorePassword", LiveStandInServer.TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", LiveStandInServer.TRUST_STORE_TYPE);
        String[] host = standIn.getHostParts();
        LiveSDK.customEnvironmentPrefix = host[0];
        LiveSDK.customEnvironmentInfix = host[1];
        LiveSDK.customEnvironmentSuffix = host[2];
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static LiveRoom enter(String code, String name) throws InterruptedException {
        LPUserModel user = new LPUserModel();
        user.name = name;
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

    /** A PPTView in a started activity, attached to the room as the live-room screen does. */
    private static PPTView show(LiveRoom room) {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        PPTView view = new PPTView(activity);
        view.addLifecycle(activity.getLifecycle());
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.attachLiveRoom(room);
        return view;
    }

    @Test
    public void anAddedDocumentShowsItsPagesAndPageTurnsReachTheOtherClient() throws Exception {
        standIn.addEnterCode("pptTeach", 5151, 1);
        standIn.addEnterCode("pptStudy", 5151, 0);
        LiveRoom teacher = enter("pptTeach", "Tina");
        LiveRoom student = enter("pptStudy", "Sam");
        PPTView teacherView = show(teacher);
        PPTView studentView = show(student);
        await(() -> teacherView.docList.size() == 1 && studentView.docList.size() == 1);

        LPDocumentModel doc = new LPDocumentModel("", "", ".pptx", "lesson", 800, 600,
                standIn.getBaseUrl() + "doc/lesson", null, 3, true, false, null, false, 0);
        teacher.getDocListVM().addPictureDocument(doc);
        await(() -> teacherView.docList.size() == 4 && studentView.docList.size() == 4);
        assertEquals("lesson", teacher.getDocListVM().getDocumentList().get(1).name);

        teacherView.gotoNextPage();
        await(() -> studentView.getCurrentPageIndex() == 1);
        assertEquals(1, teacherView.getCurrentPageIndex());
        teacher.quitRoom();
        student.quitRoom();
    }
}
