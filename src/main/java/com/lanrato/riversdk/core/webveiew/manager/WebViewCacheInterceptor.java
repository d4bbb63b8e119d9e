/*
 * Maps urls to files in one cache directory and, while interception is open, answers a request by
 * streaming the matching file. The file name comes only from the url without its fragment, so
 * anything that writes to the cache must use cacheFile for the same url. Subclasses supply
 * getStaticResourceList. loadStaticResourceList only triggers that call and logs the result;
 * opening interception and filling the html list are left to the subclass. Nothing is served until
 * openIntercept is called.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.encrypt.CryptoUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves web view requests from the local web cache. A subclass fetches the list of static
 * resources to cache (getStaticResourceList); once interception is opened, every url whose file is
 * in the cache (see cacheFile) is answered from that file.
 */
public abstract class WebViewCacheInterceptor {
    protected static final String TAG = "WebViewCacheInterceptor";
    private static final String CACHE_DIR_NAME = "riversdk_web_cache";

    protected Context mContext;
    /**
     * volatile, so opening interception on one thread is seen by requests served on another.
     */
    private volatile boolean interceptOpen = false;
    /**
     * Copy-on-write, so getHtmlList can copy the list while another thread replaces its contents,
     * without a ConcurrentModificationException.
     */
    private final List<String> htmlList = new CopyOnWriteArrayList<>();

    public WebViewCacheInterceptor(Config config) {
        // Config already holds the application context, so the interceptor keeps no reference to
        // an activity.
        this.mContext = config.getContext();
    }

    /**
     * Fetches the static resource list; the callback gets it with code 1.
     */
    public abstract void getStaticResourceList(ResultCallback<CacheEntryData> callback);

    /**
     * Fetches the static resource list and logs the outcome (what a successful list turns on is
     * done by getStaticResourceList itself).
     */
    public void loadStaticResourceList() {
        getStaticResourceList(new ResultCallback<CacheEntryData>() {
            @Override
            public void onSuccess(int code, CacheEntryData data) {
                LogHelper.i(TAG, "static resource list loaded, intercept open=" + interceptOpen);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "static resource list refused: code=" + code + " msg=" + msg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.w(TAG, "static resource list failed: code=" + code + " msg=" + msg);
            }
        });
    }

    /**
     * Turns on answering requests from the cache.
     */
    public void openIntercept() {
        interceptOpen = true;
    }

    public boolean isInterceptOpen() {
        return interceptOpen;
    }

    /**
     * Sets the html pages the cache holds (full urls).
     */
    public void setHtmlList(List<String> list) {
        // Replaces the whole list; null leaves it empty.
        htmlList.clear();
        if (list != null) {
            htmlList.addAll(list);
        }
    }

    public List<String> getHtmlList() {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(htmlList);
    }

    /**
     * The cached response for url, or null when interception is off or the url is not cached.
     */
    public WebResourceResponse interceptRequest(String url) {
        if (!interceptOpen || url == null) {
            return null;
        }
        File file = cacheFile(mContext, url);
        // isFile is false both for a missing file and for a directory of that name, so only a real
        // cached file is served.
        if (!file.isFile()) {
            return null;
        }
        try {
            // The open stream is handed to the response for the web view to read; UTF-8 is
            // declared whatever the type.
            return new WebResourceResponse(mimeType(url), "UTF-8", new FileInputStream(file));
        } catch (FileNotFoundException e) {
            LogHelper.w(TAG, e);
            return null;
        }
    }

    private static String mimeType(String url) {
        // getFileExtensionFromUrl gives an empty string when the url has no extension. No type is
        // found for that, so such urls are served as text/html.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "text/html" : type;
    }

    /**
     * The web cache directory (created when missing).
     */
    public static File cacheDir(Context context) {
        // The directory is inside the app's cache directory, which the system may clear, so cached
        // files can disappear at any time.
        File dir = new File(context.getCacheDir(), CACHE_DIR_NAME);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The cache file of url: named by the digest of the url without its fragment.
     */
    public static File cacheFile(Context context, String url) {
        int hash = url.indexOf('#');
        // Drops the fragment but keeps the query: "a.html#top" and "a.html" share one file, while
        // "a.html?v=2" gets its own.
        String key = hash >= 0 ? url.substring(0, hash) : url;
        return new File(cacheDir(context), CryptoUtil.digest(key));
    }

    /**
     * What an interceptor is made with.
     */
    public static class Config {
        private final Context context;

        public Config(Context context) {
            // A null context fails here with a NullPointerException.
            this.context = context.getApplicationContext();
        }

        public Context getContext() {
            return context;
        }
    }
}
