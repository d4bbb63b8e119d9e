/*
 * Launches queued tasks from one background runner thread, each on a new worker thread named after
 * it. The runner waits for a blocking task before launching the next, and moves straight on after
 * a non-blocking one.
 */
package com.lanrato.riversdk.task;

import android.os.Process;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

/** Runs its tasks in the order they were added, on threads of their own, off the caller's thread. */
public class TaskQueue {
    private static final String TAG = "TaskQueue";
    private final List<BaseTask> tasks = new ArrayList<>();

    public void addTask(BaseTask task) {
        tasks.add(task);
    }

    public void start() {
        // Snapshot, then clear, so tasks added after start wait for the next start call and are
        // not run by this runner.
        final List<BaseTask> toRun = new ArrayList<>(tasks);
        tasks.clear();
        Thread runner = new Thread(new Runnable() {
            @Override
            public void run() {
                for (BaseTask task : toRun) {
                    Thread worker = new Thread(() -> runTask(task), task.getName());
                    worker.setPriority(task.getPriority());
                    worker.start();
                    // A non-blocking task keeps running while later tasks start, so it can overlap
                    // them.
                    if (task.isBlocking()) {
                        try {
                            worker.join();
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag and stops launching the rest; the worker
                            // already started keeps running.
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }
            }
        }, TAG);
        runner.start();
    }

    private static void runTask(BaseTask task) {
        if (task.getThreadPriority() != null) {
            Process.setThreadPriority(task.getThreadPriority());
        }
        try {
            LogHelper.d(TAG, "run " + task.getName());
            task.execute();
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
    }
}
