package com.baijiayun.groupclassui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.window.InteractiveBaseWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;

import java.util.List;

/**
 * The group class's chat panel: the room's messages (through ChatPresenter), an input that sends
 * text, and a long press that revokes a message the user may revoke.
 */
public class ChatWindow extends InteractiveBaseWindow implements IChatContract.View {
    final ChatPresenter presenter;
    private final MessageAdapter adapter = new MessageAdapter();
    private RecyclerView recyclerView;

    public ChatWindow(Context context) {
        super(context);
        presenter = new ChatPresenter(this, context);
        presenter.setRouter(iRouter);
        recyclerView = (RecyclerView) $.id(R.id.bjy_group_chat_list).view();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        EditText input = (EditText) $.id(R.id.bjy_group_chat_input).view();
        $.id(R.id.bjy_group_chat_send).clicked(v -> {
            if (!TextUtils.isEmpty(input.getText())) {
                presenter.sendTextMessage(input.getText().toString());
                input.setText("");
            }
        });
        presenter.subscribe();
        notifyOnlineUserCountChange();
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.bjy_group_window_chat, null);
    }

    @Override
    public void notifyMessageDataSetChange() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyMessageItemInsert(int position, boolean isSelf) {
        adapter.notifyItemInserted(position);
        if (isSelf) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void notifyMessageItemRemove(int position) {
        if (position >= 0) {
            adapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void notifyTranslateMessage(LPMessageTranslateModel translateModel) {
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
    }

    @Override
    public void onDestroy() {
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
            String content = message.getMessageType() == LPConstants.MessageType.Image ? message.getUrl() : message.getContent();
            textView.setText(message.getFrom() == null ? content : message.getFrom().getName() + ": " + content);
            textView.setOnLongClickListener(v -> {
                if (message.getFrom() == null || presenter.getRecallStatus(message) == 0) {
                    return false;
                }
                presenter.reCallMessage(message);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return presenter.getMessageCount();
        }
    }
}
