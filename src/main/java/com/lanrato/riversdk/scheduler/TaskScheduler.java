package com.lanrato.riversdk.scheduler;

import com.lanrato.riversdk.core.net.chunks.DownloadListener;

import java.io.File;

/**
 * Runs the SDK log upload task (started from the web page logo) and handles the log file it
 * produces.
 */
public class TaskScheduler {
    private static final String TAG = "TaskScheduler";

    public static void submit(DownloadListener listener) {
        throw new UnsupportedOperationException("pending");
    }

    public static void handleLogFile(File file) {
        throw new UnsupportedOperationException("pending");
    }
}
