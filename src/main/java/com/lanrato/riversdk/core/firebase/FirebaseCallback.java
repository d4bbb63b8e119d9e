/*
 * Result listener for Firebase lookups: a value on success, or a code and message on failure.
 */
package com.lanrato.riversdk.core.firebase;

/**
 * Answer of a Firebase request: the value, or a code and message when it failed.
 */
public interface FirebaseCallback<T> {
    void onSuccess(T result);

    void onFailed(int code, String msg);
}
