package com.baijiayun.groupclassui.chat;

import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;

import java.util.List;
import java.util.Map;

/**
 * The chat panel: its presenter keeps the messages, the view shows them.
 */
interface IChatContract {

    interface View {
        void notifyMessageDataSetChange();

        /**
         * isSelf: the row is the current user's own (or a notice), so the list goes to it.
         */
        void notifyMessageItemInsert(int position, boolean isSelf);

        void notifyMessageItemRemove(int position);

        void notifyTranslateMessage(LPMessageTranslateModel translateModel);

        void notifyOnlineUserCountChange();

        void notifyForbidStatus(boolean isForbid);

        void notifyQuickReplyList(List<String> quickReplies);
    }

    interface Presenter {
        void setRouter(IRouter router);

        void subscribe();

        void destroy();

        Map<String, String> getExpressions();

        void getQuickReplyList();

        /**
         * 1 for the user's own message, 2 when a teacher or assistant may revoke another's, else 0.
         */
        int getRecallStatus(IMessageModel message);

        void reCallMessage(IMessageModel message);

        void reportMessage(List<String> reasons, IMessageModel message);

        void sendTranslateMessage(String messageId, String source, String target, String originalContent,
                                  String imgUrl, String type);
    }
}
