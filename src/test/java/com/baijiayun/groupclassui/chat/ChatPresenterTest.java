/*
 * Drives the group-class chat window through its presenter, on a room of the server held in
 * standIn. One client opens the screen as a GroupClassActivity, the others enter as LiveRoom
 * clients, and each step polls with await until a message, picture or dialog shows. The helpers
 * last and indexOf read the presenter's message list by position and by content, so the checks
 * follow the same list the window shows. The first test must run in its order (send, picture,
 * recall, report, socket drop, recreate), because later steps rely on the window, the reminder and
 * the picture viewer that earlier steps leave behind.
 */
package com.baijiayun.groupclassui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.baijiayun.groupclassui.GroupClassActivity;
import com.baijiayun.groupclassui.GroupClassTestBase;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.dialog.TimerNoteDialog;
import com.baijiayun.groupclassui.widget.PictureWatcherFragment;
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
 * The chat window of the group-class screen and its presenter on a room of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPresenterTest extends GroupClassTestBase {

    /**
     * Returns the newest message, so the list must hold at least one: with a count of 0 the index
     * would be -1.
     */
    private static IMessageModel last(ChatPresenter presenter) {
        return presenter.getMessage(presenter.getMessageCount() - 1);
    }

    /**
     * Scans from the oldest message and returns the first index whose content matches, or -1 when
     * none does; the awaits test >= 0 for arrival and < 0 for removal.
     */
    private static int indexOf(ChatPresenter presenter, String content) {
        for (int i = 0; i < presenter.getMessageCount(); i++) {
            if (content.equals(presenter.getMessage(i).getContent())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theWindowSendsTextQuickRepliesAndAPictureAndRevokesAndReports() throws Exception {
        // The enter code, the class data and the quick replies are all set before open, so the
        // screen reads them when it enters room 6161.
        standIn.addEnterCode("gchat1", 6161, 0);
        standIn.getClassData(6161).addProperty("sub_type", 1);
        // Only one quick reply is set, which is why the replies row is later awaited at exactly
        // one child.
        standIn.getQuickReplies(6161).add("ok");
        GroupClassActivity ann = open("gchat1", "Ann");
        LiveRoom bob = enter("gchat1", "Bob");
        ChatWindow window = ann.getChatWindow();
        ChatPresenter presenter = window.presenter;

        // Three messages arrive by three routes: Bob's client, the input field with the send
        // button, and a tap on the quick reply. The await checks only that all three are present,
        // not their order.
        bob.getChatVM().sendMessage("hi");
        ((EditText) window.getView().findViewById(R.id.bjy_group_chat_input)).setText("hello");
        window.getView().findViewById(R.id.bjy_group_chat_send).performClick();
        ViewGroup replies = window.getView().findViewById(R.id.bjy_group_chat_quick_replies);
        await(() -> replies.getChildCount() == 1);
        replies.getChildAt(0).performClick();
        await(() -> indexOf(presenter, "hi") >= 0 && indexOf(presenter, "hello") >= 0 && indexOf(presenter, "ok") >= 0);

        // the picked picture shows at once as uploading, then as the message the room sends back
        File picture = File.createTempFile("chat", ".png");
        // The first four bytes of the PNG signature, so the picked file has content.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        window.getView().findViewById(R.id.bjy_group_chat_picture).performClick();
        // Robolectric records the picker intent instead of launching it; receiveResult then hands
        // back the file's Uri as if the user had chosen it.
        Intent pick = shadowOf(ann).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(ann).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // This is checked before any await: right after the result, the last row must already be
        // the uploading placeholder.
        assertTrue(last(presenter) instanceof UploadingImageModel);
        // Done once the room's own message has replaced the placeholder and its URL is in the
        // chat's image list.
        await(() -> presenter.getChatImageUrls().size() == 1 && !(last(presenter) instanceof UploadingImageModel));
        assertEquals(last(presenter).getUrl(), presenter.getChatImageUrls().get(0));
        // on screen, the picture's row opens the chat's pictures
        RecyclerView list = window.getView().findViewById(R.id.bjy_group_chat_list);
        // The row may not be laid out yet, so the test waits for its view holder before clicking
        // it.
        await(() -> list.findViewHolderForAdapterPosition(presenter.getMessageCount() - 1) != null);
        list.findViewHolderForAdapterPosition(presenter.getMessageCount() - 1).itemView.performClick();
        await(() -> ann.getSupportFragmentManager().findFragmentByTag("pictures") instanceof PictureWatcherFragment);

        IMessageModel hello = presenter.getMessage(indexOf(presenter, "hello"));
        // Ann's own message is expected to report recall status 1 before it is recalled.
        assertEquals(1, presenter.getRecallStatus(hello));
        presenter.reCallMessage(hello);
        // A recall removes the message from the list, so indexOf falls to -1.
        await(() -> indexOf(presenter, "hello") < 0);

        // the report's reminder shows in a note
        presenter.reportMessage(Collections.singletonList("spam"), presenter.getMessage(indexOf(presenter, "hi")));
        await(() -> ann.getSupportFragmentManager().findFragmentByTag("reminder") instanceof TimerNoteDialog);
        TimerNoteDialog note = (TimerNoteDialog) ann.getSupportFragmentManager().findFragmentByTag("reminder");
        await(() -> note.getView() != null);
        // The note's main text must be the submit-success string.
        assertEquals(ann.getString(R.string.bjy_base_submit_success), ((TextView) note.requireView().findViewById(R.id.tvMainText)).getText().toString());
        // its button counts the seconds down before the note closes
        for (int left = 3; left > 0; left--) {
            String count = ann.getString(R.string.bjysc_reminder_confirm_countdown, left);
            await(() -> note.getView() != null && count.equals(((TextView) note.requireView().findViewById(R.id.tvPositive)).getText().toString()));
        }
        await(() -> !note.isAdded());

        // after the room socket drops: a new chat window that works, and one tile, the user's own
        standIn.dropRoomSocket(6161, ann.getLiveRoom().getCurrentUser().getNumber());
        // The reconnect builds a new ChatWindow, so later checks read ann.getChatWindow() again
        // instead of using window.
        await(() -> ann.getChatWindow() != window);
        assertEquals(1, ((ViewGroup) ann.findViewById(R.id.bjy_group_videos)).getChildCount());
        bob.getChatVM().sendMessage("back");
        // The new presenter is read after the window has already been replaced, as the await above
        // guarantees.
        ChatPresenter again = ann.getChatWindow().presenter;
        await(() -> indexOf(again, "back") >= 0);
        // the closed reminder does not show again; a new one does
        assertNull(ann.getSupportFragmentManager().findFragmentByTag("reminder"));
        // A report through the new presenter must add a fresh reminder fragment under the same
        // tag.
        again.reportMessage(Collections.singletonList("spam"), again.getMessage(indexOf(again, "back")));
        await(() -> ann.getSupportFragmentManager().findFragmentByTag("reminder") instanceof TimerNoteDialog);

        // the picture viewer, still open, shows the chat's picture again after the screen is recreated
        GroupClassActivity rotated = recreate(ann);
        await(() -> rotated.getSupportFragmentManager().findFragmentByTag("pictures") instanceof PictureWatcherFragment
                && rotated.getSupportFragmentManager().findFragmentByTag("pictures").getView() != null);
        ViewPager pager = rotated.getSupportFragmentManager().findFragmentByTag("pictures").requireView().findViewById(R.id.picture_view_page);
        // One page: the single picture sent earlier is still in the viewer after recreation.
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void aSecondPictureSentDuringTheFirstsUploadIsUploadedAndSentToo() throws Exception {
        // Room 3340 is set up the same way as above, without quick replies.
        standIn.addEnterCode("gchat3", 3340, 0);
        standIn.getClassData(3340).addProperty("sub_type", 1);
        ChatPresenter presenter = open("gchat3", "Ann").getChatWindow().presenter;
        File first = File.createTempFile("first", ".png");
        File second = File.createTempFile("second", ".png");
        // The two sends follow each other without a wait, so the second is requested while the
        // first is still uploading.
        presenter.sendImageMessage(first.getPath());
        presenter.sendImageMessage(second.getPath());
        await(() -> presenter.getChatImageUrls().size() == 2 && !(last(presenter) instanceof UploadingImageModel));
        // Each URL ends with its file's name, in send order: first, then second.
        assertTrue(presenter.getChatImageUrls().get(0).endsWith(first.getName()));
        assertTrue(presenter.getChatImageUrls().get(1).endsWith(second.getName()));
    }

    @Test
    public void onlyTheLast500MessagesStay() throws Exception {
        // Two codes for room 6262: Tom enters with gchat2 and sends, while Sue opens the screen
        // with gchat2s.
        standIn.addEnterCode("gchat2", 6262, 1);
        standIn.addEnterCode("gchat2s", 6262, 0);
        standIn.getClassData(6262).addProperty("sub_type", 1);
        LiveRoom teacher = enter("gchat2", "Tom");
        ChatPresenter presenter = open("gchat2s", "Sue").getChatWindow().presenter;
        // the first message gives the presenter the chat's list, the others come one by one
        teacher.getChatVM().sendMessage("m0");
        await(() -> presenter.getMessageCount() > 0);
        // in batches the main thread keeps up with, as in the app (a flood drops messages)
        for (int i = 1; i < 502; i++) {
            String message = "m" + i;
            teacher.getChatVM().sendMessage(message);
            // Waits at i = 50, 100, …, 500 and at 501, each time until the newest row is that
            // message.
            if (i % 50 == 0 || i == 501) {
                await(() -> message.equals(last(presenter).getContent()));
            }
        }
        // the oldest went, the list keeps one above the cap as it trims before adding
        assertEquals(501, presenter.getMessageCount());
        assertEquals("m1", presenter.getMessage(0).getContent());
        assertFalse(indexOf(presenter, "m0") >= 0);
    }
}
