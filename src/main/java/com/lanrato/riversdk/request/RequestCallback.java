/*
 * Four ways a server request can end, one method each; only onError carries an extra map beside
 * the code and text.
 */
package com.lanrato.riversdk.request;

import java.util.Map;

/**
 * Outcome of a server request: success with its record, a refusal, an error with extra data, or a
 * cancel.
 */
public interface RequestCallback<T> {
    void onSuccess(T record);

    void onFailure(int code, String message);

    void onError(int errorCode, String errorMsg, Map<String, Object> extra);

    void onCancel();
}
