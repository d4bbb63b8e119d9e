/*
 * Listener pair an SDK page calls as it opens and closes.
 */
package com.lanrato.riversdk.core.callback;

/** Told when an SDK page is shown and when it is closed. */
public interface ShowViewCallback {
    void onViewShow();

    void onViewDismiss();
}
