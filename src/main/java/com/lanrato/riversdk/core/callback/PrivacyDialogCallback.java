/*
 * Neither method carries data; the choice between them is the whole answer.
 */
package com.lanrato.riversdk.core.callback;

/** Answer of a privacy dialog. */
public interface PrivacyDialogCallback {
    void onConfirm();

    void onCancel();
}
