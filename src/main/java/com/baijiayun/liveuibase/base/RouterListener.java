package com.baijiayun.liveuibase.base;

import androidx.lifecycle.Lifecycle;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IUserModel;

/**
 * What the room's host (its activity) offers the windows and widgets inside it.
 */
public interface RouterListener {

    Lifecycle getLifecycle();

    LiveRoom getLiveRoom();

    void onDismissAnswerer();

    void inviteToSpeak(IUserModel user);
}
