package com.baijiayun.liveuibase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.liveuibase.chat.floating.FloatingStudentMessageAdapter;
import com.baijiayun.liveuibase.widgets.LiveCountdownView;
import com.baijiayun.liveuibase.widgets.chat.FloatChatMessageCommonAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.LiveStandInServer;

/**
 * The live room's base widgets on a room entered on the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveUiBaseTest {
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
        standIn.addEnterCode("later1", 5151, 0);
        standIn.addEnterCode("chat1", 5252, 0);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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

    @Test
    public void countdownShowsTheTimeLeftToTheClassStart() throws Exception {
        standIn.getClassData(5151).addProperty("start_time", System.currentTimeMillis() / 1000 + 3600);
        LiveRoom room = enter("later1", "Kim");
        LiveCountdownView view = new LiveCountdownView(RuntimeEnvironment.getApplication());
        TextView timeTv = (TextView) ((LinearLayout) view.findViewById(R.id.bjy_base_live_countdown_text_container)).getChildAt(1);

        view.setStartTime(room.getRoomInfo().startTime);
        view.startCountDown();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = timeTv.getText().toString();
        assertTrue(shown, shown.matches("00 : 5[89] : [0-5][0-9]"));
        await(() -> !timeTv.getText().toString().equals(shown));
        assertTrue(timeTv.getText().toString().compareTo(shown) < 0);
        view.stopCountDown();
        room.quitRoom();
    }

    @Test
    public void floatingChatShowsTheStudentsNewMessages() throws Exception {
        LiveRoom ann = enter("chat1", "Ann");
        LiveRoom bob = enter("chat1", "Bob");
        Context context = RuntimeEnvironment.getApplication();
        FloatingStudentMessageAdapter adapter = new FloatingStudentMessageAdapter(context, bob, null);
        adapter.subscribe();

        ann.getChatVM().sendMessage("hello");
        await(() -> adapter.getItemCount() == 1);
        FloatChatMessageCommonAdapter.BaseViewHolder holder =
                adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals("hello", ((FloatChatMessageCommonAdapter.TextViewHolder) holder).contentTv.getText().toString());
        adapter.unSubscribe();
        ann.quitRoom();
        bob.quitRoom();
    }
}
