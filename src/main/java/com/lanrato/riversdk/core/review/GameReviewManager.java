package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONObject;

/**
 * App review (store rating) prompt. The server's "appScore" config says when the review dialog
 * shows; the dialog's links open through the ReviewDialogListener. Without a config no dialog
 * shows.
 */
public class GameReviewManager {
    private static final String TAG = "GameReviewManager";

    private static volatile GameReviewManager instance;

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
        this.reviewConfig = config;
    }

    public void setReviewDialogListener(ReviewDialogListener listener) {
        this.reviewDialogListener = listener;
    }

    /**
     * Review state the server needs with a TCA check request.
     */
    public Bundle getSDKReviewConfigParams() {
        throw new UnsupportedOperationException("pending");
    }

    /**
     * Called for every tracked event that reaches the trigger listener.
     */
    public void checkShowReviewDialog(Activity activity, String eventName, String eventValue) {
        if (reviewConfig == null) {
            return;
        }
        showReviewDialog(activity, eventName, eventValue);
    }

    /**
     * Called when a TCA trigger for the app score action fires.
     */
    public void tcaShowReviewDialog(Activity activity, String eventName, String eventValue) {
        if (reviewConfig == null) {
            return;
        }
        showReviewDialog(activity, eventName, eventValue);
    }

    private void showReviewDialog(Activity activity, String eventName, String eventValue) {
        throw new UnsupportedOperationException("pending");
    }
}
