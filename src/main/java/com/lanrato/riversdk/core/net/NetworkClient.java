/*
 * Wraps one OkHttpClient with 15-second timeouts and the HostDRInterceptor. The public request
 * methods and NetDispatcher all reach send, which builds a form POST or a GET with query
 * parameters from the params map. enqueue then runs the request asynchronously. Failures and
 * non-2xx replies go through retryOrFail, which re-enqueues the same Request while retries remain.
 * The final success or error is delivered on the OkHttp thread or posted to the main thread.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.hostdr.HostDRInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's one HTTP transport. Requests are form POSTs of a RequestEntity; the reply body is parsed
 * as a JSON object (the {result, msg, data, code} envelope) and handed whole to callbackSuccess.
 * Transport failures, non-2xx replies and bodies that are not a JSON object go to callbackError.
 */
public class NetworkClient {

    private static final String TAG = "NetworkClient";

    /**
     * Applied separately to connect, read and write, so one attempt can take longer than 15
     * seconds in all, and each retry gets the full timeouts again.
     */
    private static final int TIMEOUT_SECONDS = 15;

    private static volatile NetworkClient instance;

    private final OkHttpClient okHttpClient;

    private NetworkClient() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new HostDRInterceptor())
                .build();
    }

    public static NetworkClient getInstance() {
        if (instance == null) {
            synchronized (NetworkClient.class) {
                if (instance == null) {
                    instance = new NetworkClient();
                }
            }
        }
        return instance;
    }

    /**
     * The shared OkHttp client, for callers that make their own requests.
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * POSTs the entity; the callback runs on the network thread.
     */
    public void request(Context context, String url, RequestEntity entity, JsonCallback<JSONObject> callback) {
        // No retries: a single transport failure or non-2xx reply goes straight to callbackError.
        send(url, entity, true, false, 0, callback);
    }

    /**
     * POSTs the entity; with callbackOnMainThread the callback runs on the main thread, otherwise on
     * the network thread.
     */
    public void request(Context context, String url, RequestEntity entity, boolean callbackOnMainThread,
                        JsonCallback<JSONObject> callback) {
        send(url, entity, true, callbackOnMainThread, 0, callback);
    }

    /**
     * POSTs the entity and repeats it up to retryCount more times while the transport fails or the
     * server answers non-2xx. The callback runs on the network thread.
     */
    public void requestWithRetry(Context context, String url, RequestEntity entity, int retryCount,
                                 JsonCallback<JSONObject> callback) {
        // retryCount 2 allows up to three attempts; a 2xx reply whose body is not a JSON object is
        // never retried.
        send(url, entity, true, false, retryCount, callback);
    }

    /**
     * Entry shared with NetDispatcher; retries counts attempts after the first, so 0 means one
     * attempt only.
     */
    void send(String url, Map<String, String> params, boolean post, boolean callbackOnMainThread, int retries,
              JsonCallback<JSONObject> callback) {
        Request request;
        try {
            // OkHttp throws IllegalArgumentException for a malformed url while building; it is
            // reported through the callback like any request error instead of reaching the caller.
            request = buildRequest(url, params, post);
        } catch (IllegalArgumentException e) {
            LogHelper.e(TAG, "bad url " + url + ": " + e.getMessage());
            deliverError(callback, callbackOnMainThread, "bad url: " + url);
            return;
        }
        LogHelper.d(TAG, "request " + request.method() + " " + url + " params=" + params);
        enqueue(request, callbackOnMainThread, retries, callback);
    }

    private Request buildRequest(String url, Map<String, String> params, boolean post) {
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with a null key are skipped and null values are sent as empty
                    // strings; the GET branch below does the same.
                    if (entry.getKey() != null) {
                        form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
            }
            return new Request.Builder().url(url).post(form.build()).build();
        }
        // HttpUrl.get throws IllegalArgumentException for a url it cannot parse, which send
        // catches.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }
        return new Request.Builder().url(urlBuilder.build()).get().build();
    }

    private void enqueue(final Request request, final boolean callbackOnMainThread, final int retriesLeft,
                         final JsonCallback<JSONObject> callback) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = String.valueOf(e.getMessage());
                // Connectivity only changes the error text; the attempt is retried the same way
                // either way.
                if (!NetworkStateManager.getInstance().isConnected()) {
                    error = "network unavailable: " + error;
                }
                retryOrFail(request, callbackOnMainThread, retriesLeft, callback, error);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                // try-with-resources closes the body on every path, including the early return for
                // a non-2xx reply.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        retryOrFail(request, callbackOnMainThread, retriesLeft, callback,
                                "HTTP " + response.code() + " " + response.message());
                        return;
                    }
                    // A missing body is read as "", which then fails JSON parsing and ends in a
                    // "bad response" error.
                    text = body == null ? "" : body.string();
                } catch (IOException e) {
                    retryOrFail(request, callbackOnMainThread, retriesLeft, callback, String.valueOf(e.getMessage()));
                    return;
                }
                LogHelper.d(TAG, "response " + request.url() + " " + text);
                JSONObject json;
                try {
                    // Valid JSON that is not an object, such as an array, also throws here; parse
                    // errors are delivered at once with no retry, even when retries remain.
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    deliverError(callback, callbackOnMainThread, "bad response: " + e.getMessage());
                    return;
                }
                deliverSuccess(callback, callbackOnMainThread, json);
            }
        });
    }

    private void retryOrFail(Request request, boolean callbackOnMainThread, int retriesLeft,
                             JsonCallback<JSONObject> callback, String error) {
        LogHelper.w(TAG, "request " + request.url() + " failed: " + error + " retriesLeft=" + retriesLeft);
        // Re-enqueues the same Request at once with no delay; with retriesLeft 2, a call that
        // keeps failing is tried three times before one callbackError carries the last error.
        if (retriesLeft > 0) {
            enqueue(request, callbackOnMainThread, retriesLeft - 1, callback);
        } else {
            deliverError(callback, callbackOnMainThread, error);
        }
    }

    private void deliverSuccess(final JsonCallback<JSONObject> callback, boolean mainThread, final JSONObject json) {
        // A null callback means the result is discarded; the request still runs.
        if (callback == null) {
            return;
        }
        run(mainThread, new Runnable() {
            @Override
            public void run() {
                callback.callbackSuccess(json);
            }
        });
    }

    private void deliverError(final JsonCallback<JSONObject> callback, boolean mainThread, final String error) {
        if (callback == null) {
            return;
        }
        run(mainThread, new Runnable() {
            @Override
            public void run() {
                callback.callbackError(error);
            }
        });
    }

    private void run(boolean mainThread, Runnable runnable) {
        if (mainThread) {
            TaskExecutor.getInstance().runOnMainThread(runnable);
        } else {
            // Runs inline on OkHttp's dispatcher thread, so a slow callback keeps that thread
            // busy.
            runnable.run();
        }
    }
}
