package com.nj.baijiayun;

import android.app.Application;

import dagger.android.AndroidInjector;

import javax.inject.Singleton;

/**
 * BjyApp.applicationInjector builds this with application(this).build().
 */
@Singleton
public interface AppComponent extends AndroidInjector<BjyApp> {

    interface Builder {

        Builder application(Application application);

        AppComponent build();
    }

}
