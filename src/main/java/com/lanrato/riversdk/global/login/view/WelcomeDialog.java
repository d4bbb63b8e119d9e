/*
 * Shows a centered text note and starts a main-looper timer on each show(name) call. The dismiss
 * listener reports every close, timed or not, to the optional callback.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * Short welcome note shown after a login; it closes itself after a moment. Must be built and
 * shown on the main thread.
 */
public class WelcomeDialog extends Dialog {
    private static final String TAG = "WelcomeDialog";
    /** How long the note stays on screen. */
    private static final long SHOW_MILLIS = 2000L;

    /**
     * Told when the welcome note has closed.
     */
    public interface WelcomeDialogCallback {
        void onWelcomeDismissed();
    }

    private final Activity activity;
    private final WelcomeDialogCallback callback;
    private final TextView messageView;

    /**
     * @param callback may be null
     */
    public WelcomeDialog(Activity activity, WelcomeDialogCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageView = new TextView(activity);
        messageView.setGravity(Gravity.CENTER);
        // 16 dp in pixels; at density 3.0 the padding is 48 px.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, padding);
        setContentView(messageView);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With a null callback the close is silent.
                if (WelcomeDialog.this.callback != null) {
                    WelcomeDialog.this.callback.onWelcomeDismissed();
                }
            }
        });
    }

    /**
     * Shows "welcome" with the given account or display name, then dismisses after SHOW_MILLIS.
     */
    public void show(String name) {
        LogHelper.d(TAG, "show name=" + name);
        // A null name is formatted as an empty string rather than as the text "null".
        messageView.setText(ResourceUtils.getString(activity, "g1_login_welcome_tip", name == null ? "" : name));
        show();
        // Each call posts its own timer and none is removed. With a second call 1500 ms after the
        // first, the first timer closes the note 500 ms after the second call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A timer that fires after an early close, or while the activity is finishing,
                // does nothing.
                if (isShowing() && !activity.isFinishing()) {
                    dismiss();
                }
            }
        }, SHOW_MILLIS);
    }
}
