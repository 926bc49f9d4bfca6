/*
 * Keeps the live room's roster of online users, speakers, groups, blocked users and head counts in
 * step with room-server signals, and publishes each change to the UI through Rx subjects. The
 * constructor subscribes to every server stream, and each event goes to a handler on the Android
 * main thread. Most roster changes are queued into the shared LPUserHandler, which pushes onto
 * pendingUserListSubject and groupListSubject. Both are throttled to one second before
 * memberUsers, visitorUsers, onlineUserList and groupList are rebuilt from the handler's snapshot.
 * destroy() must be called to complete the subjects and dispose every subscription.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IMediaControlModel;
import com.baijiayun.livecore.models.imodels.IUserInModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserListMOdel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupMemberModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserMoreModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * Handlers run on the main thread after observeOn, so the plain lists and the speaker set are only
 * ever mutated there.
 */
public class LPOnlineUsersViewModel extends LPBaseViewModel implements OnlineUserVM {

    /**
     * Page size sent with every request for more users; it is a mutable static, so changing it
     * affects every instance.
     */
    public static int PAGE_SIZE = 30;

    /**
     * Holds only the two throttled handler subscriptions; the other server subscriptions are
     * separate fields and are disposed one by one in destroy().
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    //-------------------on line user---------------------//
    public Set<IUserModel> activeUserSet = new HashSet<>();
    /**
     * Speakers are tracked twice: activeUserSet answers membership through isActiveUser, and
     * activeUserList keeps arrival order. Every add checks the set first so the list holds no
     * duplicates, and every removal updates both.
     */
    public List<IUserModel> activeUserList = new ArrayList<>();
    /**
     * Filled from userHandler.getOtherUsers() on each throttled refresh; getUser and getUserCount
     * index into it after the teacher, the visitors and self.
     */
    public List<LPUserModel> memberUsers;
    /**
     * Filled from userHandler.getStudents() on each throttled refresh, despite the name; positions
     * in getUser put these entries straight after the teacher slot.
     */
    public List<LPUserModel> visitorUsers;
    /**
     * Shares pendingUserListSubject and groupListSubject with this class; enqueue calls only
     * change the handler's state, and the lists here change when the throttled subjects fire.
     */
    public LPUserHandler userHandler;
    /**
     * Rebuilt in onGroupListUpdate from the handler's sorted groups; getUser and getUserCount read
     * index 0 as the whole roster when groups are public.
     */
    public List<LPGroupItem> groupList = new ArrayList<>();
    /**
     * Replaced whole on each block-list response and trimmed in place on single frees; the same
     * instance is emitted to subscribers every time.
     */
    public List<IUserModel> blockedUserList = new ArrayList<>();
    public List<IUserModel> onlineUserList = new ArrayList<>();
    //added to list, wait to show
    public PublishSubject<List<IUserModel>> pendingUserListSubject = PublishSubject.create();
    /**
     * Emits the handler's pending list after the one-second throttle, once memberUsers and
     * visitorUsers have been refreshed.
     */
    public PublishSubject<List<IUserModel>> onlineUserSubject = PublishSubject.create();
    public PublishSubject<List<LPGroupItem>> groupListSubject = PublishSubject.create();
    public PublishSubject<List<LPGroupItem>> onGroupItemSubject = PublishSubject.create();
    public PublishSubject<Integer> onlineUserCountSubject = PublishSubject.create();
    /**
     * A BehaviorSubject, so a subscriber that joins late still gets the most recent speaker-add
     * event; the remove and deny subjects do not replay.
     */
    public BehaviorSubject<LPResRoomUserInModel> activeUserAddSubject = BehaviorSubject.create();
    public PublishSubject<LPResRoomUserInModel> activeUserRemoveSubject = PublishSubject.create();
    public PublishSubject<LPResRoomUserInModel> activeUserAddDenySubject = PublishSubject.create();
    public PublishSubject<List<IUserModel>> blockedUserListSubject = PublishSubject.create();
    public PublishSubject<IUserInModel> userInSubject = PublishSubject.create();
    public PublishSubject<IUserModel> userOutSubject = PublishSubject.create();
    public PublishSubject<LPUserModel> userUpdateSubject = PublishSubject.create();
    public PublishSubject<List<IUserModel>> userMoreSubject = PublishSubject.create();

    /**
     * Each server subscription is kept in its own field so destroy() can dispose it through
     * LPRxUtils.
     */
    public Disposable userMoreSub,
            userInOutSub, activeUsersSub,
            activeUserAddSub, activeUserRemoveSub, activeUserAddDenySub, userUpdateSub,
            mediaControlSub, speakApplySub,
            groupInfoSub, groupInfoUpdateSub, groupMemberSub,
            userCountSub,
            blockedUserSub, blockedUserFreeSub,
            blockedUserListSub, blockedUserFreeAllSub;

    /**
     * Zero means no count has arrived or the last count summed to zero; getAllCount then falls
     * back to counting local lists.
     */
    public int serverUserCount;    //在线人数

    /**
     * The constructor wires every subscription before any request goes out, so the replies to the
     * block-list and group-info requests at its end already have a listener.
     */
    public LPOnlineUsersViewModel(LPSDKContext LPSDKContext, LPGlobalViewModel viewModel) {
        super(LPSDKContext);

        userHandler = new LPUserHandler(LPSDKContext, pendingUserListSubject, groupListSubject);
        memberUsers = Collections.synchronizedList(new CopyOnWriteArrayList<>());
        visitorUsers = Collections.synchronizedList(new CopyOnWriteArrayList<>());

        activeUsersSub = getLPSDKContext().getRoomServer()
                .getObservableOfUserActive()
                .map(rawUsers -> new ArrayList<>(rawUsers.user_list))
                .flatMap(Observable::fromIterable)
                .map(it -> (IUserModel) it.getUser())
                .filter(it -> TextUtils.isEmpty(it.getReplaceNumber()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleActiveUser);
        // Handles one page of extra users: onUserMoreLoaded publishes the raw page and guarantees
        // a non-null list, filterOnlineUser drops offline users and self, and the rest get
        // defaults before being queued.
        userMoreSub = getLPSDKContext().getRoomServer()
                .getObservableOfUserMore()
                .map(this::onUserMoreLoaded)
                .flatMap(m -> Observable.fromIterable(m.userList))
                .filter(this::filterOnlineUser)
                .doOnNext(it -> {
                    // joinTime is set when the page arrives on the client, not taken from the
                    // server.
                    it.joinTime = new Date();
                    // Users without a type are treated as Visitor so type checks elsewhere never
                    // see null.
                    if (it.type == null) {
                        it.type = LPConstants.LPUserType.Visitor;
                    }
                    // A missing end type defaults to PC_HTML; requestAddActiveUser only refuses
                    // PC_H5, so these users stay eligible to speak.
                    if (it.endType == null) {
                        it.endType = LPConstants.LPEndType.PC_HTML;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addMoreUser, Throwable::printStackTrace);
        // User-in and user-out events come from the global view model and are merged in arrival
        // order; BUFFER keeps every event while the main thread is busy instead of dropping any.
        userInOutSub = Flowable.merge(
                viewModel.getPublishSubjectUserIn().toFlowable(BackpressureStrategy.BUFFER),
                viewModel.getPublishSubjectUserOut().toFlowable(BackpressureStrategy.BUFFER))
                .filter(it -> it != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserInOut);
        activeUserAddSub = getLPSDKContext().getRoomServer().getObservableOfActiveUserAdd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onActiveUserAdd);
        activeUserRemoveSub = getLPSDKContext().getRoomServer().getObservableOfActiveUserRemove()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onActiveUserRemove);
        activeUserAddDenySub = getLPSDKContext().getRoomServer().getObservableOfActiveUserAddDeny()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onActiveUserAddDeny);
        // Only updates that carry an LPUserModel pass on; other IUserModel kinds are dropped by
        // ofType.
        userUpdateSub = getLPSDKContext().getRoomServer().getObservableOfUserUpdate()
                .filter(it -> it.user != null)
                .map(it -> it.user)
                .ofType(LPUserModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserUpdate);
        // Media changes for users with a replacement number are ignored, matching the active-users
        // filter above.
        mediaControlSub = getLPSDKContext().getMediaVM().getMediaSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(it -> TextUtils.isEmpty(it.user.replaceUserNumber))
                .subscribe(this::onMediaControl);
        // Speak-apply replies and remote media-control commands are merged so onApplyAgreed can
        // handle both as IMediaControlModel.
        speakApplySub = getLPSDKContext().getRoomServer().getObservableOfSpeakApplyRes()
                .map(it -> (IMediaControlModel) it)
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfMediaRemoteControl()
                        .map(it -> {
                            // Remote-control messages carry only a target, so a user model is
                            // built from sendTo; without it onApplyAgreed would read a null user.
                            it.user = new LPUserModel(it.sendTo);
                            return (IMediaControlModel) it;
                        }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onApplyAgreed);
        // Group info is narrowed by filterGroups (own group only when that mode is on) before it
        // reaches the handler.
        groupInfoSub = getLPSDKContext().getRoomServer().getObservableOfGroupInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::filterGroups)
                .subscribe(this::onGroupItemsChanged);
        groupInfoUpdateSub = getLPSDKContext().getRoomServer().getObservableOfGroupInfoUpdate()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onGroupInfo);
        // Batches with no groups are skipped, and the rest are split so onGroupMemberUpdate sees
        // one group at a time.
        groupMemberSub = getLPSDKContext().getRoomServer().getObservableOfGroupMemberUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(it -> !it.groups.isEmpty())
                .flatMap(it -> Observable.fromIterable(it.groups))
                .subscribe(this::onGroupMemberUpdate);
        userCountSub = getLPSDKContext().getRoomServer().getObservableOfUserCountChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserCountChange);
        blockedUserSub = getLPSDKContext().getRoomServer().getObservableOfBlockedUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBlockedUser);
        blockedUserFreeSub = getLPSDKContext().getRoomServer().getObservableOfBlockedUserFree()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBlockedUserFree);
        blockedUserListSub = getLPSDKContext().getRoomServer().getObservableOfBlockedUserList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBlockedUserList);
        blockedUserFreeAllSub = getLPSDKContext().getRoomServer().getObservableOfBlockedUserFreeAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBlockedUserFreeAll);
        // throttleLast keeps only the newest list in each one-second window; if the handler
        // enqueues 50 users within 1 s, the roster is rebuilt once.
        disposables.add(pendingUserListSubject.throttleLast(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onOnlineUsersUpdate));
        // Group changes are throttled the same way, so bursts of member updates cause one
        // groupList rebuild per second.
        disposables.add(groupListSubject.throttleLast(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGroupListUpdate));

        // With public group rosters the current user is queued into the handler, so self shows in
        // its group list; otherwise getUser adds self by position.
        if (enableGroupUserPublic()) {
            userHandler.enqueueAddUser(getLPSDKContext().getCurrentUser());
        }
        // New small-group rooms ask for group info at start; other room types wait for the server
        // to push it.
        if (getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
            requestGroupInfoReq();
        }
        // Fetches the block list once at start; later changes arrive as block, free and free-all
        // signals.
        getLPSDKContext().getRoomServer().requestBlockUserList();
    }

    /**
     * Queues an active user into the roster and marks them as speaking. In my-group-only mode a
     * student or other non-staff user skips users from other groups, while group 0 users still
     * show.
     */
    private void handleActiveUser(IUserModel it) throws Exception {
        if (enableGroupUserPublic() && getLPSDKContext().enableMyGroupUsersPublish()
                && !getLPSDKContext().isTeacherOrAssistant()
                && it.getGroup() != 0
                && it.getGroup() != getLPSDKContext().getGroupId()) {
            //不是我的组，不展示
            LPLogger.d("******LPOnlineUsersViewModel", "getObservableOfActiveUsers");
            return;
        }
        // The user is queued into the roster before being marked active, so a speaker missing from
        // the last user page still appears in the lists.
        userHandler.enqueueAddUser((LPUserModel) it);
        // The set is checked before it is updated, so the list gains the user only on the first
        // activation.
        if (!isActiveUser(it)){
            activeUserList.add(it);
        }
        activeUserSet.add(it);
    }

    /**
     * Users from extra pages share the same queue as all other adds, so the throttled refresh
     * covers them.
     */
    private void addMoreUser(LPUserModel user) throws Exception {
        userHandler.enqueueAddUser(user);
    }

    /**
     * Shuts down in a fixed order: the handler stops, the subjects complete so downstream
     * subscribers end, then every subscription is disposed and the speaker state is cleared.
     */
    @Override
    public void destroy() {
        super.destroy();
        userHandler.stopAndClear();

        // Completing the pending subject also ends the throttled chain built on it in the
        // constructor.
        pendingUserListSubject.onComplete();
        onlineUserSubject.onComplete();
        onGroupItemSubject.onComplete();
        activeUserAddSubject.onComplete();
        activeUserRemoveSubject.onComplete();
        activeUserAddDenySubject.onComplete();
        blockedUserListSubject.onComplete();
        userInSubject.onComplete();
        userOutSubject.onComplete();
        userUpdateSubject.onComplete();
        userMoreSubject.onComplete();

        // LPRxUtils.dispose is applied to each field, so fields set to null by a subclass or never
        // assigned do not need special handling here.
        LPRxUtils.dispose(userMoreSub);
        LPRxUtils.dispose(userInOutSub);
        LPRxUtils.dispose(activeUsersSub);
        LPRxUtils.dispose(activeUserAddSub);
        LPRxUtils.dispose(activeUserAddDenySub);
        LPRxUtils.dispose(activeUserRemoveSub);
        LPRxUtils.dispose(mediaControlSub);
        LPRxUtils.dispose(groupInfoSub);
        LPRxUtils.dispose(groupInfoUpdateSub);
        LPRxUtils.dispose(groupMemberSub);
        LPRxUtils.dispose(userCountSub);
        LPRxUtils.dispose(blockedUserSub);
        LPRxUtils.dispose(blockedUserListSub);
        LPRxUtils.dispose(blockedUserFreeSub);
        LPRxUtils.dispose(blockedUserFreeAllSub);
        LPRxUtils.dispose(speakApplySub);
        LPRxUtils.dispose(userUpdateSub);
        // Disposing the composite stops both throttled refresh chains; a disposed
        // CompositeDisposable also disposes anything added to it later.
        disposables.dispose();

        // Both speaker collections are cleared together so isActiveUser and getActiveUserList stay
        // in agreement after teardown.
        if (activeUserSet != null) {
            activeUserSet.clear();
            activeUserList.clear();
        }

    }

    /**
     * True only when room info and its template type exist, the template is one-on-one, and the
     * partner config turns the option on; any missing piece yields false.
     */
    @Override
    public boolean enable1v1TeacherOffStage() {
        boolean enable = false;
        if (getLPSDKContext().getRoomInfo() != null
                && getLPSDKContext().getRoomInfo().templateType != null
                && getLPSDKContext().getRoomInfo().templateType == LPConstants.SmallClassTemplateType.ONEONONE
                && getLPSDKContext().getPartnerConfig().enable1v1TeacherOffStage) {
            enable = true;
        }
        return enable;
    }

    /**
     * Delegates to the SDK context; this flag chooses between group-based lists and the flat
     * visitor and member lists throughout the class.
     */
    @Override
    public boolean enableGroupUserPublic() {
        return getLPSDKContext().enableGroupUsersPublic();
    }

    @Override
    public boolean enableMyGroupUsersPublish() {
        return getLPSDKContext().enableMyGroupUsersPublish();
    }

    @Override
    public void freeAllBlockedUser() {
        getLPSDKContext().getRoomServer().requestBlockUserFreeAll();
    }

    @Override
    public void freeBlockedUser(String number) {
        getLPSDKContext().getRoomServer().requestBlockedUserFree(number);
    }

    @Override
    public List<IUserModel> getActiveUserList() {
        return activeUserList;
    }

    /**
     * Prefers the server's count. With serverUserCount at 0, it sums every group's users when
     * groups are public; otherwise it counts teacher plus self (if online) plus both lists, so a
     * student with teacher present, self online, 3 visitors and 4 members gives 1 + 1 + 3 + 4 = 9.
     */
    @Override
    public int getAllCount() {
        //当前登录的人数
        if (serverUserCount != 0) {
            // Any nonzero server count wins, even if the local lists are mid-refresh and disagree
            // with it.
            return serverUserCount;
        }
        int result = 0;
        if (enableGroupUserPublic()) {
            for (LPGroupItem groupItem : getGroupList()) {
                result += groupItem.userModelList.size();
            }
        } else {
            // The teacher counts separately only when the current user is not the teacher, since a
            // teacher is counted as self below.
            if (getLPSDKContext().getTeacherUser() != null
                    && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
                ++result;
            }
            if (getLPSDKContext().getCurrentUser().status == LPConstants.LPUserState.Online) {
                ++result;
            }
            result += memberUsers.size() + visitorUsers.size();
        }
        return result;
    }

    @Override
    public List<IUserModel> getBlockedUserList() {
        return blockedUserList;
    }

    @Override
    public List<LPGroupItem> getGroupList() {
        return groupList;
    }

    /**
     * Builds a fresh id-to-group map on every call; a later group with the same id replaces an
     * earlier one.
     */
    @Override
    public SparseArray<LPGroupItem> getGroupMap() {
        SparseArray<LPGroupItem> result = new SparseArray<>();
        // Iterates over a copy so a groupList rebuild during the loop cannot throw
        // ConcurrentModificationException; null entries are skipped.
        for (LPGroupItem item : new ArrayList<>(getGroupList())) {
            if (item == null) {
                continue;
            }
            result.put(item.id, item);
        }
        return result;
    }

    @Override
    public Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser() {
        return getLPSDKContext().getGlobalVM().getObservableOfBlockedUser();
    }

    @Override
    public Observable<List<IUserModel>> getObservableOfBlockedUserList() {
        return blockedUserListSubject;
    }

    @Override
    public Observable<LPError> getObservableOfKickOut() {
        return getLPSDKContext().getGlobalVM().getObservableOfKickOut();
    }

    @Override
    public Observable<List<LPGroupItem>> getObservableOfOnGroupItem() {
        return onGroupItemSubject;
    }

    /**
     * Each call builds a new chain; throttleLast passes at most one count per second, the latest,
     * and delivers it on the main thread.
     */
    @Override
    public Observable<Integer> getObservableOfOnLineUserCount() {
        return onlineUserCountSubject.throttleLast(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<List<IUserModel>> getObservableOfOnlineUser() {
        return onlineUserSubject;
    }

    @Override
    public Observable<IUserInModel> getObservableOfUserIn() {
        return userInSubject;
    }

    @Override
    public Observable<List<IUserModel>> getObservableOfUserMore() {
        return userMoreSubject;
    }

    @Override
    public Observable<IUserModel> getObservableOfUserOut() {
        return userOutSubject;
    }

    @Override
    public Observable<LPUserModel> getObservableOfUserUpdate() {
        return userUpdateSubject;
    }

    @Override
    public List<IUserModel> getOnlineUserList() {
        return onlineUserList;
    }

    /**
     * Returns a new list of users the current user can privately message: every group's users when
     * groups are public, else teacher (when self is not the teacher), then visitors, then members,
     * with self removed.
     */
    @Override
    public List<IUserModel> getPrivateUser() {
        List<IUserModel> userModelList = new ArrayList<>();
        if (enableGroupUserPublic()) {
            for (LPGroupItem groupItem : getGroupList()) {
                userModelList.addAll(groupItem.userModelList);
            }
        } else {
            if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
                userModelList.add(getLPSDKContext().getTeacherUser());
                userModelList.addAll(visitorUsers);
                userModelList.addAll(memberUsers);
            } else {
                userModelList.addAll(visitorUsers);
                userModelList.addAll(memberUsers);
            }
        }
        // Self is found by userId and removed once; the loop stops at the first match, so a second
        // copy with the same id would stay.
        IUserModel closeUser = null;
        for (int i = 0; i < userModelList.size(); i++) {
            IUserModel item = userModelList.get(i);
            if (getLPSDKContext().getCurrentUser().getUserId().equals(item.getUserId())) {
                closeUser = item;
                break;
            }
        }
        if (closeUser != null) {
            userModelList.remove(closeUser);
        }
        return userModelList;
    }

    @Override
    public Observable<LPResRoomUserInModel> getPublishSubjectOfActiveUserAdd() {
        return activeUserAddSubject;
    }

    @Override
    public Observable<LPResRoomUserInModel> getPublishSubjectOfActiveUserAddDeny() {
        return activeUserAddDenySubject;
    }

    @Override
    public Observable<LPResRoomUserInModel> getPublishSubjectOfActiveUserRemove() {
        return activeUserRemoveSubject;
    }

    /**
     * Returns a new set, so callers may change it freely. Self is included unless the current user
     * is a teacher or assistant, and HashSet removes any duplicate the handler also reports.
     */
    @Override
    public Set<LPUserModel> getStudentList() {
        Set<LPUserModel> result = new HashSet<>();

        if (getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher
                && getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Assistant) {
            result.add(getLPSDKContext().getCurrentUser());
        }
        result.addAll(userHandler.getStudents());
        return result;
    }

    /**
     * Lists users who are not speaking, in roster order: teacher, self, visitors, then members,
     * each added only when missing from activeUserSet.
     */
    @Override
    public List<IUserModel> getUnActiveUserList() {
        List<IUserModel> userList = new ArrayList<>();
        // Shortcut: when every counted user is speaking there is nothing to list, for example 5
        // speakers out of getUserCount() == 5.
        if (activeUserSet.size() == getUserCount()) {
            return userList;
        }
        //如果不在发言列表中，那么讲老师和自己假如
        if (getLPSDKContext().getTeacherUser() != null
                && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
            if (!isActiveUser(getLPSDKContext().getTeacherUser())) {
                userList.add(getLPSDKContext().getTeacherUser());
            }
        }
        //加入自己
        if (!isActiveUser(getLPSDKContext().getCurrentUser())) {
            userList.add(getLPSDKContext().getCurrentUser());
        }
        if (!visitorUsers.isEmpty()) {
            for (IUserModel user : visitorUsers) {
                boolean isInAcitveList = isActiveUser(user);
                if (!isInAcitveList) {
                    userList.add(user);
                }
            }
        }
        if (!memberUsers.isEmpty()) {
            for (IUserModel user : memberUsers) {
                boolean isInAcitveList = isActiveUser(user);
                if (!isInAcitveList) {
                    userList.add(user);
                }
            }
        }
        return userList;
    }

    /**
     * Maps a flat position to a user, in the same order getUserCount counts them. Any position at
     * or past the count returns null.
     */
    @Override
    public IUserModel getUser(int position) {
        if (position >= getUserCount()) {
            return null;
        }
        // Public group rosters outside new small-group rooms read straight from the first group's
        // list; new small-group rooms use the flat layout below.
        if (enableGroupUserPublic() && getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
            //新小班课不读取这个
            return groupList.get(0).userModelList.get(position);
        } else {
            // Three layouts: student or assistant with a teacher present (teacher, visitors, self,
            // members); no teacher (visitors, self, members); and current user is the teacher
            // (self, visitors, members).
            boolean hasTeacher = (getLPSDKContext().getTeacherUser() != null);
            int visitorCount = visitorUsers.size();
            boolean selfIsOnline = (getLPSDKContext().getCurrentUser().status == LPConstants.LPUserState.Online);
            // Example with 2 visitors and self online: position 0 is the teacher, 1 and 2 are
            // visitors, 3 gives studentIndex 1 and returns self, and 4 gives studentIndex 2 and
            // returns memberUsers[0].
            if (hasTeacher && (getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher)) {
                //老师和自己
                if (position == 0) {
                    return getLPSDKContext().getTeacherUser();
                }
                int visitorIndex = position - 1;
                if (visitorIndex < visitorCount) {
                    return visitorUsers.get(visitorIndex);
                }
                // studentIndex still includes the teacher slot, hence the extra minus one in the
                // checks below.
                int studentIndex = position - visitorCount;
                if (studentIndex - 1 == 0 && selfIsOnline) {
                    return getLPSDKContext().getCurrentUser();
                }
                return selfIsOnline ? memberUsers.get(studentIndex - 2) : memberUsers.get(studentIndex - 1);
            } else if (!hasTeacher) {
                // Without a teacher, visitors start at 0; with 2 visitors and self online,
                // position 2 is self and position 3 is memberUsers[0].
                if (position < visitorCount) {
                    return visitorUsers.get(position);
                }
                int studentIndex = position - visitorCount;
                if (studentIndex == 0 && selfIsOnline) {
                    return getLPSDKContext().getCurrentUser();
                }
                return selfIsOnline ? memberUsers.get(studentIndex - 1) : memberUsers.get(studentIndex);
            } else {
                // When the current user is the teacher, self always takes position 0, and members
                // start at position visitorCount + 1.
                if (position == 0) {
                    return getLPSDKContext().getCurrentUser();
                }
                int visitorIndex = position - 1;
                if (visitorIndex < visitorCount) {
                    return visitorUsers.get(visitorIndex);
                }
                int studentIndex = position - visitorCount;
                return memberUsers.get(studentIndex - 1);
            }
        }
    }

    /**
     * Looks up by userId in the same priority as the roster: teacher, self, then group lists or
     * the handler's students and other users; returns null when nothing matches.
     */
    @Override
    public IUserModel getUserById(String userId) {
        if (getLPSDKContext().getTeacherUser() != null) {
            if (getLPSDKContext().getTeacherUser().getUserId().equals(userId)) {
                return getLPSDKContext().getTeacherUser();
            }
        }
        if (getLPSDKContext().getCurrentUser() != null) {
            if (getLPSDKContext().getCurrentUser().getUserId().equals(userId)) {
                return getLPSDKContext().getCurrentUser();
            }
        }
        if (enableGroupUserPublic()) {
            for (LPGroupItem groupItem : getGroupList()) {
                if (groupItem == null) {
                    continue;
                }
                for (LPUserModel model : groupItem.userModelList) {
                    if (TextUtils.equals(userId, model.userId)) {
                        return model;
                    }
                }
            }
        } else {
            // The handler's collections are copied before iterating so concurrent enqueue work
            // cannot disturb the loop; students are searched before other users.
            Set<LPUserModel> studentSet = new CopyOnWriteArraySet<>(userHandler.getStudents());
            Set<LPUserModel> memberSet = new CopyOnWriteArraySet<>(userHandler.getOtherUsers());
            for (LPUserModel user : studentSet) {
                if (user.getUserId().equals(userId)) {
                    return user;
                }
            }
            for (LPUserModel user : memberSet) {
                if (user.getUserId().equals(userId)) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Same search order as getUserById but matched on user number; unlike that method, it does not
     * skip null group entries.
     */
    @Override
    public IUserModel getUserByNumber(String number) {
        if (getLPSDKContext().getTeacherUser() != null) {
            if (getLPSDKContext().getTeacherUser().getNumber().equals(number)) {
                return getLPSDKContext().getTeacherUser();
            }
        }
        if (getLPSDKContext().getCurrentUser() != null) {
            if (getLPSDKContext().getCurrentUser().getNumber().equals(number)) {
                return getLPSDKContext().getCurrentUser();
            }
        }
        if (enableGroupUserPublic()) {
            for (LPGroupItem groupItem : getGroupList()) {
                for (LPUserModel model : groupItem.userModelList) {
                    if (TextUtils.equals(number, model.number)) {
                        return model;
                    }
                }
            }
        } else {
            // HashSet copies remove duplicates before the scan; iteration order within each set is
            // unspecified, but the number is expected to match one user.
            Set<LPUserModel> studentSet = new HashSet<>(userHandler.getStudents());
            Set<LPUserModel> memberSet = new HashSet<>(userHandler.getOtherUsers());
            for (LPUserModel user : studentSet) {
                if (user.getNumber().equals(number)) {
                    return user;
                }
            }
            for (LPUserModel user : memberSet) {
                if (user.getNumber().equals(number)) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Counts the users getUser can index. In new small-group rooms with public groups, and
     * whenever groups are not public, this is teacher (if self is not the teacher) plus self (if
     * online) plus both lists.
     */
    @Override
    public int getUserCount() {
        if (enableGroupUserPublic()) {
            if (getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
                int num = 0;
                //是否有老师
                if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
                    num = num + 1;
                }
                //自己
                if (getLPSDKContext().getCurrentUser().status == LPConstants.LPUserState.Online) {
                    num = num + 1;
                }
                return num + memberUsers.size() + visitorUsers.size();
            } else {
                // With public groups in other rooms, only the first group's list counts, and only
                // when its first user has groupId 0; otherwise control reaches the final return 0.
                List<LPGroupItem> groupItems = getGroupList();
                if (groupItems.size() <= 0) {
                    return 0;
                }
                List<LPUserModel> allList = groupItems.get(0).userModelList;
                if (allList.size() <= 0) {
                    return 0;
                }
                // For example, a first group of 12 users whose first entry is in group 0 gives 12,
                // while the same group with a first entry in group 3 gives 0.
                if (allList.get(0).groupId == 0) {
                    return allList.size();
                }
            }
        } else {
            int num = 0;
            //是否有老师
            if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
                num = num + 1;
            }
            //自己
            if (getLPSDKContext().getCurrentUser().status == LPConstants.LPUserState.Online) {
                num = num + 1;
            }
            return num + memberUsers.size() + visitorUsers.size();
        }
        return 0;
    }

    /**
     * Membership depends on the user model's equals and hashCode, since activeUserSet is a
     * HashSet.
     */
    @Override
    public boolean isActiveUser(IUserModel user) {
        return activeUserSet.contains(user);
    }

    /**
     * Asks for the next page with -1 as the group argument; the page arrives through the userMore
     * stream wired in the constructor.
     */
    @Override
    public void loadMoreUser() {
        getLPSDKContext().getRoomServer().requestUserMore(PAGE_SIZE, -1);
    }

    /**
     * Users on the PC_H5 end are silently not sent; all other end types are passed to the room
     * server, and the result arrives as an add or add-deny signal.
     */
    @Override
    public void requestAddActiveUser(IUserModel userModel) {
        if (userModel.getEndType() == LPConstants.LPEndType.PC_H5) {
            return;
        }
        getLPSDKContext().getRoomServer().requestAddActiveUser(userModel);
    }

    @Override
    public void requestGroupInfoReq() {
        getLPSDKContext().getRoomServer().requestGroupInfoReq();
    }

    @Override
    public void requestKickOutUser(String number) {
        getLPSDKContext().getGlobalVM().requestKickOutUser(number, false, true);
    }

    @Override
    public void requestRemoveActiveUser(IUserModel userModel) {
        getLPSDKContext().getRoomServer().requestRemoveActiveUser(userModel);
    }

    /**
     * Reports media state for the current user from app visibility and runtime permissions, then
     * sends it through the two-argument overload.
     */
    @Override
    public void updateMediaState() {
        // In the background both audio and video are reported as Backstage whatever the
        // permissions, and nothing else is checked.
        if (!CommonUtils.isAppForeground(getLPSDKContext().getContext())) {
            updateMediaState(LPConstants.MediaState.Backstage, LPConstants.MediaState.Backstage);
            return;
        }
        LPConstants.MediaState videoState;
        LPConstants.MediaState audioState;
        if (ContextCompat.checkSelfPermission(getLPSDKContext().getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            videoState = LPConstants.MediaState.Normal;
        } else {
            videoState = LPConstants.MediaState.PermissionDeny;
        }
        if (ContextCompat.checkSelfPermission(getLPSDKContext().getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            audioState = LPConstants.MediaState.Normal;
        } else {
            audioState = LPConstants.MediaState.PermissionDeny;
        }
        updateMediaState(audioState, videoState);
    }

    /**
     * Empty or null becomes "" so the server always gets a string; the local user is updated
     * before the request is sent.
     */
    @Override
    public void updateReplacedNumber(String replacedNumber) {
        if (TextUtils.isEmpty(replacedNumber)) {
            replacedNumber = "";
        }

        getLPSDKContext().getCurrentUser().userNumberReplaceMe = replacedNumber;

        getLPSDKContext().getRoomServer().requestUserUpdate(String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                getLPSDKContext().getCurrentUser().getNumber(),
                replacedNumber);
    }

    @Override
    public void loadMoreUser(int groupId) {
        getLPSDKContext().getRoomServer().requestUserMore(PAGE_SIZE, groupId);
    }

    @Override
    public void requestKickOutUser(String number, boolean isBlock) {
        getLPSDKContext().getGlobalVM().requestKickOutUser(number, false, isBlock);
    }

    /**
     * Publishes every page, empty ones included, to userMoreSubject, and always returns a model
     * whose userList is non-null so the following flatMap can iterate it.
     */
    private LPResRoomUserMoreModel onUserMoreLoaded(LPResRoomUserMoreModel model) throws Exception {
        if (model.userList == null || model.userList.isEmpty()) {
            if (model.userList == null) {
                model.userList = new ArrayList<>();
            }
            // force refresh
            userHandler.requestRefresh();
        }
        // A copy is emitted so later changes to model.userList do not reach subscribers.
        userMoreSubject.onNext(new ArrayList<>(model.userList));
        return model;
    }

    /**
     * The set is checked before the add, so a repeated add event does not duplicate the list
     * entry, but subscribers are still notified each time.
     */
    private void onActiveUserAdd(LPResRoomUserInModel it) throws Exception {
        if (!isActiveUser(it.getUser())) {
            activeUserList.add(it.getUser());
        }
        activeUserSet.add(it.getUser());
        activeUserAddSubject.onNext(it);
    }

    /**
     * Handles one merged in or out event. An arriving teacher is recorded in the context and every
     * arrival is queued. A departure is resolved to the cached user when possible and announced
     * before being queued for removal.
     */
    private void onUserInOut(LPResRoomModel event) throws Exception {
        if (event instanceof LPResRoomUserInModel) {
            LPResRoomUserInModel inModel = (LPResRoomUserInModel) event;
            if (inModel.getUser().getType() == LPConstants.LPUserType.Teacher) {
                getLPSDKContext().setTeacherUser((LPUserModel) inModel.getUser());
            }
            userHandler.enqueueAddUser(inModel.user);
            userInSubject.onNext(inModel);
        } else {
            // user out
            LPUserModel exitUser = new LPUserModel();
            // Only the userId is known from the out event, so the cached model is looked up by it
            // to give subscribers full details.
            exitUser.userId = event.userId;
            IUserModel cachedUser = getUserById(exitUser.userId);
            if (cachedUser == null) {
                LPResRoomUserOutModel outModel = (LPResRoomUserOutModel) event;
                // When the user was never cached, details come from the sender info on the signal
                // if present; otherwise only the userId is filled.
                if (outModel.signalSendBy != null) {
                    exitUser.number = outModel.signalSendBy.number;
                    exitUser.name = outModel.signalSendBy.name;
                    exitUser.endType = LPConstants.LPEndType.from(outModel.signalSendBy.endType);
                    exitUser.type = LPConstants.LPUserType.from(outModel.signalSendBy.type);
                }
                cachedUser = exitUser;
            }
            // Subscribers hear of the exit before the removal is queued, so lookups made in their
            // callbacks can still find the user.
            userOutSubject.onNext(cachedUser);
            userHandler.enqueueRemoveUser((LPUserModel) cachedUser);
            // Removal from the speaker collections uses the id-only exitUser, so it matches cached
            // entries only as far as the model's equality allows.
            activeUserList.remove(exitUser);
            activeUserSet.remove(exitUser);
            // The teacher reference is cleared only when the leaving id matches, so teacher-based
            // positions in getUser drop the teacher slot.
            if (getLPSDKContext().getTeacherUser() != null
                    && exitUser.userId.equals(getLPSDKContext().getTeacherUser().getUserId())) {
                getLPSDKContext().setTeacherUser(null);
            }
        }
    }

    /**
     * Sends the given states for the current user; only when both are None is nothing changed or
     * sent, so one None with the other set is still stored and sent.
     */
    @Override
    public void updateMediaState(LPConstants.MediaState audioState, LPConstants.MediaState videoState) {
        if (videoState == LPConstants.MediaState.None &&
                audioState == LPConstants.MediaState.None) {
            return;
        }
        getLPSDKContext().getCurrentUser().audioState = audioState;
        getLPSDKContext().getCurrentUser().videoState = videoState;

        getLPSDKContext().getRoomServer().requestUserUpdate(String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                getLPSDKContext().getCurrentUser().getNumber(),
                audioState,
                videoState);
    }

    /**
     * For users already cached, only audio, video and camera-cover fields are copied and the
     * cached object is emitted; unknown users are passed through unchanged.
     */
    private void onUserUpdate(LPUserModel it1) throws Exception {
        //已缓存的用户只更新音视频状态和摄像头遮挡
        LPUserModel user = (LPUserModel) getUserById(it1.userId);
        if (user == null) {
            userUpdateSubject.onNext(it1);
        } else {
            user.audioState = it1.audioState;
            user.videoState = it1.videoState;
            user.cameraCover = it1.cameraCover;
            userUpdateSubject.onNext(user);
        }
    }

    /**
     * Has a side effect besides filtering: any teacher in a user page becomes the context's
     * teacher, even though the teacher is then kept only if online and not self.
     */
    private boolean filterOnlineUser(LPUserModel it) throws Exception {
        if (it.getType() == LPConstants.LPUserType.Teacher) {
            getLPSDKContext().setTeacherUser(it);
        }
        boolean isSelf = getLPSDKContext().getCurrentUser().getUserId().equals(it.getUserId());

        return (it.status == LPConstants.LPUserState.Online && !isSelf);
    }

    /**
     * Removes the user from both speaker collections before notifying subscribers, so their
     * callbacks already see the updated state.
     */
    private void onActiveUserRemove(LPResRoomUserInModel it) throws Exception {
        LPLogger.d("wtf", "remove user " + it.getUser().toString());
        activeUserSet.remove(it.getUser());
        activeUserList.remove(it.getUser());
        activeUserRemoveSubject.onNext(it);
        LPLogger.d("wtf", "activeUserList " + activeUserSet.size());
    }

    /**
     * Only an agreed request for the current user marks them as speaking; agreements for other
     * users do not change activeUserSet here.
     */
    private void onApplyAgreed(IMediaControlModel it) throws Exception {
        if (it.isApplyAgreed() && getLPSDKContext().getCurrentUser().getUserId().equals(it.getUser().getUserId())) {
            if (!isActiveUser(it.getUser())) {
                activeUserList.add(it.getUser());
            }
            activeUserSet.add(it.getUser());
        }
    }

    /**
     * Updates the speaker state from a media change; in new small-group rooms a student's view
     * also gains the speaking students of other groups.
     */
    private void onMediaControl(LPMediaModel lpMediaModel) throws Exception {
        // All five conditions must hold: new small-group room, both users are students, both have
        // nonzero groups, and the groups differ.
        if (getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup
                && getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student
                && lpMediaModel.user.getType() == LPConstants.LPUserType.Student
                && getLPSDKContext().getCurrentUser().groupId != 0 && lpMediaModel.user.groupId != 0
                && lpMediaModel.user.groupId != getLPSDKContext().getCurrentUser().groupId) {
            userHandler.enqueueAddUser(lpMediaModel.user);
        }

        // A user with audio off, video off and no keep-alive stops being a speaker; any one of the
        // three keeps or makes them one.
        if (!lpMediaModel.audioOn && !lpMediaModel.videoOn && !lpMediaModel.keepAlive) {
            activeUserSet.remove(lpMediaModel.getUser());
            activeUserList.remove(lpMediaModel.getUser());
        } else {
            if (!isActiveUser(lpMediaModel.getUser())) {
                activeUserList.add(lpMediaModel.getUser());
            }
            activeUserSet.add(lpMediaModel.getUser());
        }
    }

    /**
     * Returns a new list; in my-group-only mode it holds at most the one group whose id equals the
     * current group id, and otherwise every group in order. A null groups array gives an empty
     * list.
     */
    private ArrayList filterGroups(LPResRoomGroupInfoModel it) throws Exception {
        ArrayList<LPResRoomGroupInfoModel.GroupItem> items = new ArrayList<>();
        if (it.groups == null) {
            return items;
        }
        for (int i = 0; i < it.groups.length; i++) {
            // The break stops at the first match, so a second group with the same id is never
            // added.
            if (getLPSDKContext().enableMyGroupUsersPublish()) {
                if (it.groups[i].id == getLPSDKContext().getGroupId()) {
                    //过滤其他组 只展示我自己组的
                    items.add(it.groups[i]);
                    break;
                }
            } else {
                items.add(it.groups[i]);
            }
        }
        return items;
    }

    private void onActiveUserAddDeny(LPResRoomUserInModel it) throws Exception {
        activeUserAddDenySubject.onNext(it);
    }

    /**
     * Does nothing unless groups are public. Empty results are dropped, except in new small-group
     * rooms, where a default group 0 is created so members still have a group to show in.
     */
    private void onGroupItemsChanged(ArrayList data) throws Exception {
        if (!enableGroupUserPublic()) {
            return;
        }
        if (getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup
                && data.isEmpty()) {
            //新小班課暫時沒有分組，創建一個0默認組
            data.add(new LPResRoomGroupInfoModel().newGroupItem(0));
        }
        // Reached with an empty list only outside new small-group rooms, where no group data is
        // queued.
        if (data.isEmpty()) {
            return;
        }
        userHandler.enqueueGroupInfoAdd(data);
    }

    /**
     * Queues a copy of the groups as an update; the award request follows only when the groups
     * array is present.
     */
    private void onGroupInfo(LPResRoomGroupInfoModel it) throws Exception {
        if (it.groups != null) {
            userHandler.enqueueGroupInfoUpdate(new ArrayList(Arrays.asList(it.groups)));
            getLPSDKContext().getRoomServer().requestGroupInfoAward();
        }
    }

    /**
     * If the current user's number is among the members, the context's group id becomes this
     * group's id before the update is queued, so group filters elsewhere use the new group.
     */
    private void onGroupMemberUpdate(LPResRoomGroupMemberModel.GroupItem it) throws Exception {
        if (it.members == null || it.members.isEmpty()) {
            return;
        } else {
            for (LPResRoomGroupMemberModel.GroupMember item : it.members) {
                if (TextUtils.equals(item.userNum, getLPSDKContext().getCurrentUser().getNumber())) {
                    getLPSDKContext().setGroupId(it.id);
                    break;
                }
            }
        }
        getLPSDKContext().getRoomServer().requestGroupInfoAward();
        userHandler.enqueueGroupMemberUpdate(it);
    }

    /**
     * The emitted data is the latest throttled value from groupListSubject, while groupList itself
     * is rebuilt from the handler's sorted groups.
     */
    private void onGroupListUpdate(List data) throws Exception {
        // group list update
        groupList.clear();
        // Clear and refill keep the same list instance, so callers holding getGroupList() see the
        // new contents.
        groupList.addAll(userHandler.getSortedGroupItems());
        onGroupItemSubject.onNext(data);
    }

    /**
     * Recomputes serverUserCount from each count event and emits it, picking one of four rules by
     * room mode.
     */
    private void onUserCountChange(LPResRoomUserCountModel it) throws Exception {
        // Reset first because every rule below accumulates or assigns from scratch.
        serverUserCount = 0;
        // Public groups outside new small-group rooms sum per-group counts; in my-group-only mode
        // only the own group and group 0 count, so {0:3, 5:10, 7:4} with own group 5 gives 13.
        if (enableGroupUserPublic() && getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
            userHandler.setGroupCounts(it.groupCnt);
            for (Map.Entry<Integer, Integer> entry : it.groupCnt.entrySet()) {
                if (getLPSDKContext().enableMyGroupUsersPublish()) {
                    if (entry.getKey() != getLPSDKContext().getGroupId() && entry.getKey() != 0) {
                        continue;
                    }
                    serverUserCount += entry.getValue();
                } else {
                    serverUserCount += entry.getValue();
                }
            }
        } else if (getLPSDKContext().isGroupLive() && (getLPSDKContext().getCurrentUser().groupId != 0 || !getLPSDKContext().isTeacherOrAssistant())) {
            // In group live for anyone in a group or any non-staff user, only group 0 and the
            // user's own groupId are summed, for example 3 + 10 = 13 for the same map with groupId
            // 5.
            for (Map.Entry<Integer, Integer> entry : it.groupCnt.entrySet()) {
                if (entry.getKey() == 0 || entry.getKey() == getLPSDKContext().getCurrentUser().groupId) {
                    serverUserCount += entry.getValue();
                }
            }
        } else if (getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
            // New small-group rooms take the server's total as given.
            serverUserCount = it.userCount;
        } else {
            // Otherwise the context decides between the accumulated count and the current online
            // count.
            serverUserCount = getLPSDKContext().getDisplayAccumulateUserSrc() ?
                    it.accumulativeUserCount : it.userCount;
        }
        onlineUserCountSubject.onNext(serverUserCount);
    }

    /**
     * A block event triggers a refetch of the full list instead of a local patch; the list updates
     * when the reply reaches onBlockedUserList.
     */
    private void onBlockedUser(LPResRoomBlockedUserModel it) throws Exception {
        getLPSDKContext().getRoomServer().requestBlockUserList();
    }

    /**
     * Ignores messages without a number. Otherwise the first blocked user with that number is
     * removed, and subscribers are notified only if one was found.
     */
    private void onBlockedUserFree(LPJsonModel it) throws Exception {
        if (it.data == null || it.data.get("number") == null) {
            return;
        }
        String freeNumber = it.data.get("number").getAsString();
        IUserModel removeUser = null;
        for (IUserModel user : blockedUserList) {
            if (user.getNumber().equals(freeNumber)) {
                removeUser = user;
                break;
            }
        }
        if (removeUser != null) {
            blockedUserList.remove(removeUser);
            blockedUserListSubject.onNext(blockedUserList);
        }
    }

    /**
     * Replaces the whole block list with the server's array and emits the same list instance.
     */
    private void onBlockedUserList(LPResRoomBlockedUserListMOdel it) throws Exception {
        if (it == null) {
            return;
        }
        blockedUserList.clear();
        blockedUserList.addAll(Arrays.asList(it.blockedUserList));
        blockedUserListSubject.onNext(blockedUserList);
    }

    /**
     * Clears the list and emits the now-empty list without waiting for a server reply.
     */
    private void onBlockedUserFreeAll(LPResRoomModel it) throws Exception {
        blockedUserList.clear();
        blockedUserListSubject.onNext(blockedUserList);
    }

    /**
     * Runs at most once per second. It refreshes memberUsers and visitorUsers from the handler and
     * passes on the pending list.
     */
    private void onOnlineUsersUpdate(List data) throws Exception {
        // users update
        memberUsers.clear();
        memberUsers.addAll(userHandler.getOtherUsers());
        visitorUsers.clear();
        visitorUsers.addAll(userHandler.getStudents());

        // PublishSubject delivers synchronously, so subscribers run before onlineUserList is
        // refilled and, during their callback, getOnlineUserList still returns the previous
        // contents.
        onlineUserSubject.onNext(data);
        onlineUserList.clear();
        onlineUserList.addAll(data);
    }
}
