/*
 * submit copies the SDK log file on a TaskExecutor thread into a new file in the cache dir. Each
 * stage is reported to a DownloadListener together with the DownloadTask that names the copy:
 * start, ready, progress, and then stop, error or finish. handleLogFile reads such a file whole
 * and posts it to sdk/log_upload with the game code, device id and a timestamp. It deletes the
 * file only after a reply with result 1, so refused or failed uploads leave it on disk.
 */
package com.lanrato.riversdk.scheduler;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.net.chunks.DownloadListener;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.url.BaseUrlManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the SDK log upload task (started from the web page logo) and handles the log file it
 * produces: the task takes the kept SDK log into a file of its own, which is then sent to the server.
 */
public class TaskScheduler {
    private static final String TAG = "TaskScheduler";

    public static void submit(final DownloadListener listener) {
        final Context context = RiverSDKApplicationProxy.getContext();
        final File log = LogHelper.getLogFile(context);
        // The copy's name carries the current milliseconds, so each submit writes a new file
        // rather than overwriting the last. For example, 1700000000000 gives
        // riversdk_log_1700000000000.txt.
        final DownloadTask task = new DownloadTask("salvage_log", new File(context.getCacheDir(), "riversdk_log_" + System.currentTimeMillis() + ".txt"));
        final AtomicBoolean cancelled = new AtomicBoolean();
        // The runner handed to the task only raises this flag. The copy loop checks it before each
        // write, then reports onStop and returns, leaving the part already written in the copy.
        task.setRunner(() -> cancelled.set(true));
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart(task);
                // A missing log reports error code 1 with a FileNotFoundException naming its path.
                // In that case onReady and onFinished are never called.
                if (!log.exists()) {
                    listener.onError(1, task, new FileNotFoundException(log.getPath()));
                    return;
                }
                listener.onReady(task);
                // total is the log's length when the copy starts, and progress is measured against
                // it.
                long total = log.length();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = new FileInputStream(log); OutputStream out = new FileOutputStream(task.getFile())) {
                    int n;
                    // read returns -1 at the end of the file, which ends the loop. Progress is the
                    // running byte count after each chunk. For example, a 20000-byte log read in
                    // full chunks reports 8192, 16384 and then 20000 against a total of 20000.
                    while ((n = in.read(buffer)) > 0) {
                        if (cancelled.get()) {
                            listener.onStop(task);
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        listener.onProgress(done, total);
                    }
                } catch (Exception e) {
                    // Any open, read or write failure reports code 2. Try-with-resources has
                    // already closed both streams by the time this runs.
                    listener.onError(2, task, e);
                    return;
                }
                // Reached only when the whole log was copied without a cancel or an exception.
                listener.onFinished(task);
            }
        });
    }

    /** Sends the log file to the server; the file is deleted once the server has it. */
    public static void handleLogFile(final File file) {
        Context context = RiverSDKApplicationProxy.getContext();
        RequestEntity entity = new RequestEntity();
        try {
            // The whole file is read into memory and sent as one UTF-8 string. If reading fails,
            // the error is logged, nothing is sent and the file stays.
            entity.put("log", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            return;
        }
        entity.put("gameCode", GlobalConfigHolder.getInstance().getConfig().getStringData("GAMECODE", ""));
        entity.put("device", GlobalConfigHolder.getInstance().getDeviceId());
        entity.put("timeStamp", ActivityUtils.getTimestamp());
        NetworkClient.getInstance().request(context, BaseUrlManager.getInstance().getUrl(11, "sdk/log_upload"), entity, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Only result 1 deletes the file. A refusal with its msg, or a network error,
                // leaves it in place.
                if (result.optInt("result") == 1) {
                    file.delete();
                } else {
                    LogHelper.w(TAG, "log upload refused: " + result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "log upload error: " + msg);
            }
        });
    }
}
