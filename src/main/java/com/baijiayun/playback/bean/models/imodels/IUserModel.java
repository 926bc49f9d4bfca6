package com.baijiayun.playback.bean.models.imodels;

import com.baijiayun.playback.context.PBConstants;

/**
 * A user of the recorded class as the view models see it.
 */
public interface IUserModel {
    String getUserId();

    PBConstants.LPUserType getType();
}
