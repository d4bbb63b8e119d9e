/*
 * Sends the game code, package name and installed version to the given check url. On a reply of
 * result 1 with an update above 0, it shows a dialog on the activity in front when the reply
 * arrives. The caller supplies the dialog texts, and the reply supplies only the update level and
 * the store url.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;

import org.json.JSONObject;

/**
 * Asks the server whether this build of the game should be updated and, when it should, offers the update in a
 * dialog whose button opens the store page the server names. Update 1 may be dismissed, update 2 may not.
 */
public class UpdateDialogUtil {
    private static final String TAG = "UpdateDialogUtil";

    public static void checkUpdate(final Context context, String url, final String title, final String dialogText, final String btnText) {
        RequestEntity entity = new RequestEntity();
        // Read from the config; empty when the key is absent.
        entity.put("gameCode", GlobalConfigHolder.getInstance().getConfig().getStringData("GAMECODE", ""));
        entity.put("packageName", context.getPackageName());
        try {
            // A failed lookup is only logged, and the request then goes out without versionCode
            // and versionName.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            entity.put("versionCode", String.valueOf(info.versionCode));
            // String.valueOf sends a null versionName as the text "null".
            entity.put("versionName", String.valueOf(info.versionName));
        } catch (Exception e) {
            LogHelper.w(TAG, e);
        }
        NetworkClient.getInstance().request(context, url, entity, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result == null ? null : result.optJSONObject("data");
                // The null tests come first, so optInt is never called on a null result.
                if (result == null || result.optInt("result") != 1 || data == null) {
                    LogHelper.w(TAG, "checkUpdate refused: " + result);
                    return;
                }
                int update = data.optInt("update");
                LogHelper.i(TAG, "checkUpdate update=" + update);
                // A value of 0 or below, or a missing "update", shows nothing. 1 gives a
                // cancelable dialog, and 2 or any higher value gives one that is not cancelable.
                if (update > 0) {
                    showDialog(title, dialogText, btnText, data.optString("url"), update == 1);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "checkUpdate error: " + msg);
            }
        });
    }

    private static void showDialog(final String title, final String text, final String btnText, final String storeUrl, final boolean cancelable) {
        // The dialog is built on the UI thread, whatever thread the network callback ran on.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is picked when this task runs, not when checkUpdate was called, and
                // a finishing one is skipped.
                final Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(text)
                        .setCancelable(cancelable)
                        .setPositiveButton(btnText, (dialog, which) ->
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl))))
                        .show();
            }
        });
    }
}
