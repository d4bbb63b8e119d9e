/*
 * Turns a server reply into a CustomDialog and connects it to the rest of the SDK. showNotice
 * fetches a notice over the network, then moves to the UI thread to call showDialog. showDialog
 * converts the JSON through toDialogParams and toBtnParams, attaches the stored BrowserCallback
 * and calls reportShown on each show. Both requests carry a body that signedEntity builds from the
 * global config and the current account. The singleton's only changing state is the
 * BrowserCallback; the dialog rule lives in preferences, not in the object.
 */
package com.lanrato.riversdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.CryptoUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.PrefsHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.customdialog.CustomDialog;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.tca.TcaManager;
import com.lanrato.riversdk.url.BaseUrlManager;

import org.json.JSONObject;

/**
 * Keeps the custom dialog settings from the server config: the rule (CUSTOM_DIALOG) in
 * preferences, and the BrowserCallback that opens the dialogs' links. Shows the server's notice
 * (sdkDialog/getInfo) as a CustomDialog and reports it shown (sdkDialog/showCallback).
 * <p>
 * A dialog as the server sends it: dialogId, needLogin and appendParams (1 wraps a link in dirLogin
 * / adds the common params), title and content {text, textColor, bgUrl, bgColor}, confirmBtn and
 * the optional cancelBtn {text, textColor, bgUrl, bgColor, action, link}.
 */
public class CustomDialogManager {
    private static final String TAG = "CustomDialogManager";

    private static final String SP_NAME = "RIVERSDK_CUSTOM_DIALOG_SP_STORAGE";
    private static final String PREF_CUSTOM_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE";

    private static volatile CustomDialogManager instance;

    private BrowserCallback browserCallback;

    private CustomDialogManager() {
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static CustomDialogManager getInstance() {
        if (instance == null) {
            synchronized (CustomDialogManager.class) {
                if (instance == null) {
                    instance = new CustomDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null context stores nothing.
     */
    public static void setCustomDialogRule(Context context, int rule) {
        // Logs before the null check, so a rule shows in the log even when it is not stored.
        LogHelper.d(TAG, "setCustomDialogRule rule=" + rule);
        if (context == null) {
            return;
        }
        // Stored as an int; this class only writes the rule and never reads it back.
        PrefsHelper.putInt(context, SP_NAME, PREF_CUSTOM_DIALOG_RULE, rule);
    }

    public void setBrowserCallback(BrowserCallback browserCallback) {
        this.browserCallback = browserCallback;
    }

    /**
     * Asks the server for the current user's notice and shows it; callback is told when it shows
     * and when it closes. No notice, a refusal or a failed request shows nothing and tells
     * callback nothing.
     */
    public void showNotice(final Activity activity, final ShowViewCallback callback) {
        String url = BaseUrlManager.getInstance().getUrl(TcaManager.TCA_FUNCTION, ApiPaths.SDK_DIALOG_GET_INFO);
        // signedEntity gets no dialog id here, so the body carries no dialogId field.
        NetworkClient.getInstance().request(activity, url, signedEntity(""), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject reply) {
                final JSONObject data = reply.optJSONObject("data");
                // Only a result of exactly 1 with a non-empty data object shows anything; for
                // example result 0, a missing data key or data {} only logs the server's msg.
                if (reply.optInt("result") != 1 || data == null || data.length() == 0) {
                    LogHelper.i(TAG, "no notice: " + reply.optString("msg"));
                    return;
                }
                // Dialogs must be built and shown on the main thread, so the parsed data is handed
                // to TaskExecutor's UI thread.
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(activity, data, callback);
                    }
                });
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "notice request failed: " + msg);
            }
        });
    }

    /**
     * Shows the server's dialog over activity (nothing over a finished one); its links open
     * through the BrowserCallback, or in the SDK web view / browser while none is set.
     */
    public void showDialog(final Activity activity, final JSONObject data, final ShowViewCallback callback) {
        // Checked again here because the activity can finish while the notice request is in
        // flight, and showDialog is also public.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        CustomDialog dialog = new CustomDialog(activity, toDialogParams(data));
        // Read once into a local, so a later setBrowserCallback does not change where this
        // dialog's links go.
        final BrowserCallback links = browserCallback;
        if (links != null) {
            // Worked out once per dialog: only the value 1 means true, and a missing key gives
            // optInt's 0, so false.
            final boolean needLogin = data.optInt("needLogin") == 1;
            final boolean appendParams = data.optInt("appendParams") == 1;
            dialog.setOpenLinkAction(new CustomDialog.OpenLinkAction() {
                @Override
                public void openLink(Activity activity, String url, boolean isNewWindow) {
                    // isNewWindow picks the outside browser; otherwise the SDK web view opens with
                    // an empty config Bundle.
                    if (isNewWindow) {
                        links.openBrowser(activity, url, needLogin, appendParams);
                    } else {
                        links.openWebview(activity, url, needLogin, appendParams, new Bundle());
                    }
                }
            });
        }
        // Runs on every show of this dialog: the show report goes to the server first, then the
        // game's callback is told.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // A missing dialogId gives optString's empty result, which signedEntity then
                // leaves out of the body.
                reportShown(activity, data.optString("dialogId"));
                if (callback != null) {
                    callback.onViewShow();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onViewDismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * The result is only logged; a failed report is not retried and never reaches the caller.
     */
    private void reportShown(Context context, final String dialogId) {
        String url = BaseUrlManager.getInstance().getUrl(TcaManager.TCA_FUNCTION, ApiPaths.SDK_DIALOG_SHOW_CALLBACK);
        NetworkClient.getInstance().request(context, url, signedEntity(dialogId), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject reply) {
                LogHelper.d(TAG, "dialog " + dialogId + " shown: " + reply.optString("msg"));
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "dialog " + dialogId + " show report failed: " + msg);
            }
        });
    }

    /**
     * gameId, uid, role, timeStamp and sign = digest(gameId + uid + dialogId + timeStamp + SECRETKEY);
     * dialogId is sent when not empty.
     */
    private static RequestEntity signedEntity(String dialogId) {
        // Worked example: gameId 10, uid u1, dialogId 7 and timeStamp T sign the text 10u17T
        // followed by the config's SECRETKEY value, so the server must join them in this exact
        // order with no separators.
        DataBundle config = GlobalConfigHolder.getInstance().getConfig();
        String gameId = config.getStringData("PRODUCTID");
        String uid = AccountStore.getInstance().getUserId();
        String timeStamp = ActivityUtils.getTimestamp();
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("uid", uid);
        // roleId and serverId are sent but are not part of the sign.
        bundle.putString("roleId", AccountStore.getInstance().getRoleId());
        bundle.putString("serverId", AccountStore.getInstance().getServerId());
        bundle.putString("timeStamp", timeStamp);
        // dialogId must not be null; callers pass a literal or optString's result, which is never
        // null.
        if (!dialogId.isEmpty()) {
            bundle.putString("dialogId", dialogId);
        }
        bundle.putString("sign", CryptoUtil.digest(gameId + uid + dialogId + timeStamp + config.getStringData("SECRETKEY")));
        return RequestEntity.obtain(bundle);
    }

    /**
     * A missing title or content object leaves that part of DialogParams unset; inside an object
     * that is present, missing fields become empty strings through optString.
     */
    private static DialogParams toDialogParams(JSONObject data) {
        DialogParams params = new DialogParams();
        JSONObject title = data.optJSONObject("title");
        if (title != null) {
            TitleParams titleParams = new TitleParams();
            titleParams.setText(title.optString("text"));
            titleParams.setTextColor(title.optString("textColor"));
            titleParams.setBgUrl(title.optString("bgUrl"));
            titleParams.setBgColor(title.optString("bgColor"));
            params.setTitleParams(titleParams);
        }
        JSONObject content = data.optJSONObject("content");
        if (content != null) {
            ContentParams contentParams = new ContentParams();
            contentParams.setText(content.optString("text"));
            contentParams.setTextColor(content.optString("textColor"));
            contentParams.setBgUrl(content.optString("bgUrl"));
            contentParams.setBgColor(content.optString("bgColor"));
            params.setContentParams(contentParams);
        }
        params.setConfirmBtnParams(toBtnParams(data.optJSONObject("confirmBtn")));
        // cancelBtn is optional: toBtnParams returns null for it when it is absent, and the same
        // holds for confirmBtn.
        params.setCancelBtnParams(toBtnParams(data.optJSONObject("cancelBtn")));
        return params;
    }

    /**
     * Null in gives null out, so a button that is absent stays absent in the params.
     */
    private static BtnParams toBtnParams(JSONObject button) {
        if (button == null) {
            return null;
        }
        BtnParams btnParams = new BtnParams();
        btnParams.setText(button.optString("text"));
        btnParams.setTextColor(button.optString("textColor"));
        btnParams.setBgUrl(button.optString("bgUrl"));
        btnParams.setBgColor(button.optString("bgColor"));
        btnParams.setAction(button.optString("action"));
        btnParams.setLink(button.optString("link"));
        return btnParams;
    }
}
