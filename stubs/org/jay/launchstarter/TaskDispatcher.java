package org.jay.launchstarter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the launch-starter library's TaskDispatcher: runs the added tasks on a pool of
 * threads, and await blocks until every one has finished.
 */
public class TaskDispatcher {
    private static Context context;
    private final List<Runnable> tasks = new ArrayList<>();
    private CountDownLatch done = new CountDownLatch(0);

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static TaskDispatcher createInstance() {
        if (context == null) {
            throw new IllegalStateException("TaskDispatcher.init was not called");
        }
        return new TaskDispatcher();
    }

    public TaskDispatcher addTask(Runnable task) {
        tasks.add(task);
        return this;
    }

    public void start() {
        done = new CountDownLatch(tasks.size());
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(tasks.size(), 4)));
        for (Runnable task : tasks) {
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            });
        }
        pool.shutdown();
    }

    public void await() {
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
