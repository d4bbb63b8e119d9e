/*
 * Holds what TaskQueue needs to launch a task: a name that also names its worker thread, two
 * priorities, whether the queue waits for it, and execute.
 */
package com.lanrato.riversdk.task;

/**
 * One step of a {@link TaskQueue}. The Java priority is applied with Thread.setPriority and the Android one with
 * Process.setThreadPriority on the thread that runs the task; a blocking task finishes before the next one starts.
 */
public abstract class BaseTask {
    private final String name;
    private final int priority;
    private final boolean blocking;
    /**
     * Null until setThreadPriority is called; while null, the worker keeps the Android priority it
     * started with.
     */
    private Integer threadPriority;

    public BaseTask(String name) {
        // Normal Java priority and blocking, so the queue waits for this task.
        this(name, Thread.NORM_PRIORITY, true);
    }

    public BaseTask(String name, int priority, boolean blocking) {
        this.name = name;
        // Must lie within Thread.MIN_PRIORITY..MAX_PRIORITY (1..10), or Thread.setPriority throws
        // when the queue reaches this task.
        this.priority = priority;
        this.blocking = blocking;
    }

    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    public String getName() {
        return name;
    }

    int getPriority() {
        return priority;
    }

    boolean isBlocking() {
        return blocking;
    }

    Integer getThreadPriority() {
        return threadPriority;
    }

    public abstract void execute();
}
