package com.baijiayun.groupclassui.global;

import com.baijiayun.livecore.context.LiveRoom;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The group-class room's router: the room, and one subject per event the windows and dialogs pass
 * to each other. A key's subject keeps its last value; a code's subject only passes events on.
 */
public interface IRouter {

    LiveRoom getLiveRoom();

    <T> Subject<T> getSubjectByKey(EventKey key);

    <T> PublishSubject<T> getPublishSubjectByKey(EventCode code);

    /**
     * The key's last value when it is of the given type, else the default.
     */
    <T> T getSubjectValueByKey(EventKey key, Class<T> type, T defaultValue);
}
