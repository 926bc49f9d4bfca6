/*
 * Starts the application: initSdk sets up the logger, hands six launch tasks to TaskDispatcher and
 * awaits them, then starts push and registers for a DeferredInitEvent. Share and push setup run at
 * once unless ConfigHelper reports deferred init. When it does, the DeferredInitEvent handler
 * later runs the late tasks and starts push, on a new thread in the main process. The Dagger graph
 * comes from DaggerAppComponent, built with this application as its bound instance.
 */
package com.nj.baijiayun;

import androidx.core.os.TraceCompat;

import com.nj.baijiayun.basic.bus.RxBus;
import com.nj.baijiayun.logger.core.Logger;
import com.nj.baijiayun.module_main.push.PushInit;
import com.nj.baijiayun.module_public.BaseApp;
import com.nj.baijiayun.module_public.event.DeferredInitEvent;
import com.nj.baijiayun.module_public.helper.PerfTracker;
import com.nj.baijiayun.module_public.helper.config.ConfigHelper;
import com.nj.baijiayun.task.IconTask;
import com.nj.baijiayun.task.LateInitTask;
import com.nj.baijiayun.task.LateSetupTask;
import com.nj.baijiayun.task.LaunchTimeTask;
import com.nj.baijiayun.task.LiveSdkTask;
import com.nj.baijiayun.task.RouterTask;
import com.nj.baijiayun.task.UtilsTask;
import com.nj.baijiayun.task.XsModuleTask;
import com.umeng.commonsdk.utils.UMUtils;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;

import org.jay.launchstarter.TaskDispatcher;

public class BjyApp extends BaseApp {
    private void registerEvents() {
        // Each posted DeferredInitEvent runs this handler once, on the main thread, because
        // RxBus.register observes there.
        RxBus.getDefault().register(this, DeferredInitEvent.class, t->{
            new LateInitTask().run();
            new LateSetupTask().run();
            initPushAndStatistics(true);
        });
    }

    private void initLogger() {
        Logger.setDebug(isDebug());
        Logger.setLevel(2);
        Logger.setTag("[zywxApp]");
        Logger.init(this);
    }

    private void initMainModule() {
        // ACCS init runs even when init is deferred; the early return below skips only the share
        // and push setup.
        PushInit.initAccs(this);
        if (ConfigHelper.getInstance().isInitDeferred()) {
            return;
        }
        initPushAndStatistics(false);
    }

    private void initPushAndStatistics(boolean asyncPush) {
        PushInit.initShare(this, isDebug());
        // In the main process, push starts on a new thread when asyncPush is true, else
        // synchronously. Other processes start it synchronously.
        if (UMUtils.isMainProgress(this)) {
            //主进程初始化
            if (asyncPush) {
                new Thread(() -> PushInit.initPush(this.getApplicationContext())).start();
            } else {
                PushInit.initPush(this.getApplicationContext());
            }
        } else {
            PushInit.initPush(this.getApplicationContext());
        }
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        return DaggerAppComponent.builder()
                .application(this)
                .build();
    }

    /**
     * Always true, so Logger runs in debug mode and initShare is passed true.
     */
    public static boolean isDebug(){
        return true;
    }

    @Override
    public void initSdk() {
        initLogger();
        TraceCompat.beginSection("AppStart");
        PerfTracker.begin("Main");
        TaskDispatcher.init(this);
        TaskDispatcher  starter = TaskDispatcher.createInstance();
        starter.addTask(new LaunchTimeTask());
        starter.addTask(new IconTask());
        starter.addTask(new RouterTask());
        starter.addTask(new XsModuleTask());
        starter.addTask(new UtilsTask());
        starter.addTask(new LiveSdkTask());
        starter.start();
        // await is called before initMainModule, so push setup follows the dispatcher's wait on
        // its tasks.
        starter.await();
        initMainModule();
        registerEvents();
        // Ends the AppStart trace section; MainPageStart is opened but not closed within this
        // method.
        TraceCompat.endSection();
        TraceCompat.beginSection("MainPageStart");
    }

}
