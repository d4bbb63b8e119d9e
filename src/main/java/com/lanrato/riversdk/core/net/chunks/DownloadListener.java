/*
 * Callbacks one download reports through: its lifecycle events on a DownloadTask, byte progress as
 * completed and total sizes, and errors with a code and exception.
 */
package com.lanrato.riversdk.core.net.chunks;

/**
 * Progress of a DownloadTask.
 */
public interface DownloadListener {
    void onStart(DownloadTask downloadTask);

    void onReady(DownloadTask downloadTask);

    void onProgress(long completedSize, long totalSize);

    void onFinished(DownloadTask downloadTask);

    void onError(int code, DownloadTask downloadTask, Exception e);

    void onStop(DownloadTask downloadTask);
}
