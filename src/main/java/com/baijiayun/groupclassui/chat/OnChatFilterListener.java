package com.baijiayun.groupclassui.chat;

public interface OnChatFilterListener {

    /**
     * True drops the text instead of sending it.
     */
    boolean onChatFilterListener(String text);
}
