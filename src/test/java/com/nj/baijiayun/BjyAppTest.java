/*
 * Checks, under Robolectric, the order of the application's start-up steps as PerfTracker records
 * them. The launch tasks must run before the main module's initAccs step, and share and push must
 * be set up at once. A DeferredInitEvent posted on RxBus must then run the deferred tasks, with
 * share set up again after them.
 */
package com.nj.baijiayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nj.baijiayun.basic.bus.RxBus;
import com.nj.baijiayun.module_public.event.DeferredInitEvent;
import com.nj.baijiayun.module_public.helper.PerfTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BjyAppTest {

    @Test
    public void startRunsTheLaunchTasksBeforeTheMainModule() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BjyApp);
        List<String> steps = PerfTracker.getSteps();
        // If initAccs is missing, accs is -1 and every i < accs check fails, so the loop also
        // requires that step.
        int accs = steps.indexOf("initAccs");
        for (String task : new String[]{"LaunchTimeTask", "IconTask", "RouterTask", "XsModuleTask",
                "UtilsTask", "LiveSdkTask"}) {
            int i = steps.indexOf(task);
            assertTrue(task + " in " + steps, i >= 0 && i < accs);
        }
        // not deferred: share and push are set up at once
        assertTrue(steps.contains("initShare"));
        // LateInitTask is recorded only after a DeferredInitEvent is posted, as the next test
        // shows, and this test posts none.
        assertEquals(-1, steps.indexOf("LateInitTask"));
        assertTrue(steps.contains("initPush"));
    }

    @Test
    public void deferredInitEventRunsTheDeferredSetup() throws InterruptedException {
        // the app subscribes on an io thread: post until the subscription is there
        for (int i = 0; i < 100 && !PerfTracker.getSteps().contains("LateInitTask"); i++) {
            // Posting again is harmless while LateInitTask is still missing, and the loop stops as
            // soon as it appears, after at most 100 tries of about 20 ms.
            RxBus.getDefault().post(new DeferredInitEvent());
            // Runs what the subscription queued on the main looper before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // initPush may be recorded later than LateInitTask, so it gets its own wait of up to about
        // two seconds.
        for (int i = 0; i < 100 && !PerfTracker.getSteps().contains("initPush"); i++) {
            Thread.sleep(20);
        }
        List<String> steps = PerfTracker.getSteps();
        assertTrue(steps.toString(), steps.indexOf("LateInitTask") < steps.indexOf("LateSetupTask"));
        // lastIndexOf is needed because initShare already ran once at start-up, so only its last
        // occurrence can show the run after LateSetupTask.
        assertTrue(steps.toString(), steps.lastIndexOf("initShare") > steps.indexOf("LateSetupTask"));
        assertTrue(steps.toString(), steps.contains("initPush"));
    }
}
