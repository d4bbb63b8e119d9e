/*
 * Gives one shared way to run work. execute and runOnBackground hand the runnable to
 * ThreadPoolManager, runOnMainThread and runOnUiThread run it on the main looper, and createQueue
 * makes a new TaskQueue.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.executor.ThreadPoolManager;
import com.lanrato.riversdk.task.TaskQueue;

/** Runs SDK work in the background (on ThreadPoolManager's pool) or on the main thread, and makes task queues. */
public class TaskExecutor {
    private static volatile TaskExecutor instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Double-checked locking on the volatile field gives a single instance even when the first
     * calls are concurrent.
     */
    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        ThreadPoolManager.getInstance().execute(runnable);
    }

    public void runOnBackground(Runnable runnable) {
        execute(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; from any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public TaskQueue createQueue() {
        // Each call gives a separate queue, and this class neither keeps nor shares it.
        return new TaskQueue();
    }
}
