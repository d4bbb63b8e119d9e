/*
 * Generic over the result type; BundleCallback and the share manager use it with Bundle results,
 * and each outcome is a separate method.
 */
package com.lanrato.riversdk.platformcallback;

import java.util.Map;

/**
 * Answer of a call to a social network: success with its result, a refusal (onFailure), an error
 * with extra details (onError) or the user's cancel.
 */
public interface PlatformCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String message);

    void onError(int code, String message, Map<String, Object> extras);

    void onCancel();
}
