/*
 * Declares the online-user contract: user lookup by position or by id, a user count, an Observable
 * of the user list, an Observable of the count, and teardown through destroy.
 */
package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.imodels.IUserModel;

import io.reactivex.Observable;

import java.util.List;

/**
 * 直播间在线用户相关ViewModel
 */
public interface OnlineUserVM {

    IUserModel getUser(int position);

    /**
     * 通过用户ID获取用户模型
     */
    IUserModel getUserById(String uid);

    /**
     * 获取在线用户数量
     */
    int getUserCount();

    Observable<List<IUserModel>> getObservableOfOnlineUser();

    Observable<Integer> getPublishSubjectUserCount();

    void destroy();
}
