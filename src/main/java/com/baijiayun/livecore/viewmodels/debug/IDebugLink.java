/*
 * Exposes a subject carrying DebugConfig values and a Flowable of Boolean debug UI states.
 */
package com.baijiayun.livecore.viewmodels.debug;

import com.baijiayun.livecore.DebugConfig;

import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

public interface IDebugLink {
    PublishSubject<DebugConfig> getDebugPublishSubject();

    Flowable<Boolean> getObservableDebugStateUI();
}
