/*
 * Drives Facebook social features for an activity: login, invitable and taggable friend lists,
 * sharing, invites and a FAQ dialog, plus one LINE share. Each operation adapts a helper callback
 * (success, failure, error, cancel) into a ResultCallback. Success uses code 1, errors go through
 * notifyFailure, and cancellation is reported as a failure with code -1 and a localized message.
 * As an ActivityCallbacks it forwards onActivityResult to both helpers and releases them in
 * onDestroy; the other lifecycle hooks do nothing. Invite results are passed on to
 * SocialApi.sendInviteRequest.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.api.SocialApi;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.social.model.FacebookShareContent;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.view.QuestionDialog;
import com.lanrato.riversdk.lifecycle.ActivityCallbacks;
import com.lanrato.riversdk.platform.SocialPlatformHelper;
import com.lanrato.riversdk.platformcallback.BundleCallback;
import com.lanrato.riversdk.share.SocialShareHelper;
import com.lanrato.riversdk.sharecallback.SocialCallback;
import com.lanrato.riversdk.requestkeys.ShareData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocialPresenter implements ActivityCallbacks {
    public static final String TAG = "SocialPresenter";

    /**
     * Built from the request bundle; only sendRequest uses it.
     */
    private SocialApi api;
    /**
     * Facebook platform helper, used only by login.
     */
    private SocialPlatformHelper platformHelper;
    /**
     * Facebook share helper used for friend lists, fbShare and invites; lineShare builds its own
     * LINE helper instead.
     */
    private SocialShareHelper shareHelper;

    public SocialPresenter(Bundle requestBundle) {
        api = new SocialApi(requestBundle);
        platformHelper = new SocialPlatformHelper().setPlatform(PlatformInfo.Platform.FACEBOOK);
        shareHelper = new SocialShareHelper()
                .setPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    /**
     * request(activity, 1) runs before this method attaches its callback. setCallback returns the
     * helper, so request(activity, 2) is chained and runs with the callback in place.
     */
    private void login(Activity activity, final ResultCallback<Bundle> callback) {
        final Context context = activity.getApplicationContext();
        platformHelper.request(activity, 1);
        platformHelper.setCallback(new BundleCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                if (callback != null) {
                    // Forwards the helper's bundle unchanged with success code 1.
                    callback.onSuccess(1, result);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onError(int httpCode, String result, Map resultMap) {
                notifyFailure(httpCode, result, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }
        }).request(activity, 2);
    }

    /**
     * The callback must be non-null: unlike login, onSuccess calls it without a null check.
     */
    public void getInvitableFriends(Activity activity, final ResultCallback<List<Friend>> callback) {
        final Context context = activity.getApplicationContext();
        shareHelper.getInvitableFriends(activity.getApplicationContext(), new SocialCallback<Bundle[]>() {
            @Override
            public void onSuccess(Bundle[] results) {
                // Null or empty results still report success, with an empty list rather than null.
                if (results != null && results.length > 0) {
                    List<Friend> list = new ArrayList<>();
                    Friend friend = null;
                    for (Bundle item : results) {
                        friend = new Friend();
                        // Bundle.getString returns null for a missing key, so any Friend field may
                        // be null.
                        friend.setToken(item.getString("inviteToken"));
                        friend.setName(item.getString("name"));
                        friend.setPicture(item.getString("picture"));
                        list.add(friend);
                    }
                    callback.onSuccess(1, list);
                } else {
                    callback.onSuccess(1, new ArrayList<Friend>());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onError(int httpCode, String result, Map<String, Object> resultMap) {
                notifyFailure(httpCode, result, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }
        });
    }

    /**
     * Mirrors getInvitableFriends, except that each entry carries a Facebook id instead of an
     * invite token; the callback must likewise be non-null.
     */
    public void getTaggableFriends(Activity activity, final ResultCallback<List<Friend>> callback) {
        final Context context = activity.getApplicationContext();
        shareHelper.getTaggableFriends(context, new SocialCallback<Bundle[]>() {
            @Override
            public void onSuccess(Bundle[] results) {
                if (results != null && results.length > 0) {
                    List<Friend> list = new ArrayList<>();
                    Friend friend = null;
                    for (Bundle item : results) {
                        friend = new Friend();
                        friend.setFbId(item.getString("fbid"));
                        friend.setName(item.getString("name"));
                        friend.setPicture(item.getString("picture"));
                        list.add(friend);
                    }
                    callback.onSuccess(1, list);
                } else {
                    callback.onSuccess(1, new ArrayList<Friend>());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onError(int httpCode, String result, Map<String, Object> resultMap) {
                notifyFailure(httpCode, result, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }
        });
    }

    /**
     * Finishes only a live, not-yet-finishing activity, so a second call does nothing.
     */
    public void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result goes to both helpers; the presenter itself does not route by requestCode.
        if (platformHelper != null) {
            platformHelper.onActivityResult(activity, requestCode, resultCode, data);
        }

        if (shareHelper != null) {
            shareHelper.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (platformHelper != null) {
            // Both helpers are released with the application context, not the activity.
            platformHelper.release(activity.getApplicationContext());
        }
        if (shareHelper != null) {
            shareHelper.release(activity.getApplicationContext());
        }
    }

    /**
     * PlatformInfo.refresh() runs as soon as login() returns; it does not depend on the login
     * outcome.
     */
    public void init(Activity activity, ResultCallback<Bundle> initCallback) {
        login(activity, initCallback);
        PlatformInfo.refresh();
    }

    public void openFaq(final Activity activity, String title, String content) {
        LogHelper.i(TAG, "openFaq title = " + title + " content = " + content);

        //参数检测
        boolean checkPass = ActivityUtils.isActivityValid(activity)
                && StringUtils.isNotEmpty(title)
                && StringUtils.isNotEmpty(content);

        // Invalid input returns silently: no dialog is shown and nothing is reported.
        if (!checkPass) {
            return;
        }

        QuestionDialog dialog = new QuestionDialog(activity, title, content);
        dialog.show();
    }

    public void fbShare(final Activity activity, final FacebookShareContent content, final ResultCallback<String> callback) {
        LogHelper.i(TAG, "fbShare content = " + (content == null ? "null" : content.toString()));

        //参数检测
        boolean checkPass = ActivityUtils.isActivityValid(activity) && (content != null);
        // When the check fails, the method returns without invoking the callback, so the caller
        // receives no result at all.
        if (!checkPass) {
            return;
        }
        final Context context = activity.getApplicationContext();
        // Only title, description, link and image URL are copied from the content into the share
        // request.
        ShareData data = new ShareData();
        data.title = content.getTitle();
        data.description = content.getDescription();
        data.linkUrl = content.getLinkUrl();
        data.imageUrl = content.getImageUrl();
        shareHelper.share(activity, data, new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                if (callback != null) {
                    // Reports the post id, or "" when the result bundle has none.
                    callback.onSuccess(1, result.getString("postId", ""));
                }
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onError(int httpCode, String result, Map<String, Object> resultMap) {
                notifyFailure(httpCode, result, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }
        });
    }

    /**
     * tokens must be non-null because it is converted to an array right away. On success the
     * callback is not notified here; it is handed to sendRequest, and from there to SocialApi.
     */
    public void sendInvite(final Activity activity, String title, String message, final List<String> tokens,
                           final Bundle paramsBundle, final ResultCallback<JSONObject> callback) {
        final Context context = activity.getApplicationContext();
        shareHelper.invite(activity, message, title, tokens.toArray(new String[0]), new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                String requestId = result.getString("request");
                ArrayList<String> friendIds = result.getStringArrayList("friendsId");

                // The invite's request id and the returned friend ids become the input of the
                // follow-up API request.
                sendRequest(activity, requestId, friendIds, paramsBundle, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onError(int httpCode, String result, Map<String, Object> resultMap) {
                notifyFailure(httpCode, result, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }
        });
    }

    /**
     * Builds the id string by appending a comma after each id and then dropping the last
     * character. For example, ["11", "22"] gives "11,22", and no ids give "".
     */
    private void sendRequest(Activity activity, String requestId, List<String> fbIds, Bundle extraParams, final ResultCallback<JSONObject> callback) {
        // join the friend ids into a comma-separated list
        StringBuffer idBuf = new StringBuffer();
        for (String item : fbIds) {
            idBuf.append(item).append(",");
        }
        // Without this guard an empty list would call deleteCharAt(-1), which throws
        // StringIndexOutOfBoundsException.
        if (idBuf.length() > 0) {
            idBuf.deleteCharAt(idBuf.length() - 1);
        }

        // The caller's callback gets its result from SocialApi, not from this presenter.
        api.sendInviteRequest(activity, requestId, idBuf.toString(), extraParams, callback);
    }

    public void lineShare(final Activity activity, final FacebookShareContent content, final ResultCallback<Boolean> callback) {
        LogHelper.i(TAG, "lineShare content = " + (content == null ? "null" : content.toString()));
        //参数检测
        boolean checkPass = ActivityUtils.isActivityValid(activity) && (content != null);
        if (!checkPass) {
            return;
        }
        final Context context = activity.getApplicationContext();
        ShareData data = new ShareData();
        data.title = content.getTitle();
        data.description = content.getDescription();
        data.linkUrl = content.getLinkUrl();
        data.imageUrl = content.getImageUrl();

        // This local LINE helper shadows the Facebook field, so onActivityResult and onDestroy,
        // which use the fields, never reach it.
        SocialShareHelper shareHelper = new SocialShareHelper().setPlatform(PlatformInfo.Platform.LINE);
        shareHelper.share(activity, data, new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                if (callback != null) {
                    // Success carries only TRUE; the result bundle is ignored.
                    callback.onSuccess(1, Boolean.TRUE);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onError(int httpCode, String result, Map<String, Object> resultMap) {
                // Delegating to onFailure has the same effect as the direct notifyFailure calls
                // elsewhere.
                onFailure(httpCode, result);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }
        });
    }

    /**
     * Takes a raw ResultCallback so that one helper serves callbacks of every result type, which
     * is why the unchecked warning is suppressed; a null callback is ignored.
     */
    @SuppressWarnings("unchecked")
    private void notifyFailure(int code, String message, ResultCallback callback) {
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }

    /**
     * Cancellation is reported through onFailure with code -1 and a message looked up by resource
     * name, which is why each operation keeps an application context for this call.
     */
    @SuppressWarnings("unchecked")
    private void notifyCancel(Context context, ResultCallback callback) {
        if (callback != null) {
            callback.onFailure(-1,
                    ResourceUtils.getString(context, "i1_sdk_fb_social_cancel"));
        }
    }

}
