/*
 * Fills the web cache ahead of time from a CacheEntryData list. preload gathers the html urls and
 * the entry urls on the calling thread, then one background task downloads them one after another,
 * each to the file WebViewCacheInterceptor.cacheFile maps its url to. A failed url is logged and
 * the loop moves on; download writes through a temporary file so the cache file never holds a
 * partial body.
 */
package com.lanrato.riversdk.preload;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the pages and resources of a static resource list into the web cache, where
 * WebViewCacheInterceptor answers web view requests from.
 */
public class PreloadManager {
    private static final String TAG = "PreloadManager";

    private static volatile PreloadManager instance;

    private PreloadManager() {
    }

    public static PreloadManager instance() {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Downloads, in the background, every html and every listed resource; a url that fails is
     * logged and skipped.
     */
    public void preload(Context context, CacheEntryData cacheEntryData) {
        // The background task keeps only the application context, not a passed Activity.
        final Context appContext = context.getApplicationContext();
        // The list is built before the task is queued, so it is separate from cacheEntryData's own
        // lists; duplicate urls are downloaded again.
        final List<String> urls = new ArrayList<>();
        if (cacheEntryData.getHtmls() != null) {
            urls.addAll(cacheEntryData.getHtmls());
        }
        if (cacheEntryData.getLists() != null) {
            for (CacheEntry entry : cacheEntryData.getLists()) {
                if (entry != null && entry.getUrl() != null) {
                    urls.add(entry.getUrl());
                }
            }
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        download(url, WebViewCacheInterceptor.cacheFile(appContext, url));
                    } catch (IOException | IllegalArgumentException e) {
                        LogHelper.w(TAG, "preload failed: " + url + " " + e);
                    }
                }
                LogHelper.i(TAG, "preload finished, " + urls.size() + " urls");
            }
        });
    }

    /**
     * Writes the body of a successful GET to a temporary file, then moves it over target.
     */
    private void download(String url, File target) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        // try-with-resources closes the response, and with it the body, on every path.
        try (Response response = NetworkClient.getInstance().getOkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or absent body counts as a failure, e.g. a 404 throws "http 404".
            if (!response.isSuccessful() || body == null) {
                throw new IOException("http " + response.code());
            }
            // The body goes to the target path plus .tmp first; only a complete copy is renamed
            // over target.
            File temp = new File(target.getPath() + ".tmp");
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // A failed rename deletes the temporary file and reports the target as unwritable.
            if (!temp.renameTo(target)) {
                temp.delete();
                throw new IOException("cannot write " + target);
            }
        }
    }
}
