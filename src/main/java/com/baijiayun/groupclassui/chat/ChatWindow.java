/*
 * Builds its view through InteractiveBaseWindow, wires controls with the $ query, then subscribes
 * the presenter and asks for quick replies and the online count. The presenter owns the message
 * list and calls the notify methods back, and the adapter reads rows straight from it. shownCount
 * records the row count RecyclerView was last told of, so each change is announced either as a
 * single insert or as a full refresh. A picked picture is copied into the cache directory, and its
 * path is handed to the presenter.
 */
package com.baijiayun.groupclassui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.widget.PictureWatcherFragment;
import com.baijiayun.groupclassui.window.InteractiveBaseWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okio.Okio;
import okio.Sink;

/**
 * The group class's chat panel: the room's messages (through ChatPresenter), an input that sends
 * text, the room's quick replies, a picture the user picks (the host activity hands the pick to
 * onPictureResult), a tap on a picture that shows the chat's pictures, and a long press that
 * revokes a message the user may revoke.
 */
public class ChatWindow extends InteractiveBaseWindow implements IChatContract.View {
    /**
     * The adapter and every notify method read the message list through the presenter; the window
     * keeps no copy of it.
     */
    final ChatPresenter presenter;
    private final MessageAdapter adapter = new MessageAdapter();
    private RecyclerView recyclerView;
    /**
     * Starts the picker and matches its result in onPictureResult.
     */
    static final int REQUEST_PICTURE = 1;
    // the rows the list was last told of
    private int shownCount;

    public ChatWindow(Context context) {
        super(context);
        // The router is handed over before subscribe runs.
        presenter = new ChatPresenter(this, context);
        presenter.setRouter(iRouter);
        recyclerView = (RecyclerView) $.id(R.id.bjy_group_chat_list).view();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        EditText input = (EditText) $.id(R.id.bjy_group_chat_input).view();
        $.id(R.id.bjy_group_chat_send).clicked(v -> {
            // Empty input is ignored; sent text clears the field.
            if (!TextUtils.isEmpty(input.getText())) {
                presenter.sendTextMessage(input.getText().toString());
                input.setText("");
            }
        });
        // The context must be an Activity, or the cast throws; the result comes back through the
        // host's onActivityResult.
        $.id(R.id.bjy_group_chat_picture).clicked(v -> ((Activity) context).startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE));
        presenter.subscribe();
        presenter.getQuickReplyList();
        // Fills the online count once at start; later changes arrive through the same method.
        notifyOnlineUserCountChange();
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.bjy_group_window_chat, null);
    }

    @Override
    public void notifyMessageDataSetChange() {
        // Resyncs the count after a full refresh.
        shownCount = presenter.getMessageCount();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyMessageItemInsert(int position, boolean isSelf) {
        // the presenter drops rows unannounced (the oldest, an uploaded picture's placeholder)
        if (presenter.getMessageCount() == shownCount + 1) {
            // For example, 10 rows shown and 11 held gives one insert; 10 held after one was
            // dropped and one added gives a full refresh.
            adapter.notifyItemInserted(position);
        } else {
            adapter.notifyDataSetChanged();
        }
        shownCount = presenter.getMessageCount();
        // Only the user's own messages scroll into view.
        if (isSelf) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void notifyMessageItemRemove(int position) {
        // A negative position means nothing was removed; shownCount keeps pace with each announced
        // removal.
        if (position >= 0) {
            shownCount--;
            adapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void notifyTranslateMessage(LPMessageTranslateModel translateModel) {
        // The presenter returns the translated row, or a negative value when there is none to
        // refresh.
        int position = presenter.translateMessage(translateModel);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void notifyOnlineUserCountChange() {
        $.id(R.id.bjy_group_chat_online_count).text(String.valueOf(presenter.getOnlineUserCount()));
    }

    @Override
    public void notifyForbidStatus(boolean isForbid) {
        // teachers and assistants may still talk when all are muted
        $.id(R.id.bjy_group_chat_input).view().setEnabled(!isForbid || iRouter.getLiveRoom().isTeacherOrAssistant());
    }

    @Override
    public void notifyQuickReplyList(List<String> quickReplies) {
        // Rebuilt from scratch on each list; tapping a reply sends its text at once.
        ViewGroup replies = (ViewGroup) $.id(R.id.bjy_group_chat_quick_replies).view();
        replies.removeAllViews();
        for (String reply : quickReplies) {
            TextView replyView = (TextView) LayoutInflater.from(context).inflate(R.layout.bjy_group_item_chat_message, replies, false);
            replyView.setText(reply);
            replyView.setOnClickListener(v -> presenter.sendTextMessage(reply));
            replies.addView(replyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Sends the picture that the user picked (copied to a file for the upload).
     */
    public void onPictureResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, a cancelled pick and a pick with no URI are all ignored.
        if (requestCode != REQUEST_PICTURE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Named by the current time in milliseconds, so each pick gets its own file.
        File file = new File(context.getCacheDir(), "chat_" + System.currentTimeMillis() + ".png");
        // Both streams close on exit; a null stream or a failed read lands in the catch.
        try (InputStream input = context.getContentResolver().openInputStream(data.getData()); Sink sink = Okio.sink(file)) {
            Okio.buffer(Okio.source(input)).readAll(sink);
        } catch (IOException | RuntimeException e) {
            // A partly written copy is deleted before the user sees the error.
            file.delete();
            Toast.makeText(context, R.string.bjy_group_chat_picture_unreadable, Toast.LENGTH_SHORT).show();
            return;
        }
        presenter.sendImageMessage(file.getPath());
    }

    @Override
    public void onDestroy() {
        // The presenter is torn down before the base window.
        presenter.destroy();
        super.onDestroy();
    }

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bjy_group_item_chat_message, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            IMessageModel message = presenter.getMessage(position);
            TextView textView = (TextView) holder.itemView;
            // A picture row shows its URL; other rows show their content.
            String content = message.getMessageType() == LPConstants.MessageType.Image ? message.getUrl() : message.getContent();
            // A message with no sender shows its content alone, with no name before it.
            textView.setText(message.getFrom() == null ? content : message.getFrom().getName() + ": " + content);
            // Only picture rows respond to a tap, which opens the chat's pictures at this one's
            // index.
            textView.setOnClickListener(message.getMessageType() != LPConstants.MessageType.Image ? null : v ->
                    new PictureWatcherFragment(presenter.getChatImageUrls(), presenter.getIndexOfChatImage(message.getUrl()), true, null)
                            .show(((FragmentActivity) context).getSupportFragmentManager(), "pictures"));
            textView.setOnLongClickListener(v -> {
                // A message with no sender, or a recall status of 0, leaves the long press
                // unhandled; otherwise the message is recalled and the press is consumed.
                if (message.getFrom() == null || presenter.getRecallStatus(message) == 0) {
                    return false;
                }
                presenter.reCallMessage(message);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            // Always the presenter's live count, which notifyMessageItemInsert compares with
            // shownCount.
            return presenter.getMessageCount();
        }
    }
}
