/*
 * Declares the contract of the room's online-user view model. It has snapshot queries for users,
 * groups, blocked users and counts, and request methods that ask for changes such as kicking out,
 * stage add or remove, unblocking and loading more users. RxJava Observables report joins, leaves,
 * updates, counts and request outcomes. Several operations come as overload pairs, one of which
 * takes extra arguments.
 */
package com.baijiayun.livecore.viewmodels;

import android.util.SparseArray;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserInModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;

import io.reactivex.Observable;

import java.util.List;
import java.util.Set;

/**
 * Online users of a room: active (on-stage) users, groups, blocked users, counts and the join,
 * leave and update streams.
 */
public interface OnlineUserVM {

    boolean enable1v1TeacherOffStage();

    boolean enableGroupUserPublic();

    boolean enableMyGroupUsersPublish();

    void freeAllBlockedUser();

    void freeBlockedUser(String number);

    List<IUserModel> getActiveUserList();

    int getAllCount();

    List<IUserModel> getBlockedUserList();

    List<LPGroupItem> getGroupList();

    /**
     * An Android SparseArray maps int keys to groups without boxing them, unlike the list form
     * above.
     */
    SparseArray<LPGroupItem> getGroupMap();

    Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser();

    Observable<List<IUserModel>> getObservableOfBlockedUserList();

    Observable<LPError> getObservableOfKickOut();

    Observable<List<LPGroupItem>> getObservableOfOnGroupItem();

    Observable<Integer> getObservableOfOnLineUserCount();

    Observable<List<IUserModel>> getObservableOfOnlineUser();

    Observable<IUserInModel> getObservableOfUserIn();

    Observable<List<IUserModel>> getObservableOfUserMore();

    Observable<IUserModel> getObservableOfUserOut();

    Observable<LPUserModel> getObservableOfUserUpdate();

    List<IUserModel> getOnlineUserList();

    List<IUserModel> getPrivateUser();

    /**
     * Typed as Observable despite the name, so callers can only subscribe and cannot push events.
     */
    Observable<LPResRoomUserInModel> getPublishSubjectOfActiveUserAdd();

    Observable<LPResRoomUserInModel> getPublishSubjectOfActiveUserAddDeny();

    Observable<LPResRoomUserInModel> getPublishSubjectOfActiveUserRemove();

    /**
     * A Set, so the result has no guaranteed order and no two elements that are equal by equals.
     */
    Set<LPUserModel> getStudentList();

    List<IUserModel> getUnActiveUserList();

    IUserModel getUser(int position);

    IUserModel getUserById(String userId);

    IUserModel getUserByNumber(String number);

    int getUserCount();

    boolean isActiveUser(IUserModel user);

    void loadMoreUser();

    void requestAddActiveUser(IUserModel userModel);

    void requestGroupInfoReq();

    void requestKickOutUser(String number);

    void requestRemoveActiveUser(IUserModel userModel);

    void updateMediaState();

    void updateReplacedNumber(String replacedNumber);

    /**
     * Overload of loadMoreUser() that takes a group id.
     */
    void loadMoreUser(int groupId);

    void requestKickOutUser(String number, boolean isBlock);

    /**
     * Overload of updateMediaState() that takes the audio and video states explicitly.
     */
    void updateMediaState(LPConstants.MediaState audioState, LPConstants.MediaState videoState);

    void destroy();
}
