/*
 * Shows a store-rating AlertDialog driven by a server JSON config held on the singleton. It shows
 * on two paths: checkShowReviewDialog requires a tracked event to match the config, and
 * tcaShowReviewDialog shows whenever a config exists. Both go through showReviewDialog. That
 * method refuses to stack dialogs and counts each display in SharedPreferences.
 * getSDKReviewConfigParams reports the count for TCA requests. The config and context fields are
 * plain, unsynchronized fields, so calls are expected from one thread.
 */
package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.PrefsHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;

import org.json.JSONObject;

/**
 * App review (store rating) prompt. The server's "appScore" config says when the review dialog
 * shows; the dialog's links open through the ReviewDialogListener. Without a config no dialog
 * shows. Config: title, content, url (the rate link), and eventName / eventValue, the tracked
 * event that shows it outside TCA (an empty eventValue matches any value).
 */
public class GameReviewManager {
    private static final String TAG = "GameReviewManager";

    /**
     * Preferences file and key that hold the lifetime count of shown review dialogs.
     */
    private static final String SP_NAME = "RIVERSDK_REVIEW_SP_STORAGE";
    private static final String PREF_SHOW_COUNT = "PREF_REVIEW_SHOW_COUNT";

    private static volatile GameReviewManager instance;

    /**
     * Set by setSDKReviewConfig when given a context, or by each display. While it is null the
     * show count reads 0 and is not saved.
     */
    private Context appContext;
    /**
     * The most recently shown dialog, kept only to check isShowing before building another.
     */
    private Dialog reviewDialog;
    private JSONObject reviewConfig;
    private ReviewDialogListener reviewDialogListener;

    /**
     * Opens a url the review dialog links to.
     */
    public interface ReviewDialogListener {
        void onOpenUrl(Activity activity, String url);
    }

    private GameReviewManager() {
    }

    public static GameReviewManager getInstance() {
        if (instance == null) {
            synchronized (GameReviewManager.class) {
                if (instance == null) {
                    instance = new GameReviewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the review config; null removes it.
     */
    public void setSDKReviewConfig(Context context, JSONObject config) {
        LogHelper.d(TAG, "setSDKReviewConfig config=" + config);
        // A null context keeps the earlier appContext, so the config can be cleared without a
        // context.
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }
        this.reviewConfig = config;
    }

    public void setReviewDialogListener(ReviewDialogListener listener) {
        this.reviewDialogListener = listener;
    }

    /**
     * Review state the server needs with a TCA check request: how often the dialog has shown.
     */
    public Bundle getSDKReviewConfigParams() {
        Bundle bundle = new Bundle();
        // Sent as text, for example "3" after three displays, or "0" before any context is known.
        bundle.putString("reviewShowCount", String.valueOf(getShowCount()));
        return bundle;
    }

    private int getShowCount() {
        return appContext == null ? 0 : PrefsHelper.getInt(appContext, SP_NAME, PREF_SHOW_COUNT, 0);
    }

    /**
     * Called for every tracked event that reaches the trigger listener; shows only for the event
     * the config names.
     */
    public void checkShowReviewDialog(Activity activity, String eventName, String eventValue) {
        // optString yields "" for a missing key, so a config without eventName only matches an
        // event named "". A null eventName never matches.
        if (reviewConfig == null || !reviewConfig.optString("eventName").equals(eventName)) {
            return;
        }
        String value = reviewConfig.optString("eventValue");
        // For example, with eventValue "10" only the value "10" shows the dialog; with "" any
        // value of the named event does.
        if (!value.isEmpty() && !value.equals(eventValue)) {
            return;
        }
        showReviewDialog(activity, eventName, eventValue);
    }

    /**
     * Called when a TCA trigger for the app score action fires.
     */
    public void tcaShowReviewDialog(Activity activity, String eventName, String eventValue) {
        // The TCA path skips event matching; only a missing config stops it.
        if (reviewConfig == null) {
            return;
        }
        showReviewDialog(activity, eventName, eventValue);
    }

    /**
     * Title and content of the config, "rate" opens its url through the listener, "later" closes.
     * Not over a finishing activity, nor while one review dialog is showing.
     */
    private void showReviewDialog(final Activity activity, String eventName, String eventValue) {
        // Skips a dead or finishing activity, and skips while a previous review dialog is still on
        // screen, so two triggers cannot stack dialogs.
        if (!ActivityUtils.isActivityValid(activity) || (reviewDialog != null && reviewDialog.isShowing())) {
            return;
        }
        LogHelper.i(TAG, "showReviewDialog event=" + eventName + " value=" + eventValue);
        // Read once and captured for the click handler, so it is "" when the config has no url.
        final String url = reviewConfig.optString("url");
        reviewDialog = new AlertDialog.Builder(activity)
                .setTitle(reviewConfig.optString("title"))
                .setMessage(reviewConfig.optString("content"))
                .setPositiveButton(ResourceUtils.getString(activity, "r1_review_rate"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener, "rate" only closes the dialog, since AlertDialog
                        // buttons dismiss it.
                        if (reviewDialogListener != null) {
                            reviewDialogListener.onOpenUrl(activity, url);
                        }
                    }
                })
                .setNegativeButton(ResourceUtils.getString(activity, "r1_review_later"), null)
                .show();
        // Refreshes appContext before counting, so the increment is saved even when the config
        // arrived without a context.
        appContext = activity.getApplicationContext();
        // Read-then-write increment; for example, a stored 2 becomes 3. It runs after show(), so
        // only displayed dialogs are counted.
        PrefsHelper.putInt(appContext, SP_NAME, PREF_SHOW_COUNT, getShowCount() + 1);
    }
}
