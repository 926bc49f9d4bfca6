/*
 * Customizes the shared floating chat adapter for this group-class UI. It shows at most three
 * recent messages, accepts every message, puts the sender name in text items and gives each item
 * 5000 as its display time. Tapping any item opens the full chat window through the router. The
 * two view holders bind the common adapter's image, name and text views to this module's layouts.
 */
package com.baijiayun.groupclassui.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.utils.ThemeDataUtil;
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder;
import com.baijiayun.liveuibase.widgets.chat.FloatChatMessageCommonAdapter;

public class FloatChatMessageAdapter extends FloatChatMessageCommonAdapter {
    private final IRouter router;

    public FloatChatMessageAdapter(Context context, IRouter router) {
        super(context, router.getLiveRoom());
        this.router = router;
    }

    @NonNull
    @Override
    public FloatChatMessageCommonAdapter.ImageViewHolder createImageViewHolder(ViewGroup parent) {
        // The inflated layout must contain float_img_msg_iv and float_chat_user_tv, which the
        // holder looks up.
        return new FloatChatMessageAdapter.ImageViewHolder
                (LayoutInflater.from(parent.getContext()).inflate(R.layout.bjy_group_item_float_chat_image, parent, false));
    }

    @NonNull
    @Override
    public FloatChatMessageCommonAdapter.TextViewHolder createTextViewHolder(ViewGroup parent) {
        return new FloatChatMessageAdapter.TextViewHolder
                (LayoutInflater.from(parent.getContext()).inflate(R.layout.bjy_group_item_float_chat_text, parent, false));
    }

    @Override
    public boolean filterWhenMsgAdd(@NonNull IMessageModel messageModel) {
        // Returning true lets every added message into the float list.
        return true;
    }

    @Override
    public int maxChatCount() {
        // The float list keeps no more than three messages.
        return 3;
    }

    @Override
    public boolean shouldNameAppendToTextContent() {
        return true;
    }

    @Override
    public int setDisplayTime() {
        return 5000;
    }

    @Override
    public void setItemViewClickListener(View itemView) {
        // Sends true on DisplayChat, the same subject ChatPresenter.closeChatWindow sets to false.
        itemView.setOnClickListener(v -> router.getSubjectByKey(EventKey.DisplayChat).onNext(true));
    }

    @Override
    public Drawable setItemBackground() {
        // A rounded background with 6dp corners, a 1dp stroke and a fill from the theme's window
        // background attribute.
        int cornerRadius = DisplayUtils.dip2px(getContext(), 6);
        return new DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(getContext(), R.attr.base_theme_window_bg_color))
                .strokeColor(ContextCompat.getColor(this.getContext(), R.color.bjysc_bg_stroke_10))
                .strokeWidth(DisplayUtils.dip2px(getContext(), 1))
                .cornerRadius(cornerRadius)
                .build();

    }

    static class ImageViewHolder extends FloatChatMessageCommonAdapter.ImageViewHolder {

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            setContentImageView((ImageView) itemView.findViewById(R.id.float_img_msg_iv));
            setUserNameTextView((TextView) itemView.findViewById(R.id.float_chat_user_tv));
        }
    }

    static class TextViewHolder extends FloatChatMessageCommonAdapter.TextViewHolder {
        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            // Text holders bind only the content view, since shouldNameAppendToTextContent puts
            // the name inside the text.
            setContentTextView((TextView) itemView.findViewById(R.id.float_chat_content_tv));
        }
    }
}
