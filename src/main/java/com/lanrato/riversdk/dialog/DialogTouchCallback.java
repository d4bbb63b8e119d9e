/*
 * A single-method listener that is handed the Dialog the user touched.
 */
package com.lanrato.riversdk.dialog;

import android.app.Dialog;

/**
 * Told when the user touches a (transparent, full-screen) dialog.
 */
public interface DialogTouchCallback {

    void onTouch(Dialog dialog);
}
