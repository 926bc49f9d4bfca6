package com.baijiayun.livecore.viewmodels.debug;

import com.baijiayun.livecore.DebugConfig;

import i.a.f_2;
import i.a.l0.b;

/**
 * Source of DebugConfig updates and of a Boolean debug UI state.
 */
public interface IDebugLink {
    b<DebugConfig> getDebugPublishSubject();

    f_2<Boolean> getObservableDebugStateUI();
}
