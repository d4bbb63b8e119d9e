/*
 * Runs background tasks on a lazily created fixed pool of two threads, shared through a
 * process-wide singleton. Callers use getInstance, then execute or submit, and both go through
 * dispatch. setExecutor can swap in another pool, and shutdown clears the current one so the next
 * dispatch builds a fresh pool.
 */
package com.lanrato.riversdk.executor;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Android线程池管理类
 */
public class ThreadPoolManager {
    /**
     * 线程池固定线程数
     */
    public static final int POOL_SIZE = 2;

    public static final String THREAD_POOL_TAG = "ThreadPoolExecutor";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile ThreadPoolManager instance;

    private ExecutorService executor;

    private ThreadPoolManager() {
        executor = null;
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }
    /**
     * 提供外部/测试类进行设置线程池的方法
     * @param executorService 自定义的Executor
     */
    public void setExecutor(ExecutorService executorService) {
        this.executor = executorService;
    }

    /**
     * 通过submit提交任务
     */
    public void submit(Runnable runnable) {
        dispatch(runnable, false);
    }

    /**
     * 获取executor，为空时创建
     */
    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            try {
                executor = Executors.newFixedThreadPool(POOL_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return executor;
    }

    /**
     * 通过execute立即执行任务
     */
    public void execute(Runnable runnable) {
        dispatch(runnable, true);
    }

    /**
     * A null task is logged and dropped. A task reaching an already shut-down pool, such as one
     * given to setExecutor and closed elsewhere, is also dropped.
     */
    private void dispatch(Runnable runnable, boolean isExecute) {
        if (runnable == null) {
            LogHelper.e(THREAD_POOL_TAG, "the runnable is null!");
            return;
        }
        ExecutorService executor = getExecutor();
        if (executor == null) {
            new Thread(runnable).start();
            return;
        }

        if (executor.isTerminated() || executor.isShutdown()) {
            LogHelper.e(THREAD_POOL_TAG, "the executor is shutDown!");
            return;
        }

        if (isExecute) {
            executor.execute(runnable);
        } else {
            executor.submit(runnable);
        }
    }

    /**
     * 关闭线程池
     */
    public void shutdown() {
        if (executor != null) {
            // shutdownNow interrupts running tasks and discards queued ones.
            executor.shutdownNow();
        }
        this.executor = null;
    }
}
