/*
 * Pairs a task name with its target file, plus a Runner that is attached later and whose cancel
 * stops the work.
 */
package com.lanrato.riversdk.core.net.chunks;

import java.io.File;

/**
 * A named task producing one file, run by a Runner that can be cancelled.
 */
public class DownloadTask {

    /**
     * Whatever runs the task; cancel stops it.
     */
    public interface Runner {
        void cancel();
    }

    private final String taskName;
    private final File file;
    /**
     * Null until setRunner is called, and not synchronized, so it should be set before other
     * threads read it.
     */
    private Runner runner;

    public DownloadTask(String taskName, File file) {
        this.taskName = taskName;
        this.file = file;
    }

    public String getTaskName() {
        return taskName;
    }

    public File getFile() {
        return file;
    }

    public Runner getRunner() {
        return runner;
    }

    public void setRunner(Runner runner) {
        this.runner = runner;
    }
}
