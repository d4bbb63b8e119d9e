/*
 * Every method carries a code, but only onSuccess carries typed data, while the other two carry a
 * message string.
 */
package com.lanrato.riversdk.core.callback;

/** Result of an SDK operation: onSuccess with data, onFailure for a refusal (server result), onError for an error. */
public interface ResultCallback<T> {
    void onSuccess(int code, T data);

    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
