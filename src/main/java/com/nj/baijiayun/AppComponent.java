/*
 * Dagger component at singleton scope that injects BjyApp, installs AndroidInjectionModule, and
 * takes the Application as a bound instance through its builder before build.
 */
package com.nj.baijiayun;

import android.app.Application;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjectionModule;
import dagger.android.AndroidInjector;

import javax.inject.Singleton;

@Singleton
@Component(modules = AndroidInjectionModule.class)
public interface AppComponent extends AndroidInjector<BjyApp> {

    @Component.Builder
    interface Builder {

        @BindsInstance
        Builder application(Application application);

        AppComponent build();
    }

}
