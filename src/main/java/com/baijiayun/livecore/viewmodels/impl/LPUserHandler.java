/*
 * Keeps the room's user list and group list current on one background worker thread, and publishes
 * snapshots of both through the two PublishSubjects. Callers on any thread only build a Message
 * and offer it to messageQueue. InnerThread takes messages one at a time and updates students,
 * otherUsers and groupItems. It then emits the user list and, except for refresh requests, the
 * group list. Because a single worker drains the queue, messages are applied strictly in the order
 * they were queued.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants.LPUserType;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupMemberModel;
import com.baijiayun.livecore.utils.LPLogger;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Group member lists are kept only when sdkContext.enableGroupUsersPublic() is true at the moment
 * an add or remove message runs. The students and otherUsers sets are kept either way.
 */
class LPUserHandler {

    /**
     * The worker puts only assistants here: those other than the current user whose groupId
     * matches the current user's group or is 0.
     */
    public Set<LPUserModel> otherUsers; // 除了student和teacher以外的其他用户
    /**
     * Holds students and visitors; each emitUserList call removes the current user from this set.
     */
    public Set<LPUserModel> students;

    public InnerThread thread;
    /**
     * Unbounded deque shared by every InnerThread instance, so messages still queued when
     * restartThread runs are taken by the replacement thread.
     */
    public LinkedBlockingDeque<Message> messageQueue = new LinkedBlockingDeque<>();

    public PublishSubject<List<IUserModel>> userListObserver;
    public PublishSubject<List<LPGroupItem>> groupListObserver;
    /**
     * Master group list in arrival order; as a CopyOnWriteArrayList, readers iterating it through
     * getGroupItems see a snapshot while the worker changes it.
     */
    public List<LPGroupItem> groupItems;
    /**
     * Optional per-group totals keyed by group id; when an entry exists it replaces the member
     * list size as the count in emitGroupList.
     */
    public Map<Integer, Integer> groupCounts;
    /**
     * Rebuilt by each emitGroupList as detached copies sorted by id, including group 0, which the
     * emitted list leaves out.
     */
    public List<LPGroupItem> sortedGroupItems;
    public LPSDKContext sdkContext;

    public LPUserHandler(
            LPSDKContext sdkContext,
            PublishSubject<List<IUserModel>> userListObserver,
            PublishSubject<List<LPGroupItem>> groupListObserver) {
        this.otherUsers = Collections.synchronizedSet(new HashSet<>());
        this.students = Collections.synchronizedSet(new HashSet<>());
        this.groupItems = new CopyOnWriteArrayList<>();
        this.sortedGroupItems = new ArrayList<>();
        this.userListObserver = userListObserver;
        this.groupListObserver = groupListObserver;
        this.sdkContext = sdkContext;
        restartThread();
    }

    /**
     * Work item for the worker: what selects the case in InnerThread.run, user is set for add and
     * remove, and payload carries an ArrayList of group info items for info add and update, or a
     * single member GroupItem for member update.
     */
    public static final class Message {
        public int what;
        public LPUserModel user;
        public Object payload;

        private Message() {}
    }

    public class InnerThread extends Thread {
        public static final int WHAT_ADD_USER = 0;
        public static final int WHAT_REMOVE_USER = 1;
        /**
         * WHAT_RESERVED has no case of its own, so it only triggers the two emits; WHAT_REFRESH
         * emits the user list alone.
         */
        public static final int WHAT_RESERVED = 2;
        public static final int WHAT_GROUP_INFO_ADD = 3;
        public static final int WHAT_REFRESH = 4;
        public static final int WHAT_GROUP_INFO_UPDATE = 5;
        public static final int WHAT_GROUP_MEMBER_UPDATE = 6;

        private InnerThread() {}

        @Override
        public void run() {
            // Runs until interrupted; the InterruptedException handler sets the flag again,
            // because throwing clears it, so this check ends the loop.
            while (!isInterrupted()) {
                try {
                    Message msg = messageQueue.take();
                    if (msg == null) {
                        continue;
                    }
                    switch (msg.what) {
                        case WHAT_ADD_USER:
                            // A user id of "-1" is skipped entirely; the continue also skips both
                            // emits for this message.
                            if ("-1".equals(msg.user.userId)) continue;
                            if (sdkContext.enableGroupUsersPublic()) {
                                removeUserFromGroups(msg.user);//当用户信息发生变化的时候先从所在分组中移除
                                // The user goes into the group matching its current groupId; that
                                // group is created if no info for it has arrived yet.
                                LPGroupItem group = getOrCreateGroup(msg.user.groupId);
                                // Within a group, teachers go first, assistants go before the
                                // first student, and everyone else goes at the end. For example,
                                // [T, A1, S1, S2] plus assistant A2 gives [T, A1, A2, S1, S2];
                                // with no student present, A2 is appended.
                                if (msg.user.getType() == LPUserType.Teacher) {
                                    group.userModelList.add(0, msg.user);
                                } else if (msg.user.getType() == LPUserType.Assistant) {
                                    int index = -1;
                                    for (int i = 0; i < group.userModelList.size(); i++) {
                                        if (group.userModelList.get(i).getType() == LPUserType.Student) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    if (index == -1) {
                                        group.userModelList.add(msg.user);
                                    } else {
                                        group.userModelList.add(index, msg.user);
                                    }
                                } else {
                                    group.userModelList.add(msg.user);
                                }
                            }
                            // Visitors are counted with students. Teachers and other types land in
                            // neither set, because emitUserList reads the teacher from sdkContext.
                            if (msg.user.getType() == LPUserType.Student || msg.user.getType() == LPUserType.Visitor) {
                                students.add(msg.user);
                            } else if (msg.user.getType() == LPUserType.Assistant) {
                                // The current user is skipped here because emitUserList adds it
                                // separately.
                                if (!sdkContext.getCurrentUser().getUserId().equals(msg.user.getUserId())) {
                                    //分组的时候只显示自己所在小班的分班助教
                                    if (sdkContext.getCurrentUser().groupId == msg.user.groupId
                                            || msg.user.groupId == 0) {
                                        otherUsers.add(msg.user);
                                    }
                                }
                            }
                            break;
                        case WHAT_REMOVE_USER:
                            // Removal needs no type check: the user is taken out of both sets and,
                            // when groups are kept, out of the first group holding its number.
                            if (sdkContext.enableGroupUsersPublic()) {
                                removeUserFromGroups(msg.user);
                            }
                            students.remove(msg.user);
                            otherUsers.remove(msg.user);
                            break;
                        case WHAT_GROUP_INFO_ADD:
                            // Unchecked cast; a payload of another type throws ClassCastException,
                            // which the RuntimeException handler logs without stopping the loop.
                            ArrayList<LPResRoomGroupInfoModel.GroupItem> addInfos = (ArrayList<LPResRoomGroupInfoModel.GroupItem>) msg.payload;
                            for (int i = 0; i < addInfos.size(); i++) {
                                LPResRoomGroupInfoModel.GroupItem groupItem = addInfos.get(i);
                                LPGroupItem group = getOrCreateGroup(groupItem.id);
                                // Only the group's info model is replaced; its member list is
                                // kept.
                                group.groupItemModel = groupItem;
                            }
                            break;
                        case WHAT_GROUP_INFO_UPDATE:
                            LPLogger.d("******LPUserHandler", "run : WHAT_GROUP_INFO_UPDATE");
                            ArrayList<LPResRoomGroupInfoModel.GroupItem> updateInfos = (ArrayList<LPResRoomGroupInfoModel.GroupItem>) msg.payload;
                            for (int i = 0; i < updateInfos.size(); i++) {
                                LPResRoomGroupInfoModel.GroupItem groupItem = updateInfos.get(i);
                                // addGroup false drops the whole group, with its members, from
                                // groupItems.
                                if (groupItem.addGroup) {
                                    LPGroupItem group = getOrCreateGroup(groupItem.id);
                                    group.groupItemModel = groupItem;
                                } else {
                                    removeGroup(groupItem.id);
                                }
                            }
                            break;
                        case WHAT_GROUP_MEMBER_UPDATE:
                            LPLogger.d("******LPUserHandler", "run : WHAT_GROUP_MEMBER_UPDATE");
                            LPResRoomGroupMemberModel.GroupItem item = (LPResRoomGroupMemberModel.GroupItem) msg.payload;
                            assignMembers(item);
                            break;
                        default: break;
                    }
                    // Both lists are emitted again after every message, even one that changed
                    // nothing.
                    emitUserList();
                    if (msg.what != WHAT_REFRESH)
                        emitGroupList();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (RuntimeException e) {
                    LPLogger.d("******LPUserHandler", "run : " + e);
                }
            }
        }

    }

    /**
     * Interrupts the previous worker only if it was started (state not NEW), then starts a fresh
     * one on the same queue. The constructor calls this while thread is still null.
     */
    public final void restartThread() {
        if (thread != null && thread.getState() != Thread.State.NEW) {
            thread.interrupt();
        }
        thread = new InnerThread();
        thread.start();
    }

    /**
     * Each enqueue method calls offer on an unbounded LinkedBlockingDeque, which does not block,
     * so the caller returns at once and the worker applies the change later.
     */
    public void enqueueAddUser(LPUserModel user) {
        Message msg = new Message();
        msg.what = InnerThread.WHAT_ADD_USER;
        msg.user = user;
        messageQueue.offer(msg);
    }

    public void enqueueRemoveUser(LPUserModel user) {
        Message msg = new Message();
        msg.what = InnerThread.WHAT_REMOVE_USER;
        msg.user = user;
        messageQueue.offer(msg);
    }

    /**
     * Emits only the user list, since the worker skips emitGroupList for this code.
     */
    public void requestRefresh() {
        Message msg = new Message();
        msg.what = InnerThread.WHAT_REFRESH;
        messageQueue.offer(msg);
    }

    public void enqueueGroupInfoAdd(ArrayList<LPResRoomGroupInfoModel.GroupItem> groupInfos) {
        Message msg = new Message();
        msg.what = InnerThread.WHAT_GROUP_INFO_ADD;
        msg.payload = groupInfos;
        messageQueue.offer(msg);
    }

    public void enqueueGroupInfoUpdate(ArrayList<LPResRoomGroupInfoModel.GroupItem> groupInfos) {
        Message msg = new Message();
        msg.what = InnerThread.WHAT_GROUP_INFO_UPDATE;
        msg.payload = groupInfos;
        messageQueue.offer(msg);
    }

    public void enqueueGroupMemberUpdate(LPResRoomGroupMemberModel.GroupItem groupItem) {
        Message msg = new Message();
        msg.what = InnerThread.WHAT_GROUP_MEMBER_UPDATE;
        msg.payload = groupItem;
        messageQueue.offer(msg);
    }

    /**
     * Emits on the worker thread, after the messages already queued.
     */
    public void setGroupCounts(Map<Integer, Integer> counts) {
        // The map is stored at once on the caller's thread. The queued reserved message has no
        // case of its own and only makes the worker run both emits.
        this.groupCounts = counts;
        Message msg = new Message();
        msg.what = InnerThread.WHAT_RESERVED;
        messageQueue.offer(msg);
    }

    /**
     * Interrupting ends the worker's loop but leaves messageQueue as it is, so a later
     * restartThread processes what is still queued.
     */
    public void stopAndClear() {
        if (thread != null) {
            thread.interrupt();
        }
        otherUsers.clear();
        students.clear();
    }

    public Set<LPUserModel> getOtherUsers() {
        return otherUsers;
    }

    public Set<LPUserModel> getStudents() {
        return students;
    }

    /**
     * Builds the list in a fixed order: the teacher from sdkContext (unless the current user is
     * the teacher), then otherUsers, then the current user (moved to the front when it is the
     * teacher), then the students. For example, current student S1, teacher T, assistant A and
     * students {S1, S2} give [T, A, S1, S2].
     */
    public final void emitUserList() {
        List<IUserModel> users = new ArrayList<>();
        if (sdkContext.getTeacherUser() != null) {
            if (sdkContext.getCurrentUser().type != LPUserType.Teacher) {
                users.add(sdkContext.getTeacherUser());
            }
        }
        users.addAll(otherUsers);
        if (sdkContext.getCurrentUser().type == LPUserType.Teacher) {
            users.add(0, sdkContext.getCurrentUser());
        } else {
            users.add(sdkContext.getCurrentUser());
        }
        // Removing the current user from students keeps it from appearing twice; this also changes
        // the students set itself.
        students.remove(sdkContext.getCurrentUser());
        users.addAll(students);

        userListObserver.onNext(users);
    }

    /**
     * Linear search by id. A miss creates an empty group and appends it, so callers always get a
     * non-null group.
     */
    public LPGroupItem getOrCreateGroup(int groupId) {
        LPGroupItem group = null;
        for (int i = 0; i < groupItems.size(); i++) {
            LPGroupItem item = groupItems.get(i);
            if (item.id == groupId) {
                group = item;
                break;
            }
        }
        if (group == null) {
            group = new LPGroupItem(groupId);
            groupItems.add(group);
        }
        return group;
    }

    /**
     * 从所有分组中移除指定用户
     */
    public final void removeUserFromGroups(LPUserModel user) {
        // Matches by number with TextUtils.equals, which treats two null numbers as equal. The
        // search stops at the first match, so only one occurrence in one group is removed.
        LPUserModel tarUser = null;
        LPGroupItem groupItem = null;
        for (int i = 0; i < groupItems.size(); i++) {
            groupItem = groupItems.get(i);
            for (int j = 0; j < groupItem.userModelList.size(); j++) {
                LPUserModel tempUser = groupItem.userModelList.get(j);
                if (TextUtils.equals(tempUser.number, user.number)) {
                    tarUser = tempUser;
                    break;
                }
            }
            if (tarUser != null) {
                break;
            }
        }
        // groupItem still points at the group where the user was found, because both loops break
        // at the match.
        if (tarUser != null) {
            groupItem.userModelList.remove(tarUser);
        }
    }

    /**
     * 移除指定组的指定用户
     */
    public final void removeUserFromGroup(int groupId, String userNumber) {
        // Looking the group up by id creates it if it did not exist. When no member has the
        // number, remove is called with null.
        LPUserModel tarUser = null;
        LPGroupItem tarGroup = getOrCreateGroup(groupId);
        for (int j = 0; j < tarGroup.userModelList.size(); j++) {
            LPUserModel tempUser = tarGroup.userModelList.get(j);
            if (TextUtils.equals(tempUser.number, userNumber)) {
                tarUser = tempUser;
                break;
            }
        }
        tarGroup.userModelList.remove(tarUser);
    }

    /**
     * 在学生中按number查找用户，当前用户不是老师或助教时也包含当前用户
     */
    public LPUserModel findUserByNumber(String userNumber) {
        // Searches a copy of students. The current user is put first, so it wins over a student
        // with the same number. userNumber must not be null, since equals is called on it.
        List<LPUserModel> users = new ArrayList<>(students);
        if ((sdkContext.getCurrentUser().getType() != LPUserType.Teacher
                && sdkContext.getCurrentUser().getType() != LPUserType.Assistant)) {
            users.add(0, sdkContext.getCurrentUser());
        }

        for (LPUserModel tempUser : users) {
            if (userNumber.equals(tempUser.number)) {
                return tempUser;
            }
        }
        return null;
    }

    /**
     * 从指定组移除指定用户并返回，用于assignMembers()
     */
    public final LPUserModel takeUserFromGroup(int groupId, String number) {
        // Returns null when the group holds no member with that number; like removeUserFromGroup,
        // it creates the group if it is missing.
        LPGroupItem group = getOrCreateGroup(groupId);
        LPUserModel target = null;
        for (int j = 0; j < group.userModelList.size(); j++) {
            LPUserModel element = group.userModelList.get(j);
            if (TextUtils.equals(element.number, number)) {
                target = element;
                break;
            }
        }
        group.userModelList.remove(target);
        return target;
    }

    /**
     * For each listed member, takes it from its previous group and appends it to the target group.
     * If it is not there, looks it up among students and the current user and updates its groupId.
     * Failing that, it creates a placeholder holding only number and groupId. For example, member
     * "u1" with prevGroup 2 found there moves from group 2 to the end of the target group.
     */
    public final void assignMembers(LPResRoomGroupMemberModel.GroupItem groupItem) {
        LPGroupItem group = getOrCreateGroup(groupItem.id);
        final int size = groupItem.members.size();
        for (int i = 0; i < size; i++) {
            LPResRoomGroupMemberModel.GroupMember groupMember = groupItem.members.get(i);
            LPUserModel userModel = takeUserFromGroup(groupMember.prevGroup, groupMember.userNum);
            if (userModel != null) {
                userModel.groupId = groupItem.id;
                group.userModelList.add(userModel);
            } else {
                userModel = findUserByNumber(groupMember.userNum);
                if (userModel != null) {
                    userModel.groupId = groupItem.id;
                } else {
                    /*
                     * userModel还没被调度到,只有number信息
                     */
                    userModel = new LPUserModel();
                    userModel.groupId = groupItem.id;
                    userModel.number = groupMember.userNum;
                }
                group.userModelList.add(userModel);
            }
        }
    }

    /**
     * @param groupId 组id
     */
    public void removeGroup(int groupId) {
        // Removes the first group with that id, together with its members; an unknown id is
        // ignored.
        for (int i = 0; i < groupItems.size(); i++) {
            LPGroupItem item = groupItems.get(i);
            if (item.id == groupId) {
                groupItems.remove(item);
                break;
            }
        }
    }

    public final void emitGroupList() {
        // With no groups, an empty list is emitted and sortedGroupItems is left as it was.
        List<LPGroupItem> tempItems = new ArrayList<>();
        if (groupItems.isEmpty()) {
            groupListObserver.onNext(tempItems);
            return;
        }
        // The current user's group id is compared with group ids.
        int groupId = sdkContext.getCurrentUser().groupId;
        for (int i = 0; i < groupItems.size(); i++) {
            // Each group is copied into a new LPGroupItem with its own member list, so subscribers
            // do not hold the lists the worker keeps changing.
            LPGroupItem group = new LPGroupItem(groupItems.get(i).id);
            group.groupItemModel = groupItems.get(i).groupItemModel;
            group.userModelList.addAll(groupItems.get(i).userModelList);
            tempItems.add(group);

            // The count comes from groupCounts when the map has an entry for this id, otherwise
            // from the member list size. For example, counts {1: 30} give group 1 a count of 30
            // and group 2 the size of its list.
            Integer groupCount = groupCounts == null ? null : groupCounts.get(group.id);
            if (groupCounts != null && groupCount != null) {
                group.count = groupCounts.get(group.id);
            } else {
                group.count = group.userModelList.size();
            }
            group.isCurr = groupId == group.id;
        }
        // Sorted by ascending id. For example, ids 2, 0, 1 become 0, 1, 2: sortedGroupItems keeps
        // all three, and the emitted list drops the leading group 0, giving 1, 2.
        List<LPGroupItem> tempSortedItems = new ArrayList<>(tempItems);
        Collections.sort(tempSortedItems, (lhs, rhs) -> lhs.id > rhs.id ? 1 : -1);
        tempItems.clear();
        tempItems.addAll(tempSortedItems);
        sortedGroupItems.clear();
        sortedGroupItems.addAll(tempItems);
        // Only the first element is checked; with non-negative ids, a group 0 is first after the
        // sort.
        if (tempItems.get(0).id == 0) {
            tempItems.remove(0);
        }
        groupListObserver.onNext(tempItems);
    }

    /**
     * Returns the live list that the next emitGroupList clears and refills.
     */
    public List<LPGroupItem> getSortedGroupItems() {
        return sortedGroupItems;
    }

    /**
     * 返回给外部的完整数据
     */
    public List<LPGroupItem> getGroupItems() {
        return groupItems;
    }
}
