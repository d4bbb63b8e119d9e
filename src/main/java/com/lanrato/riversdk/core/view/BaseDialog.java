/*
 * Base dialog bound to an activity, with one helper that dims the screen behind it.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the SDK's own dialogs, shown over the given activity.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Activity activity) {
        super(activity);
    }

    /**
     * Dims what is behind the dialog: 0 leaves it as is, 1 makes it black.
     */
    public void setBackgroundAlpha(float alpha) {
        Window window = getWindow();
        if (window != null) {
            // The dim amount only has an effect while FLAG_DIM_BEHIND is set, so the flag is added
            // first; for example, 0.5 dims halfway.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(alpha);
        }
    }
}
