package com.baijiayun.livecore.utils;

import com.baijiayun.livecore.context.LPError;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs launch steps one after another. Each step (a {@link TaskItem}) starts its work in run() and
 * later reports setResult or setError; the queue then asks its listener whether to pause and, if
 * not, runs the next step. After the last step the listener hears onTaskQueueFinished. A paused
 * queue continues with retry() (the current step again) or resume() (the next step).
 */
public class LPSDKTaskQueue {

    public enum TaskQueueState {
        Initial, Running, Paused, Finished, Stopped
    }

    private final LPTaskQueueListener listener;
    private final List<TaskItem> taskItems = new ArrayList<>();
    private int currentIndex = -1;
    private TaskQueueState state = TaskQueueState.Initial;

    public LPSDKTaskQueue(LPTaskQueueListener listener) {
        this.listener = listener;
    }

    public TaskQueueState getState() {
        return state;
    }

    public void addTaskItem(TaskItem taskItem) {
        taskItem.queue = this;
        taskItems.add(taskItem);
    }

    /**
     * Adds a step while the queue runs; it runs after the steps already queued.
     */
    public void appendTaskItemAtTailDuringProcessing(TaskItem taskItem) {
        addTaskItem(taskItem);
    }

    public void start() {
        if (state != TaskQueueState.Initial) {
            return;
        }
        state = TaskQueueState.Running;
        if (listener != null) {
            listener.onTaskQueueShouldStart(this);
        }
        runNext();
    }

    public void pause() {
        if (state == TaskQueueState.Running) {
            state = TaskQueueState.Paused;
        }
    }

    /**
     * Continues a paused queue with the step after the current one.
     */
    public void resume() {
        if (state != TaskQueueState.Paused) {
            return;
        }
        state = TaskQueueState.Running;
        runNext();
    }

    /**
     * Runs the current step again, typically after it failed and the listener paused the queue.
     */
    public void retry() {
        if (state != TaskQueueState.Paused && state != TaskQueueState.Running) {
            return;
        }
        if (currentIndex < 0 || currentIndex >= taskItems.size()) {
            return;
        }
        state = TaskQueueState.Running;
        TaskItem item = taskItems.get(currentIndex);
        item.reset();
        item.run();
    }

    /**
     * Cancels the running step and detaches every step; the queue cannot be started again.
     */
    public void stop() {
        if (state == TaskQueueState.Stopped) {
            return;
        }
        TaskQueueState previous = state;
        state = TaskQueueState.Stopped;
        if (previous != TaskQueueState.Finished && currentIndex >= 0 && currentIndex < taskItems.size()) {
            taskItems.get(currentIndex).onCancel();
        }
        for (TaskItem item : taskItems) {
            item.queue = null;
        }
    }

    private void runNext() {
        currentIndex++;
        if (currentIndex >= taskItems.size()) {
            state = TaskQueueState.Finished;
            for (TaskItem item : taskItems) {
                item.queue = null;
            }
            if (listener != null) {
                listener.onTaskQueueFinished(this);
            }
            return;
        }
        taskItems.get(currentIndex).run();
    }

    /**
     * Called by the current step when it has a result or an error.
     */
    private void onTaskItemComplete(TaskItem item) {
        if (state != TaskQueueState.Running || currentIndex < 0
                || currentIndex >= taskItems.size() || taskItems.get(currentIndex) != item) {
            return;
        }
        if (listener != null && listener.areYouNeedPauseTheTaskQueue(this, item)) {
            state = TaskQueueState.Paused;
            return;
        }
        // A finished step leaves the queue; later failures of its connection are no longer
        // launch errors.
        if (item.getError() == null) {
            item.queue = null;
        }
        runNext();
    }

    public interface LPTaskQueueListener {
        void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue);

        void onTaskQueueFinished(LPSDKTaskQueue taskQueue);

        /**
         * Asked after every step, successful or failed; returning true pauses the queue.
         */
        boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue taskQueue, TaskItem taskItem);
    }

    /**
     * Told when a single step has its result or error.
     */
    public interface LPTaskItemListener {
        void onTaskItemComplete(TaskItem taskItem);
    }

    /**
     * One launch step producing a result of type T.
     */
    public abstract static class TaskItem<T> {
        private final LPTaskItemListener listener;
        private LPSDKTaskQueue queue;
        private LPError error;

        public TaskItem(LPTaskItemListener listener) {
            this.listener = listener;
        }

        /**
         * Starts the step; it ends with setResult or setError.
         */
        public abstract void run();

        /**
         * Releases what run() started; called when the queue stops during this step.
         */
        public abstract void onCancel();

        public abstract String getTaskName();

        /**
         * The queue this step belongs to, or null once it has finished or the queue stopped.
         */
        public LPSDKTaskQueue getQueue() {
            return queue;
        }

        public LPError getError() {
            return error;
        }

        public void setResult(T result) {
            this.error = null;
            complete();
        }

        public void setError(LPError error) {
            this.error = error;
            complete();
        }

        private void reset() {
            error = null;
        }

        private void complete() {
            if (listener != null) {
                listener.onTaskItemComplete(this);
            }
            if (queue != null) {
                queue.onTaskItemComplete(this);
            }
        }
    }
}
