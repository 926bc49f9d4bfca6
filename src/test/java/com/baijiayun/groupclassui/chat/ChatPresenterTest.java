package com.baijiayun.groupclassui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.baijiayun.groupclassui.GroupClassTestBase;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.liveuibase.widgets.courseware.models.UploadingImageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The group class's chat window and its presenter on a room of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPresenterTest extends GroupClassTestBase {

    private static IMessageModel last(ChatPresenter presenter) {
        return presenter.getMessage(presenter.getMessageCount() - 1);
    }

    private static int indexOf(ChatPresenter presenter, String content) {
        for (int i = 0; i < presenter.getMessageCount(); i++) {
            if (content.equals(presenter.getMessage(i).getContent())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theWindowSendsUploadsRevokesAndReports() throws Exception {
        standIn.addEnterCode("gchat1", 6161, 0);
        LiveRoom ann = enter("gchat1", "Ann");
        LiveRoom bob = enter("gchat1", "Bob");
        Host host = host(ann);
        ChatWindow window = new ChatWindow(host);
        ChatPresenter presenter = window.presenter;

        bob.getChatVM().sendMessage("hi");
        ((EditText) window.getView().findViewById(R.id.bjy_group_chat_input)).setText("hello");
        window.getView().findViewById(R.id.bjy_group_chat_send).performClick();
        await(() -> indexOf(presenter, "hi") >= 0 && indexOf(presenter, "hello") >= 0);

        // the picture shows at once as uploading, then as the message the room sends back
        File picture = File.createTempFile("chat", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        presenter.sendImageMessage(picture.getPath());
        assertTrue(last(presenter) instanceof UploadingImageModel);
        await(() -> presenter.getChatImageUrls().size() == 1 && !(last(presenter) instanceof UploadingImageModel));
        assertEquals(last(presenter).getUrl(), presenter.getChatImageUrls().get(0));

        IMessageModel hello = presenter.getMessage(indexOf(presenter, "hello"));
        assertEquals(1, presenter.getRecallStatus(hello));
        presenter.reCallMessage(hello);
        await(() -> indexOf(presenter, "hello") < 0);

        presenter.reportMessage(Collections.singletonList("spam"), presenter.getMessage(indexOf(presenter, "hi")));
        await(() -> host.getSubjectValueByKey(EventKey.ReminderMessage, String.class, null) != null);
        window.onDestroy();
        ann.quitRoom();
        bob.quitRoom();
    }

    @Test
    public void onlyTheLast500MessagesStay() throws Exception {
        standIn.addEnterCode("gchat2", 6262, 1);
        standIn.addEnterCode("gchat2s", 6262, 0);
        LiveRoom teacher = enter("gchat2", "Tom");
        LiveRoom student = enter("gchat2s", "Sue");
        ChatPresenter presenter = new ChatWindow(host(student)).presenter;
        // the first message gives the presenter the chat's list, the others come one by one
        teacher.getChatVM().sendMessage("m0");
        await(() -> presenter.getMessageCount() > 0);
        // in batches the main thread keeps up with, as in the app (a flood drops messages)
        for (int i = 1; i < 502; i++) {
            String message = "m" + i;
            teacher.getChatVM().sendMessage(message);
            if (i % 50 == 0 || i == 501) {
                await(() -> message.equals(last(presenter).getContent()));
            }
        }
        // the oldest went, the list keeps one above the cap as it trims before adding
        assertEquals(501, presenter.getMessageCount());
        assertEquals("m1", presenter.getMessage(0).getContent());
        assertFalse(indexOf(presenter, "m0") >= 0);
        teacher.quitRoom();
        student.quitRoom();
    }
}
