/*
 * T is the type the body is parsed into; callbackError carries only a message string.
 */
package com.lanrato.riversdk.core.callback;

/** Reply of one network request: the parsed body, or an error message when the request failed. */
public interface JsonCallback<T> {
    void callbackSuccess(T result);

    void callbackError(String msg);
}
