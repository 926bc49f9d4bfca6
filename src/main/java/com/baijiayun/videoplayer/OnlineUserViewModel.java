/*
 * Keeps a map of the users present, keyed by id, and a list copy of it, both built from user_in
 * and user_out signals, plus a separate recorded head count from user_count_change. Each batch is
 * applied in full before at most one list is emitted, and only if some user was added or actually
 * removed. The mock clear-cache event from the global view model empties both and emits an empty
 * list, so the signals replayed after a seek start from nothing.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.bean.models.LPUserModel;
import com.baijiayun.playback.bean.models.imodels.IUserModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.playback.viewmodel.OnlineUserVM;
import com.baijiayun.videoplayer.log.BJLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The users in the recorded class at the playing time, built from the user_in and user_out
 * signals. A seek empties the list before the signals up to the new time rebuild it.
 */
public class OnlineUserViewModel extends BaseVM implements OnlineUserVM {
    /**
     * In order of arrival, keyed by user id.
     */
    public final Map<String, IUserModel> users = new LinkedHashMap<>();
    /**
     * This list is replaced by a fresh snapshot on each change rather than edited, so a list
     * already emitted is never changed afterwards by this class.
     */
    public List<IUserModel> userList = new ArrayList<>();
    /**
     * The last head count sent; -1 after a clear, so that the replay sends it again.
     */
    public int userCount = -1;
    public final PublishSubject<List<IUserModel>> onlineUserSubject = PublishSubject.create();
    public final PublishSubject<Integer> userCountSubject = PublishSubject.create();

    public OnlineUserViewModel(LPSDKContext sdkContext, GlobalViewModel globalViewModel) {
        super(sdkContext);
        disposables.add(globalViewModel.getObservableOfMockClearCache().subscribe(model -> onCleared()));
        disposables.add(sdkContext.getSAEngine().getObservableOfSignals().subscribe(this::onSignals));
    }

    private void onCleared() {
        userCount = -1;
        users.clear();
        userList = new ArrayList<>();
        onlineUserSubject.onNext(userList);
    }

    private void onSignals(List<JsonItem> signals) {
        boolean changed = false;
        for (JsonItem signal : signals) {
            try {
                switch (signal.getMessageType()) {
                    case "user_in": {
                        LPUserModel user = PBJsonUtils.parseJsonObject(signal.getData().getAsJsonObject("user"), LPUserModel.class);
                        // A repeated id overwrites the stored model, and LinkedHashMap keeps that
                        // user at its first position.
                        users.put(user.getUserId(), user);
                        changed = true;
                        break;
                    }
                    case "user_out":
                        // Removing an id that is not present leaves changed as it was, so no list
                        // is emitted for it.
                        changed |= users.remove(signal.getData().get("user_id").getAsString()) != null;
                        break;
                    case "user_count_change": {
                        int count = signal.getData().get("user_count").getAsInt();
                        // Example: with 5 sent before a seek, the clear sets -1, so the replayed
                        // count 5 differs and is sent again; a second 5 in a row is not.
                        if (count != userCount) {
                            userCount = count;
                            userCountSubject.onNext(count);
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                BJLog.e("OnlineUserViewModel", "bad " + signal.getMessageType() + " signal: " + e);
            }
        }
        if (changed) {
            userList = new ArrayList<>(users.values());
            onlineUserSubject.onNext(userList);
        }
    }

    @Override
    public IUserModel getUser(int position) {
        // Out-of-range positions, whether negative or past the end, give null rather than an
        // exception.
        return position >= 0 && position < userList.size() ? userList.get(position) : null;
    }

    @Override
    public IUserModel getUserById(String uid) {
        return users.get(uid);
    }

    @Override
    public int getUserCount() {
        // This is the size of the listed users, not the recorded head count.
        return userList.size();
    }

    @Override
    public Observable<List<IUserModel>> getObservableOfOnlineUser() {
        return onlineUserSubject;
    }

    /**
     * The head count of the class as recorded, which may exceed the users listed.
     */
    @Override
    public Observable<Integer> getPublishSubjectUserCount() {
        return userCountSubject;
    }

    @Override
    public void destroy() {
        // Subscriptions are disposed first so no signal batch can emit after the subjects have
        // completed.
        dispose();
        users.clear();
        userList = new ArrayList<>();
        onlineUserSubject.onComplete();
        userCountSubject.onComplete();
    }
}
