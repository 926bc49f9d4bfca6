package com.baijiayun.liveuibase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRooms.await;

import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.liveuibase.databinding.*;
import com.baijiayun.liveuibase.chat.floating.FloatingStudentMessageAdapter;
import com.baijiayun.liveuibase.widgets.LiveCountdownView;
import com.baijiayun.liveuibase.widgets.chat.FloatChatMessageCommonAdapter;

import androidx.viewbinding.ViewBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import standin.LiveStandInServer;
import standin.StandInRooms;

/**
 * The live room's base widgets on a room entered on the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveUiBaseTest {
    private static LiveStandInServer standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandInRooms.server();
        standIn.addEnterCode("later1", 5551, 0);
        standIn.addEnterCode("chat1", 5552, 0);
    }

    @Test
    public void countdownShowsTheTimeLeftToTheClassStart() throws Exception {
        standIn.getClassData(5551).addProperty("start_time", System.currentTimeMillis() / 1000 + 3600);
        LiveRoom room = StandInRooms.join("later1", "Kim");
        LiveCountdownView view = new LiveCountdownView(RuntimeEnvironment.getApplication());
        TextView timeTv = (TextView) ((LinearLayout) view.findViewById(R.id.bjy_base_live_countdown_text_container)).getChildAt(1);

        view.setStartTime(room.getRoomInfo().startTime);
        view.startCountDown();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = timeTv.getText().toString();
        assertTrue(shown, shown.matches("00 : 59 : [0-5][0-9]|01 : 00 : 00"));
        await(() -> !timeTv.getText().toString().equals(shown));
        assertTrue(timeTv.getText().toString().compareTo(shown) < 0);
        view.stopCountDown();
        room.quitRoom();
    }

    @Test
    public void floatingChatShowsTheStudentsNewMessages() throws Exception {
        LiveRoom ann = StandInRooms.join("chat1", "Ann");
        LiveRoom bob = StandInRooms.join("chat1", "Bob");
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

    @Test
    public void eachBindingInflatesItsLayout() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light));
        for (Class<?> binding : new Class<?>[]{BjyBaseLayoutSettingRoomControlBinding.class,
                BjyBaseReportDialogBinding.class,
                BjyBaseReportItemBinding.class,
                BjyBaseViewFloatingBinding.class,
                FragmentLayoutWhiteStudyReportDetailBinding.class,
                UibaseAnswererLayoutOptionsBinding.class,
                UibaseAnswererWindowAnsweringBinding.class,
                UibaseAnswererWindowBinding.class,
                UibaseAnswererWindowDetailBinding.class,
                UibaseAnswererWindowQuestionBinding.class,
                UibaseAnswererWindowStudentBinding.class,
                UibaseBaseDialogLayoutBinding.class,
                UibaseCoursewareFileItemLayoutBinding.class,
                UibaseWindowBonusPointsBinding.class,
                UibaseWindowCommonLayoutBinding.class,
                UibaseWindowCommonTitleLayoutBinding.class,
                UibaseWindowDrawTextSettingBinding.class,
                UibaseWindowRedPacketPublishLayoutBinding.class,
                UibaseWindowResponderBinding.class}) {
            ViewBinding bound = (ViewBinding) binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            assertNotNull(binding.getSimpleName(), bound.getRoot());
        }
    }
}
